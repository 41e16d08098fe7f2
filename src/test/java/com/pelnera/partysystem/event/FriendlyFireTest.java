/*
 * Tests that party members cannot damage each other until the party turns PvP on. It also tests
 * that an entity spawned while a member is using an item counts as that member's, so the same rule
 * applies to it. host.attack and host.damage return whether the damage landed, and players start
 * at 20 health.
 */
package com.pelnera.partysystem.event;

import static com.pelnera.partysystem.party.PartyMember.PlayerStatus.IN_COMBAT;
import static org.junit.jupiter.api.Assertions.*;

import com.pelnera.partysystem.PartyEventsTestBase;
import com.pelnera.partysystem.combat.PartyAbilityContext;
import com.pelnera.partysystem.combat.PartyCombatRelations;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

import org.junit.jupiter.api.Test;

class FriendlyFireTest extends PartyEventsTestBase {
    @Test
    void membersCannotHurtEachOtherUntilPvpIsOn() {
        party("Alice", "Bob");
        ServerPlayer alice = p("Alice"), bob = p("Bob");
        // Posting the attack event straight to the bus shows that the handler cancels it for two
        // members.
        assertTrue(NeoForge.EVENT_BUS.post(new AttackEntityEvent(alice, bob)).isCanceled());
        assertFalse(host.attack(alice, bob, 5.0F));
        assertEquals(20.0F, bob.getHealth());

        host.command("Alice", "/party settings pvp on");
        assertTrue(host.attack(alice, bob, 5.0F));
        // 20 minus the 5 damage dealt leaves 15.
        assertEquals(15.0F, bob.getHealth());
        // A hit that lands puts both the attacker and the target into combat.
        assertEquals(IN_COMBAT, member("Alice").getStatus());
        assertEquals(IN_COMBAT, member("Bob").getStatus());
    }

    @Test
    void entitiesSpawnedDuringAnItemUseBelongToItsUser() {
        party("Alice", "Bob");
        ServerPlayer alice = p("Alice");
        Shot spell = new Shot(alice.level(), null);
        PartyAbilityContext.beginItemUse(alice);
        try {
            host.spawn(spell);
        } finally {
            PartyAbilityContext.endItemUse(alice);
        }
        assertEquals(alice.getUUID(), PartyCombatRelations.findOwningPlayerId(spell));
        // The spell traces back to Alice and PvP is still off, so its damage to Bob is refused.
        assertFalse(host.damage(p("Bob"), new DamageSource(spell, null), 2.0F));
    }
}
