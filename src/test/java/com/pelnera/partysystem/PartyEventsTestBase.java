/*
 * Base for party event tests. It shares the PartyManager singleton and adds two minimal entities
 * that carry an owner: one is an OwnableEntity that reports its owner's UUID, and the other is a
 * TraceableEntity that reports its owner entity.
 */
package com.pelnera.partysystem;

import com.pelnera.partysystem.party.PartyManager;
import com.pelnera.partysystem.party.PartyMember;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.level.Level;

public abstract class PartyEventsTestBase extends HostTestSupport {
    protected static final PartyManager MANAGER = PartyManager.getInstance();

    /**
     * Finds the named player's party and then their entry in it, so the player must already be in
     * a party.
     */
    protected PartyMember member(String name) {
        return partyOf(name).getMember(id(name));
    }

    public static class Pet extends LivingEntity implements OwnableEntity {
        private final UUID owner;

        public Pet(Level level, UUID owner) {
            super(level);
            this.owner = owner;
        }

        @Override public UUID getOwnerUUID() { return owner; }
    }

    public static class Shot extends Entity implements TraceableEntity {
        private final Entity owner;

        public Shot(Level level, Entity owner) {
            super(level);
            this.owner = owner;
        }

        @Override public Entity getOwner() { return owner; }
    }
}
