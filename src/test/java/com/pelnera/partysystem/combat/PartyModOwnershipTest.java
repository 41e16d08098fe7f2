/*
 * Checks that entities from other combat libraries are credited to their owning players, so party
 * protection covers them. The nested classes are minimal test doubles: Summon reports its
 * summoner, Fighter reports an owner UUID, and DarkStandard is a battle standard subclass that
 * sets its owner in the constructor. The second test covers owners known only by stored IDs: a
 * SummonManager mapping, or a healing bloom built with a UUID and no owner entity.
 */
package com.pelnera.partysystem.combat;

import static org.junit.jupiter.api.Assertions.*;

import com.pelnera.partysystem.PartyEventsTestBase;

import io.redspace.ironsspellbooks.capabilities.magic.SummonManager;
import io.redspace.ironsspellbooks.entity.mobs.IMagicSummon;
import jp.aquafactory.apprenticecodex.spell.healingbloom.HealingBloomEntity;
import jp.aquafactory.apprenticecodex.utility.CombatOwnerUuidSource;
import net.sweenus.simplyswords.entity.BattleStandardEntity;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class PartyModOwnershipTest extends PartyEventsTestBase {
    public static class Summon extends LivingEntity implements IMagicSummon {
        private final Entity summoner;

        public Summon(Level level, Entity summoner) {
            super(level);
            this.summoner = summoner;
        }

        /**
         * Returns the summoner given at construction, which may be null.
         */
        @Override public Entity getSummoner() { return summoner; }
    }

    public static class Fighter extends LivingEntity implements CombatOwnerUuidSource {
        private final UUID owner;

        public Fighter(Level level, UUID owner) {
            super(level);
            this.owner = owner;
        }

        /**
         * Reports the UUID given at construction.
         */
        @Override public UUID getCombatOwnerUuid() { return owner; }
    }

    public static class DarkStandard extends BattleStandardEntity {
        public DarkStandard(Level level, LivingEntity owner) {
            super(level);
            // Assigns the inherited ownerEntity field, so the owner comes from the subclass rather
            // than being set from outside.
            ownerEntity = owner;
        }
    }

    @Test
    void summonsAndStandardsActForTheirOwners() {
        party("Alice", "Bob");
        ServerPlayer alice = p("Alice"), bob = p("Bob");
        Level level = alice.level();
        BattleStandardEntity standard = new BattleStandardEntity(level);
        standard.ownerEntity = alice;
        for (Entity source : List.of(new Summon(level, alice), new HealingBloomEntity(level, alice, null),
                standard, new Fighter(level, alice.getUUID()))) {
            // Each of the four sources acts for Alice, so none of them can hurt her ally Bob; the
            // class name identifies a failing source.
            assertFalse(host.damage(bob, new DamageSource(source, null), 1.0F), source.getClass().getSimpleName());
        }
        // Alice cannot hit a summon whose summoner is her ally Bob.
        assertFalse(host.attack(alice, new Summon(level, bob), 1.0F));
    }

    @Test
    void storedOwnerIdsStandInForOwnersNotLoaded() {
        party("Alice", "Bob");
        ServerPlayer alice = p("Alice"), bob = p("Bob");
        Level level = alice.level();
        Summon stray = new Summon(level, null);
        // A summon with no summoner can be attacked until SummonManager maps its UUID to Bob,
        // after which Alice's attack is refused.
        assertTrue(host.attack(alice, stray, 1.0F));
        SummonManager.INSTANCE.summonToOwner.put(stray.getUUID(), bob.getUUID());
        assertFalse(host.attack(alice, stray, 1.0F));

        // A healing bloom given only Alice's UUID, with no owner entity, still counts as hers.
        assertFalse(host.damage(bob, new DamageSource(new HealingBloomEntity(level, null, alice.getUUID()), null), 1.0F));
        assertFalse(host.damage(bob, new DamageSource(new DarkStandard(level, alice), null), 1.0F));
        // Alice's attack on a Fighter reporting Bob's UUID still lands.
        assertTrue(host.attack(alice, new Fighter(level, bob.getUUID()), 1.0F));
    }
}
