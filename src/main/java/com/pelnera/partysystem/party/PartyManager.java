/*
 * Keeps all server-side party state in one shared instance: parties by id, an index from player to
 * party, per-target lists of pending invites, invite and ping cooldown stamps, an offline-member
 * tracker and a list of recent pings. Command-facing methods check the caller, change the Party
 * object and the index maps together, then tell the affected players through chat messages, sound
 * packets and SyncPartyDataPacket or SyncPendingInvitesPacket. Disconnect and reconnect handlers
 * flip member online state and feed OfflinePartyTracker, whose due ids
 * cleanupExpiredOfflineMembers later turns into removals or disbands. The cleanup methods prune
 * time-based state each time they are called.
 */
package com.pelnera.partysystem.party;

import com.pelnera.partysystem.SolsPartySystem;
import com.pelnera.partysystem.compat.SolsLevelingSystemCompat;
import com.pelnera.partysystem.config.PartyConfig;
import com.pelnera.partysystem.network.PartyNetwork;
import com.pelnera.partysystem.network.packets.PartyDisbandedPacket;
import com.pelnera.partysystem.network.packets.PingLocationPacket;
import com.pelnera.partysystem.network.packets.PlayPartySoundPacket;
import com.pelnera.partysystem.network.packets.SyncPartyDataPacket;
import com.pelnera.partysystem.network.packets.SyncPendingInvitesPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Central manager for all party operations.
 * Handles party creation, invites, membership, and notifications.
 */
public class PartyManager {

    /**
     * Created eagerly when the class loads; together with the private constructor this makes
     * getInstance the only way to reach the maps below.
     */
    private static final PartyManager INSTANCE = new PartyManager();

    // Party ID -> Party
    private final Map<UUID, Party> parties = new ConcurrentHashMap<>();

    // Player ID -> Party ID (which party a player is in)
    private final Map<UUID, UUID> playerPartyMap = new ConcurrentHashMap<>();

    // Player ID -> List of pending invites
    private final Map<UUID, List<PartyInvite>> pendingInvites = new ConcurrentHashMap<>();
    /**
     * handlePlayerDisconnect records the disconnect time here and handlePlayerReconnect reports
     * the reconnect; cleanupExpiredOfflineMembers drains the ids it reports as due. The leave,
     * kick, disband and acceptInvite paths also drop the player from it.
     */
    private final OfflinePartyTracker offlinePartyTracker = new OfflinePartyTracker();

    // Tracks invite throttling independently from pending invite expiration
    private final Map<InviteKey, Long> inviteCooldowns = new ConcurrentHashMap<>();
    /**
     * Compared against getActiveInviteCount, which counts only unexpired invites; with a value of
     * 12, a target already holding 12 live invites makes the next invitePlayer call fail.
     */
    private static final int MAX_PENDING_INVITES_PER_PLAYER = 12;

    // Player ID -> Last ping time
    private final Map<UUID, Long> pingCooldowns = new ConcurrentHashMap<>();

    // Active ping locations (party-scoped)
    private final List<PingData> activePings = Collections.synchronizedList(new ArrayList<>());

    /**
     * Private so that INSTANCE stays the single shared manager.
     */
    private PartyManager() {}

    public static PartyManager getInstance() {
        return INSTANCE;
    }

    // ==================== Party Creation & Disbanding ====================

    /**
     * Creates a new party for the specified player.
     * @return The created party, or null if creation failed
     */
    public Party createParty(ServerPlayer player) {
        UUID playerId = player.getUUID();

        // Membership is checked before the config switch, so a player already in a party hears
        // "already in a party" even on a server where creation is disabled.
        if (playerPartyMap.containsKey(playerId)) {
            player.sendSystemMessage(Component.literal("[Party] You are already in a party!")
                .withStyle(ChatFormatting.RED));
            return null;
        }

        if (!PartyConfig.SERVER.allowPartyCreation.get()) {
            player.sendSystemMessage(Component.literal("[Party] Party creation is disabled on this server.")
                .withStyle(ChatFormatting.RED));
            return null;
        }

        // The creator becomes leader, and the size limit and the PvP, privacy and shared-EXP
        // defaults are read from the server config at this moment.
        Party party = new Party(
            playerId,
            player.getName().getString(),
            PartyConfig.SERVER.maxPartySize.get(),
            PartyConfig.SERVER.defaultPvpEnabled.get(),
            PartyConfig.SERVER.defaultPrivateParty.get(),
            PartyConfig.SERVER.defaultSharedExpEnabled.get()
        );

        // Both maps must hold the new party before updateMemberStats, which finds the party
        // through playerPartyMap and does nothing when the index entry is missing.
        parties.put(party.getPartyId(), party);
        playerPartyMap.put(playerId, party.getPartyId());
        updateMemberStats(player);

        player.sendSystemMessage(Component.literal("[Party] You have created a party!")
            .withStyle(ChatFormatting.GREEN));
        PartyNetwork.sendToPlayer(player, new PlayPartySoundPacket(PlayPartySoundPacket.SoundType.PARTY_CREATED));
        // Only the creator is synced because they are the sole member at this point.
        syncPartyToPlayer(player, party);

        SolsPartySystem.LOGGER.info("Party created by {} (ID: {})", player.getName().getString(), party.getPartyId());
        return party;
    }

    /**
     * Disbands a party, removing all members.
     */
    public void disbandParty(UUID partyId, String reason) {
        // Removing from parties first makes a repeat call with the same id return at once, and
        // from here on getParty and getPlayerParty no longer find this party even while the loop
        // below runs.
        Party party = parties.remove(partyId);
        if (party == null) return;

        // With no running server the index and tracker entries are still cleared; only the
        // messages and packets are skipped.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();

        // Covers offline members too, who just lose their index and tracker entries. Pending
        // invites to this party stay in the targets' lists; acceptInvite later answers them with
        // "The party no longer exists".
        for (UUID memberId : party.getMemberIds()) {
            playerPartyMap.remove(memberId);
            offlinePartyTracker.remove(memberId);

            ServerPlayer player = server == null ? null : server.getPlayerList().getPlayer(memberId);
            if (player != null) {
                player.sendSystemMessage(Component.literal("[Party] " + reason)
                    .withStyle(ChatFormatting.YELLOW));
                PartyNetwork.sendToPlayer(player, new PlayPartySoundPacket(PlayPartySoundPacket.SoundType.PARTY_DISBANDED));
                PartyNetwork.sendToPlayer(player, new PartyDisbandedPacket());
            }
        }

        SolsPartySystem.LOGGER.info("Party {} disbanded: {}", partyId, reason);
    }

    // ==================== Invites ====================

