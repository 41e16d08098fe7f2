/*
 * Server-side party rules tied to game events. Login and logout hand membership changes to the
 * PartyManager singleton, which every handler here shares. A tick counter expires offline members,
 * invites and pings and pushes each online member's stats to their party. Combat hooks cancel or
 * neutralise damage, melee attacks, knockback and harmful effects whenever PartyCombatRelations
 * says to block them, and tag both players in other fights as in combat. Experience orb pickups
 * are split among eligible nearby party members.
 */
package com.pelnera.partysystem.event;

import com.pelnera.partysystem.combat.PartyAbilityContext;
import com.pelnera.partysystem.combat.PartyCombatRelations;
import com.pelnera.partysystem.config.PartyConfig;
import com.pelnera.partysystem.network.PartyNetwork;
import com.pelnera.partysystem.network.packets.SyncMemberStatsPacket;
import com.pelnera.partysystem.party.Party;
import com.pelnera.partysystem.party.PartyManager;
import com.pelnera.partysystem.party.PartyMember;
import com.pelnera.partysystem.util.ExperienceSplit;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class PartyEventHandler {

    /**
     * Counts server ticks and is reset to 0 every CLEANUP_INTERVAL ticks; because 200 is a
     * multiple of 20, the reset does not shift the sync cadence.
     */
    private static int tickCounter = 0;
    /**
     * In server ticks; at the standard 20 ticks per second this syncs once a second.
     */
    private static final int SYNC_INTERVAL = 20;
    /**
     * 200 ticks, ten seconds at 20 ticks per second.
     */
    private static final int CLEANUP_INTERVAL = 200;
    /**
     * Persistent-data key on an orb that holds its value from before the first split.
     */
    private static final String SHARED_XP_MARKER = "solspartysystem:party_shared";

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PartyManager.getInstance().handlePlayerReconnect(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PartyManager.getInstance().handlePlayerDisconnect(player.getUUID());
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Pushes stats at once instead of waiting up to SYNC_INTERVAL ticks, so teammates get the
        // new dimension right away.
        if (event.getEntity() instanceof ServerPlayer) {
            syncAllMemberStats();
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        tickCounter++;

        // Runs on ticks 20, 40, ..., 200; offline members are expired before the stats sync on the
        // same tick.
        if (tickCounter % SYNC_INTERVAL == 0) {
            PartyManager.getInstance().cleanupExpiredOfflineMembers();
            syncAllMemberStats();
        }

        if (tickCounter % CLEANUP_INTERVAL == 0) {
            PartyManager.getInstance().cleanupExpiredInvites();
            PartyManager.getInstance().cleanupExpiredPings();
            // On tick 200 both branches have already run, so after the reset the next sync falls
            // on tick 20 again, and the counter never grows without bound.
            tickCounter = 0;
        }
    }

    @SubscribeEvent
    public static void onPlayerAttack(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        UUID attackerId = PartyCombatRelations.resolveDamageAttackerId(event.getSource());

        // A blocked hit is cancelled before any combat tagging, so a blocked hit never marks
        // anyone in combat.
        if (PartyCombatRelations.shouldBlockPartyDamage(event.getSource(), target)) {
            event.setCanceled(true);
            return;
        }

        UUID targetOwnerId = PartyCombatRelations.findProtectedPlayerId(target);
        // Tagging needs both ids to resolve and to differ, so self-inflicted damage tags nobody.
        if (attackerId == null || targetOwnerId == null || attackerId.equals(targetOwnerId)) {
            return;
        }

        markInCombat(attackerId);
        markInCombat(targetOwnerId);
    }

    @SubscribeEvent
    public static void onPlayerDamagePre(LivingDamageEvent.Pre event) {
        if (PartyCombatRelations.shouldBlockPartyDamage(event.getSource(), event.getEntity())) {
            event.setNewDamage(0.0F);
        }
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        // Melee from a player is checked by the attacker's own UUID, with no damage source to
        // resolve.
        if (event.getEntity() instanceof ServerPlayer
            && PartyCombatRelations.shouldBlockPartyAction(event.getEntity().getUUID(), event.getTarget())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLivingKnockback(LivingKnockBackEvent event) {
        // Knockback events carry no damage source, so the attacker comes from PartyAbilityContext;
        // an entity for which isActiveEntity holds is never blocked, and blocking both zeroes the
        // strength and cancels.
        UUID attackerId = PartyAbilityContext.getActiveAttackerId();
        if (!PartyAbilityContext.isActiveEntity(event.getEntity())
            && PartyCombatRelations.shouldBlockPartyAction(attackerId, event.getEntity())) {
            event.setStrength(0.0F);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onMobEffectApplicable(MobEffectEvent.Applicable event) {
        // Beneficial and neutral effects return early and are never filtered here.
        if (event.getEffectInstance().getEffect().value().getCategory() != MobEffectCategory.HARMFUL) {
            return;
        }

        // With no source entity the attacker falls back to the ability context; otherwise the
        // source is resolved to its owning player.
        UUID attackerId = event.getEffectSource() == null
            ? PartyAbilityContext.getActiveAttackerId()
            : PartyCombatRelations.findOwningPlayerId(event.getEffectSource());
        if (!PartyAbilityContext.isActiveEntity(event.getEntity())
            && PartyCombatRelations.shouldBlockPartyAction(attackerId, event.getEntity())) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Attribution happens only on the logical server; client-side joins are ignored.
        if (!event.getLevel().isClientSide()) {
            PartyAbilityContext.attributeSpawnedEntity(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Party party = PartyManager.getInstance().getPlayerParty(player.getUUID());
            if (party != null) {
                PartyMember member = party.getMember(player.getUUID());
                if (member != null) {
                    // ServerEventHandler sets the status back to ONLINE on respawn.
                    member.setStatus(PartyMember.PlayerStatus.DEAD);
                    PartyManager.getInstance().syncPartyToAllMembers(party);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerPickupXp(PlayerXpEvent.PickupXp event) {
        if (!PartyConfig.SERVER.allowSharedExp.get()) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        Party party = PartyManager.getInstance().getPlayerParty(player.getUUID());
        if (party == null || !party.isSharedExpEnabled()) {
            return;
        }

        PartyMember pickerState = party.getMember(player.getUUID());
        if (pickerState == null || !pickerState.isOnline() || pickerState.getStatus() == PartyMember.PlayerStatus.AFK) {
            return;
        }

        ExperienceOrb orb = event.getOrb();
        // A merged orb fires this event once for each unit it holds; every unit is split from the
        // value the orb had before its first split.
        int unsplitValue = orb.getPersistentData().getInt(SHARED_XP_MARKER);
        // On the first unit the key is absent and getInt returns 0, so the orb keeps its value;
        // later units restore the stored full value so each split starts from the same amount, not
        // the reduced share.
        if (unsplitValue > 0) {
            orb.value = unsplitValue;
        }

        int originalExp = orb.getValue();
        if (originalExp <= 0) {
            return;
        }

        if (ServerLifecycleHooks.getCurrentServer() == null) {
            return;
        }

        int radius = PartyConfig.SERVER.sharedExpRadius.get();
        // The cast makes the product a double, so large radius values cannot overflow int, and the
        // comparison with distanceToSqr needs no square root.
        double radiusSqr = (double) radius * radius;
        List<ServerPlayer> nearbyPlayers = new ArrayList<>();

        for (UUID memberId : party.getMemberIds()) {
            if (memberId.equals(player.getUUID())) {
                continue;
            }

            PartyMember memberState = party.getMember(memberId);
            if (memberState == null || !memberState.isOnline() || memberState.getStatus() == PartyMember.PlayerStatus.AFK) {
                continue;
            }

            // A member the party records as online but whom the player list cannot find is
            // skipped.
            ServerPlayer member = ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayer(memberId);
            if (member == null) {
                continue;
            }

            if (!member.level().dimension().equals(player.level().dimension())) {
                continue;
            }

            if (!member.isAlive()) {
                continue;
            }

            if (member.distanceToSqr(player) <= radiusSqr) {
                nearbyPlayers.add(member);
            }
        }

        // With nobody to share with, the orb is left untouched and no marker is written.
        if (nearbyPlayers.isEmpty()) {
            return;
        }

        // Sorting by UUID fixes which member gets which share whatever order getMemberIds returns,
        // so uneven shares land on the same members each time.
        nearbyPlayers.sort(Comparator.comparing(Entity::getUUID));
        // One share per nearby member plus one for the picker: with two members nearby, shares has
        // three entries; shares[0] stays in the orb and shares[1] and shares[2] go to the members
        // in UUID order.
        int[] shares = ExperienceSplit.divide(originalExp, nearbyPlayers.size() + 1);
        // The orb keeps its unsplit value before its value is reduced, so the picker collects only
        // shares[0] from this unit.
        orb.getPersistentData().putInt(SHARED_XP_MARKER, originalExp);
        orb.value = shares[0];

        for (int index = 0; index < nearbyPlayers.size(); index++) {
            int share = shares[index + 1];
            // A member whose share is zero gets no giveExperiencePoints call.
            if (share > 0) {
                nearbyPlayers.get(index).giveExperiencePoints(share);
            }
        }
    }

    /**
     * For every party, refreshes each online member's stored stats and sends them, with position
     * and dimension, to every online member of that party, the member included. The packet count
     * per party grows with the square of its online members.
     */
    private static void syncAllMemberStats() {
        if (ServerLifecycleHooks.getCurrentServer() == null) {
            return;
        }

        PartyManager manager = PartyManager.getInstance();

        for (Party party : manager.getAllParties()) {
            for (UUID memberId : party.getMemberIds()) {
                ServerPlayer player = ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayer(memberId);
                if (player != null) {
                    // Must run before the getters below read health, food and experience.
                    manager.updateMemberStats(player);

                    PartyMember member = party.getMember(memberId);
                    if (member != null) {
                        // Called before getStatus is read, so the packet carries the status as it
                        // stands after the combat-timeout check.
                        member.checkCombatTimeout();

                        // Status travels as its enum ordinal, so the receiver depends on
                        // PlayerStatus keeping its constant order.
                        SyncMemberStatsPacket packet = new SyncMemberStatsPacket(
                            memberId,
                            member.getHealth(),
                            member.getMaxHealth(),
                            member.getFoodLevel(),
                            member.getExperienceLevel(),
                            member.getExperienceProgress(),
                            member.getStatus().ordinal(),
                            player.getX(),
                            player.getY(),
                            player.getZ(),
                            player.level().dimension().location().toString()
                        );

                        for (UUID recipientId : party.getMemberIds()) {
                            ServerPlayer recipient = ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayer(recipientId);
                            if (recipient != null) {
                                PartyNetwork.sendToPlayer(recipient, packet);
                            }
                        }
                    }
                }
            }
        }
    }

    private static void markInCombat(UUID playerId) {
        Party party = PartyManager.getInstance().getPlayerParty(playerId);
        // Players outside any party, or missing from their party's members, are ignored.
        if (party == null) {
            return;
        }

        PartyMember member = party.getMember(playerId);
        if (member != null) {
            member.markInCombat();
        }
    }
}
