package com.pelnera.partysystem;

import com.pelnera.partysystem.party.Party;
import com.pelnera.partysystem.party.PartyManager;
import com.pelnera.partysystem.party.PartyMember;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.level.Level;

public abstract class PartyEventsTestBase extends HostTestSupport {
    protected static final PartyManager MANAGER = PartyManager.getInstance();

    protected static UUID id(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** The online player, logging them in first when needed. */
    protected ServerPlayer p(String name) {
        ServerPlayer online = host.server().getPlayerList().getPlayerByName(name);
        return online != null ? online : host.join(name);
    }

    /** The leader creates a party through commands and each member accepts its invite. */
    protected Party party(String leader, String... members) {
        p(leader);
        host.command(leader, "/party create");
        for (String member : members) {
            p(member);
            host.command(leader, "/party invite " + member);
            host.command(member, "/party accept");
        }
        return MANAGER.getPlayerParty(id(leader));
    }

    protected PartyMember member(String name) {
        return MANAGER.getPlayerParty(id(name)).getMember(id(name));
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