    /**
     * Invites a player to the party.
     */
    public boolean invitePlayer(ServerPlayer inviter, ServerPlayer target) {
        // Checks run in a fixed order and the first failure messages the inviter and returns
        // false: inviter has a party, inviter leads it, party not full, target not in a party, no
        // duplicate pending invite, cooldown elapsed, target under the invite cap. Only when all
        // pass is the invite stored and the target told.
        UUID inviterId = inviter.getUUID();
        UUID targetId = target.getUUID();

        Party party = getPlayerParty(inviterId);
        if (party == null) {
            inviter.sendSystemMessage(Component.literal("[Party] You are not in a party!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        if (!party.isLeader(inviterId)) {
            inviter.sendSystemMessage(Component.literal("[Party] Only the party leader can invite players!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        // Invites do not add members, so acceptInvite checks fullness again when the target
        // answers.
        if (party.isFull()) {
            inviter.sendSystemMessage(Component.literal("[Party] Party is full!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        if (playerPartyMap.containsKey(targetId)) {
            inviter.sendSystemMessage(Component.literal("[Party] " + target.getName().getString() + " is already in a party!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        // Pruning first keeps an expired invite from the same inviter from being mistaken for a
        // pending duplicate below.
        pruneExpiredInvitesForPlayer(targetId);
        List<PartyInvite> invites = pendingInvites.get(targetId);
        PartyInvite existingInvite = null;
        if (invites != null) {
            synchronized (invites) {
                for (PartyInvite invite : invites) {
                    // A match on either the inviter or the party counts as a duplicate, so after a
                    // leadership change the new leader cannot re-invite a target who still holds a
                    // live invite from the old leader of the same party.
                    if (invite.getInviterId().equals(inviterId) || invite.getPartyId().equals(party.getPartyId())) {
                        existingInvite = invite;
                        break;
                    }
                }
            }
        }

        if (existingInvite != null) {
            inviter.sendSystemMessage(Component.literal("[Party] An invite to " + target.getName().getString() + " is already pending.")
                .withStyle(ChatFormatting.YELLOW));
            return false;
        }

        // With no earlier stamp the remaining time is 0 and the invite proceeds; otherwise
        // PartyLifecycleRules turns the stamp and the current time into whole seconds left, and
        // any positive value blocks with that number in the message.
        long now = System.currentTimeMillis();
        InviteKey inviteKey = new InviteKey(inviterId, targetId);
        Long lastInviteTime = inviteCooldowns.get(inviteKey);
        long remainingSeconds = lastInviteTime == null
            ? 0L
            : PartyLifecycleRules.inviteCooldownSecondsRemaining(lastInviteTime, now);
        if (remainingSeconds > 0L) {
            inviter.sendSystemMessage(Component.literal("[Party] Please wait " + remainingSeconds
                    + " seconds before inviting " + target.getName().getString() + " again.")
                .withStyle(ChatFormatting.YELLOW));
            return false;
        }

        // The list was just pruned, so this count is the live invites the target already holds
        // from any party.
        int activeCount = getActiveInviteCount(targetId);
        if (activeCount >= MAX_PENDING_INVITES_PER_PLAYER) {
            inviter.sendSystemMessage(Component.literal("[Party] " + target.getName().getString() + " already has too many pending invites.")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        // computeIfAbsent is needed because the pruning above may have removed the target's entry
        // when its list became empty.
        invites = pendingInvites.computeIfAbsent(targetId, k -> Collections.synchronizedList(new ArrayList<>()));
        // The multiplication by 1000L runs in long arithmetic; for example a 60 second setting
        // gives an expiry of now + 60000 ms.
        long expirationTime = now + (PartyConfig.SERVER.inviteExpirationSeconds.get() * 1000L);
        PartyInvite invite = new PartyInvite(party.getPartyId(), inviterId, inviter.getName().getString(), targetId, expirationTime, now);
        synchronized (invites) {
            // Inserting at index 0 keeps the list newest first, which is why accept and deny
            // without a name act on the most recent invite.
            invites.add(0, invite);
        }
        // Stamped only here, after every check passed, so rejected attempts never restart the
        // cooldown.
        inviteCooldowns.put(inviteKey, now);

        // The party keeps its own record of invited players; acceptInvite, removeInviteInternal
        // and pruneExpiredInvitesForPlayer clear it once no invite from this party remains for the
        // target.
        party.addPendingInvite(targetId);

        inviter.sendSystemMessage(Component.literal("[Party] Invite sent to " + target.getName().getString() + "!")
            .withStyle(ChatFormatting.GREEN));

        target.sendSystemMessage(Component.literal("[Party] " + inviter.getName().getString() + " has invited you to their party!")
            .withStyle(ChatFormatting.GREEN));
        target.sendSystemMessage(Component.literal("[Party] Type /party accept " + inviter.getName().getString()
                + " or /party deny " + inviter.getName().getString() + " to respond. Expires in " + PartyConfig.SERVER.inviteExpirationSeconds.get() + " seconds.")
            .withStyle(ChatFormatting.GRAY));
        PartyNetwork.sendToPlayer(target, new PlayPartySoundPacket(PlayPartySoundPacket.SoundType.INVITE_RECEIVED));
        // Pushes the target's updated invite list to their client; the inviter is not resynced
        // here.
        syncPendingInvitesToPlayer(target);

        return true;
    }

    /**
     * Invites all eligible online players while the leader still has party capacity.
     * Server-wide invites are reserved for operators unless the config explicitly enables them for everyone.
     */
    public int inviteAllEligiblePlayers(ServerPlayer inviter) {
        UUID inviterId = inviter.getUUID();
        Party party = getPlayerParty(inviterId);
        if (party == null) {
            inviter.sendSystemMessage(Component.literal("[Party] You are not in a party!")
                .withStyle(ChatFormatting.RED));
            return 0;
        }

        if (!party.isLeader(inviterId)) {
            inviter.sendSystemMessage(Component.literal("[Party] Only the party leader can use Invite All.")
                .withStyle(ChatFormatting.RED));
            return 0;
        }

        boolean inviteAllEnabled = PartyConfig.SERVER.inviteAllFeatureEnabled.get();
        // Allowed when the feature is enabled for everyone or when the inviter holds permission
        // level 2.
        if (!inviteAllEnabled && !inviter.hasPermissions(2)) {
            inviter.sendSystemMessage(Component.literal("[Party] Invite All is restricted to Server Admins on this server.")
                .withStyle(ChatFormatting.RED));
            return 0;
        }

        // Uses the inviter's own server reference instead of ServerLifecycleHooks; without one
        // nothing is sent.
        MinecraftServer server = inviter.getServer();
        if (server == null) {
            return 0;
        }

        int invitedCount = 0;
        // Only online players are visited. Self and anyone already in a party are skipped
        // silently, while every other target goes through invitePlayer, which repeats the leader
        // and fullness checks and applies the per-target duplicate, cooldown and cap rules,
        // sending the inviter one message per target either way.
        for (ServerPlayer target : server.getPlayerList().getPlayers()) {
            if (target.getUUID().equals(inviterId) || playerPartyMap.containsKey(target.getUUID())) {
                continue;
            }
            // Checked before each target so the loop stops as soon as the party reports full.
            if (party.isFull()) {
                break;
            }
            if (invitePlayer(inviter, target)) {
                invitedCount++;
            }
        }

        // When nothing was sent, fullness decides between the two messages; the per-target failure
        // messages from invitePlayer have already been sent at this point.
        if (invitedCount <= 0) {
            if (party.isFull()) {
                inviter.sendSystemMessage(Component.literal("[Party] Party is full.")
                    .withStyle(ChatFormatting.RED));
            } else {
                inviter.sendSystemMessage(Component.literal("[Party] No eligible players were found to invite.")
                    .withStyle(ChatFormatting.YELLOW));
            }
            return 0;
        }

        // Adds the plural suffix for any count other than one, e.g. 1 gives "player" and 3 gives
        // "players".
        inviter.sendSystemMessage(Component.literal("[Party] Invite All sent to " + invitedCount + " player" + (invitedCount == 1 ? "" : "s") + ".")
            .withStyle(ChatFormatting.GREEN));
        return invitedCount;
    }

    /**
     * Accepts a pending party invite.
     */
    public boolean acceptInvite(ServerPlayer player) {
        // A null inviter name means the newest pending invite is used.
        return acceptInvite(player, null);
    }

    public boolean acceptInvite(ServerPlayer player, @Nullable String inviterName) {
        UUID playerId = player.getUUID();
        // Players already in a party cannot accept, even when invites are still listed for them.
        if (playerPartyMap.containsKey(playerId)) {
            player.sendSystemMessage(Component.literal("[Party] You are already in a party!")
                .withStyle(ChatFormatting.RED));
            return false;
        }
        // The quick empty check avoids pruning when there is nothing stored; the list is then
        // fetched again after pruning because pruning may drop the map entry.
        List<PartyInvite> invites = pendingInvites.get(playerId);
        if (invites == null || invites.isEmpty()) {
            player.sendSystemMessage(Component.literal("[Party] You don't have any pending invites!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        pruneExpiredInvitesForPlayer(playerId);
        invites = pendingInvites.get(playerId);
        if (invites == null || invites.isEmpty()) {
            // The client is resynced so expired invites it still shows are cleared.
            syncPendingInvitesToPlayer(player);
            player.sendSystemMessage(Component.literal("[Party] You don't have any pending invites!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        PartyInvite invite = null;
        synchronized (invites) {
            // A null or blank name takes index 0, the newest invite; otherwise the first
            // case-insensitive match on the stored inviter name wins, which is the newest invite
            // from that inviter.
            if (inviterName == null || inviterName.isBlank()) {
                invite = invites.get(0);
            } else {
                for (PartyInvite pendingInvite : invites) {
                    if (pendingInvite.getInviterName().equalsIgnoreCase(inviterName)) {
                        invite = pendingInvite;
                        break;
                    }
                }
            }
        }
        // Reached when a named lookup matched none of the pending invites.
        if (invite == null) {
            player.sendSystemMessage(Component.literal("[Party] No pending invite found from " + inviterName + ".")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        // Time may pass between the prune above and this point, so expiry is tested again on the
        // chosen invite.
        if (invite.isExpired()) {
            removeInviteInternal(playerId, invite);
            syncPendingInvitesToPlayer(player);
            player.sendSystemMessage(Component.literal("[Party] The invite has expired!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        // The party may have been disbanded after the invite was sent; the invite is then dropped
        // instead of kept.
        Party party = parties.get(invite.getPartyId());
        if (party == null) {
            removeInviteInternal(playerId, invite);
            syncPendingInvitesToPlayer(player);
            player.sendSystemMessage(Component.literal("[Party] The party no longer exists!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        // Fullness is judged now, not when the invite was sent, so an invite to a party that has
        // since filled is discarded.
        if (party.isFull()) {
            removeInviteInternal(playerId, invite);
            syncPendingInvitesToPlayer(player);
            player.sendSystemMessage(Component.literal("[Party] The party is now full!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        // The member is added to the Party before the index entry is written, and the offline
        // tracker forgets the player in case they held an old offline entry.
        party.addMember(playerId, player.getName().getString());
        playerPartyMap.put(playerId, party.getPartyId());
        offlinePartyTracker.remove(playerId);
        // The whole invite list is taken, since a party member cannot join another party; each
        // inviting party that still exists also drops its record of this player.
        List<PartyInvite> removedInvites = pendingInvites.remove(playerId);
        if (removedInvites != null) {
            for (PartyInvite removedInvite : removedInvites) {
                Party removedInviteParty = parties.get(removedInvite.getPartyId());
                if (removedInviteParty != null) {
                    removedInviteParty.removePendingInvite(playerId);
                }
            }
        }

        // Runs after the index put above, because updateMemberStats finds the party through
        // playerPartyMap.
        updateMemberStats(player);

        player.sendSystemMessage(Component.literal("[Party] You have joined " + party.getLeaderName() + "'s party!")
            .withStyle(ChatFormatting.GREEN));
        PartyNetwork.sendToPlayer(player, new PlayPartySoundPacket(PlayPartySoundPacket.SoundType.MEMBER_JOINED));

        // The joiner is excluded because they already received their own join message.
        notifyPartyMembers(party, player.getName().getString() + " has joined the party!", ChatFormatting.GREEN, playerId);
        syncPartyToAllMembers(party);
        // Sends the now-empty invite list so the client clears its invite display.
        syncPendingInvitesToPlayer(player);

        return true;
    }

    /**
     * Denies a pending party invite.
     */
    public boolean denyInvite(ServerPlayer player) {
        return denyInvite(player, null);
    }

    public boolean denyInvite(ServerPlayer player, @Nullable String inviterName) {
        UUID playerId = player.getUUID();
        // Unlike acceptInvite there is no party membership check, so a player already in a party
        // can still decline invites.
        List<PartyInvite> invites = pendingInvites.get(playerId);
        if (invites == null || invites.isEmpty()) {
            player.sendSystemMessage(Component.literal("[Party] You don't have any pending invites!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        pruneExpiredInvitesForPlayer(playerId);
        invites = pendingInvites.get(playerId);
        if (invites == null || invites.isEmpty()) {
            syncPendingInvitesToPlayer(player);
            player.sendSystemMessage(Component.literal("[Party] You don't have any pending invites!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        PartyInvite invite = null;
        synchronized (invites) {
            if (inviterName == null || inviterName.isBlank()) {
                invite = invites.get(0);
            } else {
                for (PartyInvite pendingInvite : invites) {
                    if (pendingInvite.getInviterName().equalsIgnoreCase(inviterName)) {
                        invite = pendingInvite;
                        break;
                    }
                }
            }
        }
        if (invite == null) {
            player.sendSystemMessage(Component.literal("[Party] No pending invite found from " + inviterName + ".")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        // The invite is removed before anyone is told; the inviter cooldown stamp is left
        // untouched, so the same inviter still waits before inviting again.
        removeInviteInternal(playerId, invite);

        // The decline notice goes to whoever sent the invite, only while the party exists and that
        // player is online.
        Party party = parties.get(invite.getPartyId());
        if (party != null) {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                ServerPlayer inviter = server.getPlayerList().getPlayer(invite.getInviterId());
                if (inviter != null) {
                    inviter.sendSystemMessage(Component.literal("[Party] " + player.getName().getString() + " has declined your invite.")
                        .withStyle(ChatFormatting.YELLOW));
                }
            }
        }

        player.sendSystemMessage(Component.literal("[Party] You have declined the party invite.")
            .withStyle(ChatFormatting.YELLOW));
        syncPendingInvitesToPlayer(player);
        return true;
    }

    /**
     * Sends a join request to a party.
     */
    public boolean requestToJoin(ServerPlayer player, UUID partyId) {
        UUID playerId = player.getUUID();
        // The party must exist before the caller's own membership is checked, so a bad id reports
        // "Party not found" first.
        Party party = parties.get(partyId);
        if (party == null) {
            player.sendSystemMessage(Component.literal("[Party] Party not found!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        if (playerPartyMap.containsKey(playerId)) {
            player.sendSystemMessage(Component.literal("[Party] You are already in a party!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        if (party.isFull()) {
            player.sendSystemMessage(Component.literal("[Party] This party is full!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        // Only one stored request per player per party; the request is kept on the Party with the
        // requester's name at request time, and private and public parties both accept requests.
        if (party.hasJoinRequest(playerId)) {
            player.sendSystemMessage(Component.literal("[Party] You already have a pending request to this party!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        party.addJoinRequest(playerId, player.getName().getString());

        player.sendSystemMessage(Component.literal("[Party] Join request sent to " + party.getLeaderName() + "'s party!")
            .withStyle(ChatFormatting.GREEN));

        // The leader is notified only if online; the request is stored either way and only the
        // leader's client is resynced.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            ServerPlayer leader = server.getPlayerList().getPlayer(party.getLeaderId());
            if (leader != null) {
                leader.sendSystemMessage(Component.literal("[Party] " + player.getName().getString() + " has requested to join your party!")
                    .withStyle(ChatFormatting.AQUA));
                leader.sendSystemMessage(Component.literal("[Party] Use /party accept " + player.getName().getString()
                        + " or /party deny " + player.getName().getString())
                    .withStyle(ChatFormatting.GRAY));
                PartyNetwork.sendToPlayer(leader, new PlayPartySoundPacket(PlayPartySoundPacket.SoundType.JOIN_REQUEST_RECEIVED));
                syncPartyToPlayer(leader, party);
            }
        }

        return true;
    }

    /**
     * Accepts a join request from a player.
     */
    public boolean acceptJoinRequest(ServerPlayer leader, String requesterName) {
        UUID leaderId = leader.getUUID();
        Party party = getPlayerParty(leaderId);

        // Having no party and not being the leader produce the same message.
        if (party == null || !party.isLeader(leaderId)) {
            leader.sendSystemMessage(Component.literal("[Party] You must be the party leader!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return false;

        // Requests are matched by the stored name, case-insensitively, so the leader types the
        // name as it was when the request was made.
        UUID requesterId = findJoinRequestPlayerId(party, requesterName);
        if (requesterId == null) {
            leader.sendSystemMessage(Component.literal("[Party] This player has not requested to join!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        ServerPlayer requester = server.getPlayerList().getPlayer(requesterId);
        // The request is kept while the requester is offline, so the leader can accept it after
        // they return.
        if (requester == null) {
            leader.sendSystemMessage(Component.literal("[Party] " + requesterName + " is offline right now.")
                .withStyle(ChatFormatting.YELLOW));
            return false;
        }

        // The requester may have joined another party since asking; the request is left in place
        // and the accept fails.
        if (playerPartyMap.containsKey(requesterId)) {
            leader.sendSystemMessage(Component.literal("[Party] " + requester.getName().getString() + " is already in a party!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        if (party.isFull()) {
            leader.sendSystemMessage(Component.literal("[Party] Party is full!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        // The stored request name is read before the request is removed, falling back to the
        // requester's current name.
        String requesterDisplayName = party.getJoinRequestNames().getOrDefault(requesterId, requester.getName().getString());
        party.removeJoinRequest(requesterId);
        // The member entry uses the current name while the join notice uses the request name.
        party.addMember(requesterId, requester.getName().getString());
        playerPartyMap.put(requesterId, party.getPartyId());
        // Index entry first, then stats, because updateMemberStats resolves the party through
        // playerPartyMap.
        updateMemberStats(requester);

        requester.sendSystemMessage(Component.literal("[Party] Your request to join " + party.getLeaderName() + "'s party was accepted!")
            .withStyle(ChatFormatting.GREEN));
        PartyNetwork.sendToPlayer(requester, new PlayPartySoundPacket(PlayPartySoundPacket.SoundType.MEMBER_JOINED));

        notifyPartyMembers(party, requesterDisplayName + " has joined the party!", ChatFormatting.GREEN, requesterId);
        syncPartyToAllMembers(party);

        return true;
    }

    /**
     * Denies a join request.
     */
    public boolean denyJoinRequest(ServerPlayer leader, String requesterName) {
        UUID leaderId = leader.getUUID();
        Party party = getPlayerParty(leaderId);

        if (party == null || !party.isLeader(leaderId)) {
            leader.sendSystemMessage(Component.literal("[Party] You must be the party leader!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return false;

        UUID requesterId = findJoinRequestPlayerId(party, requesterName);
        if (requesterId == null) {
            leader.sendSystemMessage(Component.literal("[Party] This player has no pending join request.")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        // Falls back to the name the leader typed when no stored name is found.
        String requesterDisplayName = party.getJoinRequestNames().getOrDefault(requesterId, requesterName);
        party.removeJoinRequest(requesterId);

        // The requester is told only if online; the leader is resynced so the removed request
        // disappears from their view.
        ServerPlayer requester = server.getPlayerList().getPlayer(requesterId);
        if (requester != null) {
            requester.sendSystemMessage(Component.literal("[Party] Your request to join " + party.getLeaderName() + "'s party was denied.")
                .withStyle(ChatFormatting.RED));
        }

        leader.sendSystemMessage(Component.literal("[Party] Join request from " + requesterDisplayName + " denied.")
            .withStyle(ChatFormatting.YELLOW));
        syncPartyToPlayer(leader, party);
        return true;
    }

    /**
     * Player joins a public party directly.
     */
    public boolean joinPublicParty(ServerPlayer player, UUID partyId) {
        UUID playerId = player.getUUID();
        Party party = parties.get(partyId);
        if (party == null) {
            player.sendSystemMessage(Component.literal("[Party] Party not found!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        // Privacy is checked before the caller's membership, so a player already in a party asking
        // to join a private one sees the private-party message.
        if (party.isPrivate()) {
            player.sendSystemMessage(Component.literal("[Party] This party is private! Use /party request <leader_name> to request to join.")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        if (playerPartyMap.containsKey(playerId)) {
            player.sendSystemMessage(Component.literal("[Party] You are already in a party!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        if (party.isFull()) {
            player.sendSystemMessage(Component.literal("[Party] This party is full!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        // Same join sequence as acceptJoinRequest; the player's pending invites are not removed
        // here.
        party.addMember(playerId, player.getName().getString());
        playerPartyMap.put(playerId, party.getPartyId());
        updateMemberStats(player);

        player.sendSystemMessage(Component.literal("[Party] You have joined " + party.getLeaderName() + "'s party!")
            .withStyle(ChatFormatting.GREEN));
        PartyNetwork.sendToPlayer(player, new PlayPartySoundPacket(PlayPartySoundPacket.SoundType.MEMBER_JOINED));
        notifyPartyMembers(party, player.getName().getString() + " has joined the party!", ChatFormatting.GREEN, playerId);
        syncPartyToAllMembers(party);

        return true;
    }

    // ==================== Leave & Member Management ====================

    /**
     * Player leaves their current party.
     */
    public boolean leaveParty(ServerPlayer player) {
        UUID playerId = player.getUUID();
        Party party = getPlayerParty(playerId);

        if (party == null) {
            player.sendSystemMessage(Component.literal("[Party] You are not in a party!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        String playerName = player.getName().getString();

        // A sole leader disbands the party, which clears the index and tracker and sends the
        // disband packet; otherwise the leader is removed first and a new leader is then picked
        // from the members left.
        if (party.isLeader(playerId)) {
            if (party.getMemberCount() == 1) {
                disbandParty(party.getPartyId(), "Party disbanded - leader left.");
            } else {
                party.removeMember(playerId);
                playerPartyMap.remove(playerId);
                offlinePartyTracker.remove(playerId);

                party.selectNewLeaderRandomly();

                player.sendSystemMessage(Component.literal("[Party] You have left the party. Leadership transferred to " + party.getLeaderName() + ".")
                    .withStyle(ChatFormatting.YELLOW));
                // The leaver gets the same packet used on disband while the party carries on for
                // the others.
                PartyNetwork.sendToPlayer(player, new PartyDisbandedPacket());
                notifyPartyMembers(party, playerName + " has left the party. " + party.getLeaderName() + " is now the leader!", ChatFormatting.YELLOW, null);
                playPartySoundToAllMembers(party, PlayPartySoundPacket.SoundType.MEMBER_LEFT, null);
                syncPartyToAllMembers(party);
            }
        } else {
            // A non-leader leaves without any leadership change; the leaver also receives the
            // MEMBER_LEFT sound on top of the one sent to the remaining members.
            party.removeMember(playerId);
            playerPartyMap.remove(playerId);
            offlinePartyTracker.remove(playerId);

            player.sendSystemMessage(Component.literal("[Party] You have left the party.")
                .withStyle(ChatFormatting.YELLOW));
            PartyNetwork.sendToPlayer(player, new PlayPartySoundPacket(PlayPartySoundPacket.SoundType.MEMBER_LEFT));
            PartyNetwork.sendToPlayer(player, new PartyDisbandedPacket());
            notifyPartyMembers(party, playerName + " has left the party.", ChatFormatting.YELLOW, null);
            playPartySoundToAllMembers(party, PlayPartySoundPacket.SoundType.MEMBER_LEFT, null);
            syncPartyToAllMembers(party);
        }

        return true;
    }

    /**
     * Kicks a player from the party (leader only).
     */
    public boolean kickPlayer(ServerPlayer leader, String targetName) {
        UUID leaderId = leader.getUUID();
        Party party = getPlayerParty(leaderId);

        if (party == null || !party.isLeader(leaderId)) {
            leader.sendSystemMessage(Component.literal("[Party] You must be the party leader to kick!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return false;

        // An online target is found by exact player lookup; if none is found, the party's stored
        // member names are searched case-insensitively so offline members can be kicked.
        ServerPlayer target = server.getPlayerList().getPlayerByName(targetName);
        if (target == null) {
            for (PartyMember member : party.getMembers()) {
                if (member.getPlayerName().equalsIgnoreCase(targetName)) {
                    party.removeMember(member.getPlayerId());
                    playerPartyMap.remove(member.getPlayerId());
                    offlinePartyTracker.remove(member.getPlayerId());

                    // In this offline branch the leader receives both the kick confirmation and
                    // the party notice, since no one is excluded from the notice.
                    leader.sendSystemMessage(Component.literal("[Party] Kicked " + targetName + " from the party.")
                        .withStyle(ChatFormatting.GREEN));
                    notifyPartyMembers(party, targetName + " has been kicked from the party.", ChatFormatting.YELLOW, null);
                    syncPartyToAllMembers(party);
                    return true;
                }
            }
            leader.sendSystemMessage(Component.literal("[Party] Player not found in party!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        UUID targetId = target.getUUID();
        // Membership is tested before the self check, so a leader naming themselves passes it and
        // is stopped by the next check.
        if (!party.isMember(targetId)) {
            leader.sendSystemMessage(Component.literal("[Party] " + targetName + " is not in your party!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        if (targetId.equals(leaderId)) {
            leader.sendSystemMessage(Component.literal("[Party] You cannot kick yourself!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        // Online kicks clear the Party member, the index entry and the tracker entry, then send
        // the target the kick sound and disband packet; the party notice excludes the leader, who
        // gets their own confirmation.
        party.removeMember(targetId);
        playerPartyMap.remove(targetId);
        offlinePartyTracker.remove(targetId);

        target.sendSystemMessage(Component.literal("[Party] You have been kicked from the party.")
            .withStyle(ChatFormatting.RED));
        PartyNetwork.sendToPlayer(target, new PlayPartySoundPacket(PlayPartySoundPacket.SoundType.MEMBER_KICKED));
        PartyNetwork.sendToPlayer(target, new PartyDisbandedPacket());

        leader.sendSystemMessage(Component.literal("[Party] Kicked " + targetName + " from the party.")
            .withStyle(ChatFormatting.GREEN));
        notifyPartyMembers(party, targetName + " has been kicked from the party.", ChatFormatting.YELLOW, leaderId);
        syncPartyToAllMembers(party);

        return true;
    }

    /**
     * Transfers leadership to another member (leader only).
     */
    public boolean transferLeadership(ServerPlayer leader, String targetName) {
        UUID leaderId = leader.getUUID();
        Party party = getPlayerParty(leaderId);

        if (party == null || !party.isLeader(leaderId)) {
            leader.sendSystemMessage(Component.literal("[Party] You must be the party leader!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return false;

        // The new leader must be online, unlike kickPlayer, which also finds offline members.
        ServerPlayer target = server.getPlayerList().getPlayerByName(targetName);
        if (target == null) {
            leader.sendSystemMessage(Component.literal("[Party] Player not found or offline!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        UUID targetId = target.getUUID();
        if (!party.isMember(targetId)) {
            leader.sendSystemMessage(Component.literal("[Party] " + targetName + " is not in your party!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        // Party decides whether the change is valid; a false result changes nothing here.
        if (!party.transferLeadership(targetId)) {
            leader.sendSystemMessage(Component.literal("[Party] Failed to transfer leadership!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        // Everyone is told, including the former leader.
        notifyPartyMembers(party, targetName + " is now the party leader!", ChatFormatting.GREEN, null);
        syncPartyToAllMembers(party);

        return true;
    }

    // ==================== Query Methods ====================

    /**
     * Gets the party a player is in.
     */
    @Nullable
    public Party getPlayerParty(UUID playerId) {
        // Two lookups: player to party id, then id to Party. Either step can yield null, for
        // example after disbandParty has removed the party but before its loop has cleared this
        // player.
        UUID partyId = playerPartyMap.get(playerId);
        if (partyId == null) return null;
        return parties.get(partyId);
    }

    /**
     * Gets all public parties.
     */
    public List<Party> getPublicParties() {
        // Builds a new list on each call; PartyLifecycleRules decides from the privacy flag and
        // the online member count whether a party is shown.
        List<Party> publicParties = new ArrayList<>();
        for (Party party : parties.values()) {
            if (PartyLifecycleRules.shouldListPublicParty(party.isPrivate(), party.getOnlineMemberCount())) {
                publicParties.add(party);
            }
        }
        return publicParties;
    }

    /**
     * Gets all parties.
     */
    public List<Party> getAllParties() {
        // The list is a copy, but the Party objects in it are the live ones.
        return new ArrayList<>(parties.values());
    }

    /**
     * Gets a party by ID.
     */
    @Nullable
    public Party getParty(UUID partyId) {
        return parties.get(partyId);
    }

    /**
     * Gets pending invites for a player.
     */
    public List<PartyInvite> getPendingInvitesForPlayer(UUID playerId) {
        // Expired invites are pruned first; with none left the immutable empty list is returned.
        pruneExpiredInvitesForPlayer(playerId);
        List<PartyInvite> invites = pendingInvites.get(playerId);
        if (invites == null || invites.isEmpty()) {
            return Collections.emptyList();
        }

        List<PartyInvite> snapshot;
        synchronized (invites) {
            // Copied under the list's lock so sorting and returning do not hold it.
            snapshot = new ArrayList<>(invites);
        }
        // Sorted by creation time, newest first; for example invites created at 1000 and 2000 ms
        // come back as 2000 then 1000.
        snapshot.sort(Comparator.comparingLong(PartyInvite::getCreatedTime).reversed());
        return snapshot;
    }

    // ==================== Player State Sync ====================

    /**
     * Called when a player disconnects.
     */
    public void handlePlayerDisconnect(UUID playerId) {
        Party party = getPlayerParty(playerId);
        if (party == null) return;

        // The index may point at a party without a member entry for this player; then nothing
        // happens.
        PartyMember member = party.getMember(playerId);
        if (member != null) {
            // Online is cleared before counting online members below, so the disconnecting leader
            // is not counted.
            member.setOnline(false);
            // Starts this player's offline timer in the tracker; cleanupExpiredOfflineMembers acts
            // on it once it is due.
            offlinePartyTracker.disconnected(playerId, System.currentTimeMillis());

            // A leader who disconnects while no other member is online stays leader and no message
            // is sent.
            if (party.isLeader(playerId)) {
                if (party.getOnlineMemberCount() > 0) {
                    party.selectNewLeaderRandomly();
                    notifyPartyMembers(party, member.getPlayerName() + " has disconnected. " + party.getLeaderName() + " is now the leader!", ChatFormatting.YELLOW, null);
                }
            } else {
                notifyPartyMembers(party, member.getPlayerName() + " has disconnected.", ChatFormatting.GRAY, playerId);
            }

            // The sound skips the disconnecting player, whose client is leaving anyway.
            playPartySoundToAllMembers(party, PlayPartySoundPacket.SoundType.MEMBER_DISCONNECTED, playerId);
            syncPartyToAllMembers(party);
        }
    }

    /**
     * Called when a player reconnects.
     */
    public void handlePlayerReconnect(ServerPlayer player) {
        UUID playerId = player.getUUID();
        // The tracker is updated and invites are synced before the party lookup, so both happen
        // even for players without a party.
        offlinePartyTracker.connected(playerId);
        syncPendingInvitesToPlayer(player);
        Party party = getPlayerParty(playerId);
        if (party == null) return;
        // When the index names a full party that no longer lists this player, the index entry is
        // dropped; when the party is not full and lacks the member, the member lookup below
        // returns null and nothing further happens.
        if (party.isFull() && !party.isMember(playerId)) {
            playerPartyMap.remove(playerId);
            player.sendSystemMessage(Component.literal("[Party] You could not rejoin your party as it is now full.")
                    .withStyle(ChatFormatting.YELLOW));
            return;
        }

        PartyMember member = party.getMember(playerId);
        if (member != null) {
            member.setOnline(true);
            // Status is reset to ONLINE as well as the online flag.
            member.setStatus(PartyMember.PlayerStatus.ONLINE);

            player.sendSystemMessage(Component.literal("[Party] You have reconnected to your party.")
                .withStyle(ChatFormatting.GREEN));
            notifyPartyMembers(party, member.getPlayerName() + " has reconnected.", ChatFormatting.GREEN, playerId);
            // The reconnect message skips the returning player, but the sound is sent to everyone
            // including them.
            playPartySoundToAllMembers(party, PlayPartySoundPacket.SoundType.MEMBER_RECONNECTED, null);
            syncPartyToAllMembers(party);
        }
    }

    /**
     * Plays a party sound to all party members.
     */
    private void playPartySoundToAllMembers(Party party, PlayPartySoundPacket.SoundType soundType, UUID excludePlayer) {
        // A null excludePlayer means every online member gets the sound.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        for (UUID memberId : party.getMemberIds()) {
            if (excludePlayer != null && memberId.equals(excludePlayer)) {
                continue;
            }
            ServerPlayer memberPlayer = server.getPlayerList().getPlayer(memberId);
            if (memberPlayer != null) {
                PartyNetwork.sendToPlayer(memberPlayer, new PlayPartySoundPacket(soundType));
            }
        }
    }

    // ==================== Ping System ====================

    /**
     * Creates a ping at a location for the party.
     */
    public boolean sendPing(ServerPlayer player, double x, double y, double z) {
        // Config is checked before party membership, so the disabled message wins even for players
        // without a party.
        if (!PartyConfig.SERVER.allowPingSystem.get()) {
            player.sendSystemMessage(Component.literal("[Party] Ping system is disabled on this server.")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        UUID playerId = player.getUUID();
        Party party = getPlayerParty(playerId);
        if (party == null) {
            player.sendSystemMessage(Component.literal("[Party] You are not in a party!")
                .withStyle(ChatFormatting.RED));
            return false;
        }

        // A ping passes when there is no earlier stamp or at least cooldownMs has elapsed; for
        // example with 3 seconds, a ping 2999 ms after the last is refused and one at 3000 ms is
        // accepted. A refused ping returns false with no message to the player.
        Long lastPing = pingCooldowns.get(playerId);
        long cooldownMs = PartyConfig.SERVER.pingCooldownSeconds.get() * 1000L;
        if (lastPing != null && (System.currentTimeMillis() - lastPing) < cooldownMs) {
            return false;
        }

        // The stamp is taken before the packets are sent, so a ping counts toward the cooldown
        // even if no member is online.
        pingCooldowns.put(playerId, System.currentTimeMillis());

        PartyMember member = party.getMember(playerId);
        // Members carry an assigned color; the constant is used only when the member entry is
        // missing.
        int color = member != null ? member.getAssignedColor() : 0xFFFFFF;

        String playerName = player.getName().getString();
        // The ping is recorded with the party id and the send time, which cleanupExpiredPings uses
        // to age it out.
        PingData ping = new PingData(playerId, party.getPartyId(), playerName, x, y, z, color, System.currentTimeMillis());
        activePings.add(ping);

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            // Every online member receives the ping, the sender included.
            for (UUID memberId : party.getMemberIds()) {
                ServerPlayer memberPlayer = server.getPlayerList().getPlayer(memberId);
                if (memberPlayer != null) {
                    PartyNetwork.sendToPlayer(memberPlayer, new PingLocationPacket(playerName, x, y, z, color));
                }
            }
        }

        return true;
    }

    // ==================== Party Chat ====================

    /**
     * Sends a message to party chat.
     */
    public void sendPartyChat(ServerPlayer player, String message) {
        if (!PartyConfig.SERVER.allowPartyChat.get()) {
            player.sendSystemMessage(Component.literal("[Party] Party chat is disabled on this server.")
                .withStyle(ChatFormatting.RED));
            return;
        }

        UUID playerId = player.getUUID();
        Party party = getPlayerParty(playerId);
        if (party == null) {
            player.sendSystemMessage(Component.literal("[Party] You are not in a party!")
                .withStyle(ChatFormatting.RED));
            return;
        }

        PartyMember member = party.getMember(playerId);
        int color = member != null ? member.getAssignedColor() : 0xFFFFFF;

        // The player's text is joined as is after the sender name and sent as a literal component.
        String formattedMessage = "[Party] " + player.getName().getString() + ": " + message;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            // Every online member, the sender included, receives the line in the sender's assigned
            // color.
            for (UUID memberId : party.getMemberIds()) {
                ServerPlayer memberPlayer = server.getPlayerList().getPlayer(memberId);
                if (memberPlayer != null) {
                    memberPlayer.sendSystemMessage(Component.literal(formattedMessage)
                        .withStyle(style -> style.withColor(TextColor.fromRgb(color))));
                }
            }
        }
    }

    // ==================== Party Settings ====================

    /**
     * Updates party settings (leader only).
     */
    public void updatePartySettings(ServerPlayer leader, Boolean pvp, Boolean isPrivate, Boolean sharedExp) {
        // Each Boolean left null means "no change". A rejected toggle is set back to null so it
        // does not count as a change; for example a PvP-only update on a server without the PvP
        // toggle sends the error and neither the "updated" message nor a sync.
        UUID leaderId = leader.getUUID();
        Party party = getPlayerParty(leaderId);

        if (party == null || !party.isLeader(leaderId)) {
            leader.sendSystemMessage(Component.literal("[Party] You must be the party leader to change settings!")
                .withStyle(ChatFormatting.RED));
            return;
        }

        if (pvp != null) {
            if (!PartyConfig.SERVER.allowPvpToggle.get()) {
                leader.sendSystemMessage(Component.literal("[Party] PvP toggling is disabled on this server.")
                    .withStyle(ChatFormatting.RED));
                pvp = null;
            } else {
                party.setPvpEnabled(pvp);
            }
        }

        // Privacy has no server switch here and is applied whenever it is given.
        if (isPrivate != null) {
            party.setPrivate(isPrivate);
        }

        if (sharedExp != null) {
            if (!PartyConfig.SERVER.allowSharedExp.get()) {
                leader.sendSystemMessage(Component.literal("[Party] Shared EXP is disabled on this server.")
                    .withStyle(ChatFormatting.RED));
                sharedExp = null;
            } else {
                party.setSharedExpEnabled(sharedExp);
            }
        }

        // The sound goes to the leader only, while the new settings are synced to every online
        // member.
        if (pvp != null || isPrivate != null || sharedExp != null) {
            leader.sendSystemMessage(Component.literal("[Party] Party settings updated!")
                .withStyle(ChatFormatting.GREEN));
            PartyNetwork.sendToPlayer(leader, new PlayPartySoundPacket(PlayPartySoundPacket.SoundType.SETTINGS_CHANGED));
            syncPartyToAllMembers(party);
        }
    }

    // ==================== Stat Updates ====================

    /**
     * Updates a player's stats in their party.
     */
    public void updateMemberStats(ServerPlayer player) {
        UUID playerId = player.getUUID();
        Party party = getPlayerParty(playerId);
        if (party == null) return;

        PartyMember member = party.getMember(playerId);
        if (member != null) {
            // The level comes from SolsLevelingSystemCompat, which is given the vanilla experience
            // level to use as a fallback.
            member.updateStats(
                player.getHealth(),
                player.getMaxHealth(),
                player.getFoodData().getFoodLevel(),
                SolsLevelingSystemCompat.resolvePlayerLevel(playerId, player.experienceLevel),
                player.experienceProgress
            );
            // Activity from position is updated before AFK status, so a player who moved is judged
            // with fresh activity.
            member.updateActivityFromPosition(player.getX(), player.getY(), player.getZ());
            // Minutes are turned into milliseconds; for example 5 minutes becomes 300000 ms.
            member.updateAfkStatus(
                PartyConfig.SERVER.enableAfkTimeout.get(),
                PartyConfig.SERVER.afkTimeoutMinutes.get() * 60000L
            );
        }
    }

    // ==================== Network Helpers ====================

    /**
     * Sends a message to all party members.
     */
    private void notifyPartyMembers(Party party, String message, ChatFormatting color, @Nullable UUID excludePlayer) {
        // A null excludePlayer sends to every online member; offline members are skipped.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        for (UUID memberId : party.getMemberIds()) {
            if (excludePlayer != null && memberId.equals(excludePlayer)) {
                continue;
            }
            ServerPlayer memberPlayer = server.getPlayerList().getPlayer(memberId);
            if (memberPlayer != null) {
                memberPlayer.sendSystemMessage(Component.literal("[Party] " + message)
                    .withStyle(color));
            }
        }
    }

    /**
     * Syncs party data to a specific player.
     */
    public void syncPartyToPlayer(ServerPlayer player, Party party) {
        // Builds a full party snapshot packet for one player.
        PartyNetwork.sendToPlayer(player, new SyncPartyDataPacket(party));
    }

    /**
     * Syncs party data to all members.
     */
    public void syncPartyToAllMembers(Party party) {
        // Offline members are skipped and get the current state only through a later sync.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        for (UUID memberId : party.getMemberIds()) {
            ServerPlayer memberPlayer = server.getPlayerList().getPlayer(memberId);
            if (memberPlayer != null) {
                syncPartyToPlayer(memberPlayer, party);
            }
        }
    }

    // ==================== Cleanup ====================

    /**
     * Cleans up expired invites and invite cooldown timestamps.
     */
    public void cleanupExpiredInvites() {
        long now = System.currentTimeMillis();
        // Cooldown stamps are dropped once PartyLifecycleRules reports no seconds left, keeping
        // the map from growing with old pairs.
        inviteCooldowns.entrySet().removeIf(entry -> PartyLifecycleRules.inviteCooldownSecondsRemaining(entry.getValue(), now) == 0L);
        List<UUID> changedPlayers = new ArrayList<>();

        // Iterates a copy of the keys because pruning can remove entries from pendingInvites
        // during the loop.
        for (UUID playerId : new ArrayList<>(pendingInvites.keySet())) {
            if (pruneExpiredInvitesForPlayer(playerId)) {
                changedPlayers.add(playerId);
            }
        }

        // Without a server the pruning above still happens; only the client syncs are skipped.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        for (UUID playerId : changedPlayers) {
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            if (player != null) {
                syncPendingInvitesToPlayer(player);
            }
        }
    }

    public void cleanupExpiredOfflineMembers() {
        long now = System.currentTimeMillis();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();

        // takeDue(now) hands over the ids whose offline time has run out.
        for (UUID playerId : offlinePartyTracker.takeDue(now)) {
            Party party = getPlayerParty(playerId);
            if (party == null) {
                // An index entry whose party is gone is simply dropped.
                playerPartyMap.remove(playerId);
                continue;
            }

            PartyMember member = party.getMember(playerId);
            ServerPlayer onlinePlayer = server == null ? null : server.getPlayerList().getPlayer(playerId);
            if (member == null) {
                playerPartyMap.remove(playerId);
                continue;
            }
            // A player marked online or found online is kept and marked online, so a reconnect
            // that reached the server without updating the tracker still prevents removal.
            if (member.isOnline() || onlinePlayer != null) {
                member.setOnline(true);
                continue;
            }

            String playerName = member.getPlayerName();
            // The last member being offline disbands the party instead of leaving it empty.
            if (party.getMemberCount() <= 1) {
                disbandParty(party.getPartyId(), "Party closed after its last member was offline for 5 minutes.");
                continue;
            }

            boolean wasLeader = party.isLeader(playerId);
            // For a leader, a new leader is picked while the offline leader is still a member; if
            // Party cannot pick one, the party is disbanded.
            if (wasLeader && !party.selectNewLeaderRandomly()) {
                disbandParty(party.getPartyId(), "Party closed after its leader was offline for 5 minutes.");
                continue;
            }

            // The member and index entry are removed only after leadership is settled, and the
            // notice then names the new leader when there was a change.
            party.removeMember(playerId);
            playerPartyMap.remove(playerId);

            String message = playerName + " was removed after being offline for 5 minutes.";
            if (wasLeader) {
                message += " " + party.getLeaderName() + " is now the leader!";
            }
            notifyPartyMembers(party, message, ChatFormatting.YELLOW, null);
            playPartySoundToAllMembers(party, PlayPartySoundPacket.SoundType.MEMBER_LEFT, null);
            syncPartyToAllMembers(party);
        }
    }

    /**
     * Cleans up expired ping locations.
     */
    public void cleanupExpiredPings() {
        // Pings older than 5000 ms are removed; for example one made at t is kept at t + 5000 and
        // removed at t + 5001, since the test is strictly greater.
        long expirationTime = 5000L;
        activePings.removeIf(ping -> (System.currentTimeMillis() - ping.getTimestamp()) > expirationTime);
    }

    /**
     * Clears all data.
     */
    public void clearAllData() {
        // Empties every map and list in place without sending any packets to clients.
        parties.clear();
        playerPartyMap.clear();
        pendingInvites.clear();
        offlinePartyTracker.clear();
        inviteCooldowns.clear();
        pingCooldowns.clear();
        activePings.clear();
    }

    // ==================== Utility Methods ====================

    /**
     * Checks if two players are in the same party.
     */
    public boolean areInSameParty(UUID player1, UUID player2) {
        // Both players must be indexed with the same party id; two players without parties give
        // false, and one player compared with themselves gives true when in a party.
        UUID party1 = playerPartyMap.get(player1);
        UUID party2 = playerPartyMap.get(player2);
        return party1 != null && party1.equals(party2);
    }

    /**
     * Gets the PvP status for a player's party.
     */
    public boolean isPartyPvpEnabled(UUID playerId) {
        // A player with no party gets true, so this check only limits PvP for members of parties
        // that turned it off.
        Party party = getPlayerParty(playerId);
        return party == null || party.isPvpEnabled();
    }

    /**
     * Represents a party invitation.
     */
    public static class PartyInvite {
        /**
         * Every field is final, so an invite never changes after creation; accepting or expiring
         * it means removing it from the lists.
         */
        private final UUID partyId;
        private final UUID inviterId;
        private final String inviterName;
        private final UUID targetId;
        private final long expirationTime;
        private final long createdTime;

        /**
         * Times are epoch milliseconds, matching System.currentTimeMillis in isExpired and in the
         * sort by creation time.
         */
        public PartyInvite(UUID partyId, UUID inviterId, String inviterName, UUID targetId, long expirationTime, long createdTime) {
            this.partyId = partyId;
            this.inviterId = inviterId;
            this.inviterName = inviterName;
            this.targetId = targetId;
            this.expirationTime = expirationTime;
            this.createdTime = createdTime;
        }

        public UUID getPartyId() { return partyId; }
        public UUID getInviterId() { return inviterId; }
        public String getInviterName() { return inviterName; }
        public UUID getTargetId() { return targetId; }
        public long getExpirationTime() { return expirationTime; }
        public long getCreatedTime() { return createdTime; }

        /**
         * Strictly greater, so an invite is still valid at exactly its expiration millisecond.
         */
        public boolean isExpired() {
            return System.currentTimeMillis() > expirationTime;
        }
    }

    /**
     * Counts only unexpired invites, under the list lock, without removing anything.
     */
    private int getActiveInviteCount(UUID playerId) {
        List<PartyInvite> invites = pendingInvites.get(playerId);
        if (invites == null || invites.isEmpty()) {
            return 0;
        }

        int count = 0;
        synchronized (invites) {
            for (PartyInvite invite : invites) {
                if (!invite.isExpired()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Matches stored request names case-insensitively and returns the first hit in the map's
     * iteration order; null when no request carries that name.
     */
    @Nullable
    private UUID findJoinRequestPlayerId(Party party, String requesterName) {
        for (Map.Entry<UUID, String> entry : party.getJoinRequestNames().entrySet()) {
            if (entry.getValue().equalsIgnoreCase(requesterName)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Returns true only when at least one invite was removed, which cleanupExpiredInvites uses to
     * decide whom to resync.
     */
    private boolean pruneExpiredInvitesForPlayer(UUID playerId) {
        List<PartyInvite> invites = pendingInvites.get(playerId);
        if (invites == null || invites.isEmpty()) {
            return false;
        }

        boolean changed = false;
        List<PartyInvite> expired = new ArrayList<>();
        synchronized (invites) {
            // Iterator.remove is used so entries can be removed during the loop, and it runs under
            // the list lock.
            Iterator<PartyInvite> iterator = invites.iterator();
            while (iterator.hasNext()) {
                PartyInvite invite = iterator.next();
                if (invite.isExpired()) {
                    iterator.remove();
                    expired.add(invite);
                    changed = true;
                }
            }
        }

        // The party's invited record is cleared only when no other invite from that party remains
        // for this player.
        for (PartyInvite invite : expired) {
            Party party = parties.get(invite.getPartyId());
            if (party != null && !hasInviteForParty(playerId, invite.getPartyId())) {
                party.removePendingInvite(playerId);
            }
        }

        // An emptied list is removed so later lookups treat the player as having no invites.
        if (invites.isEmpty()) {
            pendingInvites.remove(playerId);
        }
        return changed;
    }

    /**
     * Scans the player's invites under the list lock for any invite from the given party.
     */
    private boolean hasInviteForParty(UUID playerId, UUID partyId) {
        List<PartyInvite> invites = pendingInvites.get(playerId);
        if (invites == null || invites.isEmpty()) {
            return false;
        }

        synchronized (invites) {
            for (PartyInvite invite : invites) {
                if (invite.getPartyId().equals(partyId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * PartyInvite does not override equals, so List.remove matches this exact invite object and
     * not another with the same fields.
     */
    private void removeInviteInternal(UUID playerId, PartyInvite invite) {
        List<PartyInvite> invites = pendingInvites.get(playerId);
        if (invites == null) {
            return;
        }

        synchronized (invites) {
            invites.remove(invite);
        }
        // The list entry is removed when empty before the party check, so hasInviteForParty then
        // sees no invites for this player.
        if (invites.isEmpty()) {
            pendingInvites.remove(playerId);
        }

        Party sourceParty = parties.get(invite.getPartyId());
        if (sourceParty != null && !hasInviteForParty(playerId, invite.getPartyId())) {
            sourceParty.removePendingInvite(playerId);
        }
    }

    /**
     * Sends the player's invite list to their own client; the packet is built from the player.
     */
    public void syncPendingInvitesToPlayer(ServerPlayer player) {
        PartyNetwork.sendToPlayer(player, new SyncPendingInvitesPacket(player));
    }

    /**
     * Map key for inviteCooldowns; order matters, so (A invites B) and (B invites A) have separate
     * cooldowns.
     */
    private static final class InviteKey {
        private final UUID inviterId;
        private final UUID targetId;

        private InviteKey(UUID inviterId, UUID targetId) {
            this.inviterId = inviterId;
            this.targetId = targetId;
        }

        /**
         * Two keys are equal when both ids match in the same roles.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof InviteKey key)) {
                return false;
            }
            return inviterId.equals(key.inviterId) && targetId.equals(key.targetId);
        }

        /**
         * Hashes the same two fields that equals compares, keeping equal keys in the same bucket.
         */
        @Override
        public int hashCode() {
            return Objects.hash(inviterId, targetId);
        }
    }

    /**
     * Represents an active ping.
     */
    public static class PingData {
        /**
         * Immutable record of one ping; its party id lets pings be kept per party, and the
         * timestamp drives expiry in cleanupExpiredPings.
         */
        private final UUID playerId;
        private final UUID partyId;
        private final String playerName;
        private final double x, y, z;
        private final int color;
        private final long timestamp;

        public PingData(UUID playerId, UUID partyId, String playerName, double x, double y, double z, int color, long timestamp) {
            this.playerId = playerId;
            this.partyId = partyId;
            this.playerName = playerName;
            this.x = x;
            this.y = y;
            this.z = z;
            this.color = color;
            this.timestamp = timestamp;
        }

        public UUID getPlayerId() { return playerId; }

        public UUID getPartyId() { return partyId; }
        public String getPlayerName() { return playerName; }
        public double getX() { return x; }
        public double getY() { return y; }
        public double getZ() { return z; }
        public int getColor() { return color; }
        public long getTimestamp() { return timestamp; }
    }
}
