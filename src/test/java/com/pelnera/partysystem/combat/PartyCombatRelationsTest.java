/*
 * Server-side tests of how party membership decides whether damage, knockback, mob effects and
 * support pass between players and the entities acting for them. The host calls return true when
 * the hit or effect lands. Pets, shots and lightning are credited to their owner, shooter or
 * cause. Harm with no source entity is credited to whichever item use or entity tick is open in
 * PartyAbilityContext. The last test also checks the alliance test on the client's copies of the
 * players, and that turning PvP on ends the alliance on both sides.
 */
package com.pelnera.partysystem.combat;

import static com.pelnera.partysystem.combat.PartyCombatRelations.*;
import static com.pelnera.partysystem.party.PartyMember.PlayerStatus.*;
import static org.junit.jupiter.api.Assertions.*;

import com.pelnera.partysystem.PartyEventsTestBase;
import com.pelnera.partysystem.network.PartyNetwork;
import com.pelnera.partysystem.network.packets.RequestOpenGUIPacket;

import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class PartyCombatRelationsTest extends PartyEventsTestBase {
    /**
     * The direct entity is the only source given, so the result shows whether harm from that
     * entity alone is let through.
     */
    private boolean hurt(LivingEntity target, Entity direct) {
        return host.damage(target, new DamageSource(direct, null), 1.0F);
    }

    private static MobEffectInstance effect(MobEffectCategory category) {
        // Holder.direct wraps a throwaway, unregistered MobEffect of the given category, so only
        // the category can affect the outcome.
        return new MobEffectInstance(Holder.direct(new MobEffect(category, 0) {}));
    }

    @Test
    void petsProjectilesAndLightningActForTheirPlayers() {
        party("Alice", "Bob");
        ServerPlayer alice = p("Alice"), bob = p("Bob"), carl = p("Carl");
        Level level = alice.level();
        Pet alicePet = new Pet(level, alice.getUUID()), bobPet = new Pet(level, bob.getUUID());
        LightningBolt bolt = new LightningBolt(level);
        bolt.setCause(alice);
        // Alice and Bob are allies with PvP off, so her pet, a shot she owns and lightning she
        // caused all fail to hurt Bob.
        assertFalse(hurt(bob, alicePet));
        assertFalse(hurt(bob, new Shot(level, alice)));
        assertFalse(hurt(bob, bolt));
        // Protection works in both directions: Alice cannot hit Bob's pet.
        assertFalse(host.attack(alice, bobPet, 1.0F));
        // Carl is outside the party, so the same pet's hit lands.
        assertTrue(hurt(carl, alicePet));

        host.quit("Bob");
        // After Bob quits, his pet is still shielded from Alice.
        assertFalse(hurt(bobPet, alice));
    }

    @Test
    void hitsOutsideThePartyLandAndSelfHarmIsNoFight() {
        party("Alice");
        party("Carl");
        ServerPlayer alice = p("Alice");
        // Damage whose source is Alice herself lands, but it does not change her status to
        // IN_COMBAT.
        assertTrue(host.damage(alice, new DamageSource(alice, alice), 1.0F));
        assertEquals(ONLINE, member("Alice").getStatus());
        // A hit between players in different parties lands and puts both of them in combat.
        assertTrue(host.attack(alice, p("Carl"), 1.0F));
        assertEquals(IN_COMBAT, member("Alice").getStatus());
        assertEquals(IN_COMBAT, member("Carl").getStatus());
    }

    @Test
    void sourcelessHarmIsChargedToTheActiveAbility() {
        party("Alice", "Bob");
        ServerPlayer alice = p("Alice"), bob = p("Bob");
        Pet bobPet = new Pet(alice.level(), bob.getUUID());
        // A DamageSource with neither entity set, so the harm can only be credited through the
        // ability context.
        DamageSource nobody = new DamageSource(null, null);
        // While Alice's item use is open, sourceless harm to Bob counts as hers: damage is
        // refused, knockback 0.4 is cut to 0, and a harmful effect is refused while a beneficial
        // one is still applied.
        PartyAbilityContext.beginItemUse(alice);
        try {
            assertFalse(host.damage(bob, nobody, 1.0F));
            assertEquals(0.0F, host.knockback(bob, 0.4F));
            assertFalse(host.addEffect(bob, effect(MobEffectCategory.HARMFUL), null));
            assertTrue(host.addEffect(bob, effect(MobEffectCategory.BENEFICIAL), null));
        } finally {
            PartyAbilityContext.endItemUse(alice);
        }
        // Once the item use has ended, knockback passes at full strength again.
        assertEquals(0.4F, host.knockback(bob, 0.4F));

        // During Bob's pet's tick, sourceless harm counts as Bob's, so his ally Alice is
        // protected, but the pet itself can still be damaged, knocked back and given a harmful
        // effect.
        PartyAbilityContext.beginEntityTick(bobPet);
        try {
            assertFalse(host.damage(alice, nobody, 1.0F));
            assertTrue(host.damage(bobPet, nobody, 1.0F));
            assertEquals(0.4F, host.knockback(bobPet, 0.4F));
            assertTrue(host.addEffect(bobPet, effect(MobEffectCategory.HARMFUL), null));
        } finally {
            PartyAbilityContext.endEntityTick(bobPet);
        }
        // With Alice passed as the effect's source, a harmful effect is refused on her ally Bob
        // and applied to the outsider Carl.
        assertFalse(host.addEffect(bob, effect(MobEffectCategory.HARMFUL), alice));
        assertTrue(host.addEffect(p("Carl"), effect(MobEffectCategory.HARMFUL), alice));
    }

    @Test
    void supportAndAllianceFollowThePartyOnBothSides() {
        party("Alice", "Bob");
        ServerPlayer alice = p("Alice"), bob = p("Bob"), carl = p("Carl");
        UUID aliceId = alice.getUUID();
        Pet alicePet = new Pet(alice.level(), aliceId), wild = new Pet(alice.level(), null);
        // Support from Alice is blocked only toward Carl, the outsider; support to an ally, to
        // oneself or to an ownerless pet is not blocked.
        assertFalse(shouldBlockPartySupport(aliceId, bob));
        assertFalse(shouldBlockPartySupport(carl.getUUID(), carl));
        assertTrue(shouldBlockPartySupport(aliceId, carl));
        assertFalse(shouldBlockPartySupport(aliceId, wild));
        // The decision is TRUE for an ally or oneself, FALSE across parties, and null when the
        // supporter has no owning player.
        assertEquals(Boolean.TRUE, partySupportDecision(alicePet, bob));
        assertEquals(Boolean.FALSE, partySupportDecision(alice, carl));
        assertEquals(Boolean.TRUE, partySupportDecision(carl, carl));
        assertNull(partySupportDecision(wild, bob));

        assertTrue(arePartyAllies(alicePet, bob));
        // Bob and a shot owned by Alice are not counted as allies.
        assertFalse(arePartyAllies(bob, new Shot(alice.level(), alice)));
        assertFalse(arePartyAllies(alice, carl));
        host.bindClient("Alice");
        // Alice's client requests the party view, and afterwards the alliance check gives the same
        // answer on the client's player entities.
        PartyNetwork.sendToServer(new RequestOpenGUIPacket(RequestOpenGUIPacket.GUIType.PARTY_VIEW));
        Entity remoteBob = host.client().level.getPlayerByUUID(bob.getUUID());
        assertTrue(arePartyAllies(host.client().player, remoteBob));

        // With PvP on, party members stop being allies on both the server and the client.
        host.command("Alice", "/party settings pvp on");
        assertFalse(arePartyAllies(alice, bob));
        assertFalse(arePartyAllies(host.client().player, remoteBob));
    }
}
