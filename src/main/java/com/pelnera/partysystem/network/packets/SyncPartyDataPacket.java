/*
 * Sends a full snapshot of one party from the server to a client. The public constructor reads a
 * Party and its members once, copying settings, per-member state and pending join requests into
 * plain MemberData and JoinRequestData objects. Encode writes the party fields, then a count and
 * each member, then a count and each request, and decode rebuilds the lists in that order through
 * the private constructor. On the client, handle passes every field, lists included, to
 * ClientPartyData.updatePartyData.
 */
package com.pelnera.partysystem.network.packets;

import com.pelnera.partysystem.client.ClientPartyData;
import com.pelnera.partysystem.network.PartyNetwork;
import com.pelnera.partysystem.party.Party;
import com.pelnera.partysystem.party.PartyMember;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class SyncPartyDataPacket implements CustomPacketPayload {
    
    public static final Type<SyncPartyDataPacket> TYPE = PartyNetwork.type("sync_party_data");
    
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncPartyDataPacket> STREAM_CODEC = 
        StreamCodec.ofMember(SyncPartyDataPacket::encode, SyncPartyDataPacket::decode);
    
    private final UUID partyId;
    private final UUID leaderId;
    private final String leaderName;
    private final boolean pvpEnabled;
    private final boolean isPrivate;
    private final boolean sharedExpEnabled;
    private final int maxSize;
    /**
     * Both lists are filled in a constructor and only read afterwards, by encode and handle.
     */
    private final List<MemberData> members;
    private final List<JoinRequestData> joinRequests;
    
    /**
     * Holds one member's state as plain values, so the snapshot keeps the values it had at
     * construction even if the PartyMember changes later.
     */
    public static class MemberData {
        public final UUID playerId;
        public final String playerName;
        /**
         * The member's assigned color, copied unchanged from getAssignedColor and sent as a
         * four-byte int.
         */
        public final int color;
        public final boolean isLeader;
        public final boolean isOnline;
        public final int status; // MemberStatus as int
        public final float health;
        public final float maxHealth;
        public final int foodLevel;
        public final int experienceLevel;
        public final float experienceProgress;
        public final boolean markerVisible;
        
        public MemberData(UUID playerId, String playerName, int color, boolean isLeader, 
                         boolean isOnline, int status, float health, float maxHealth,
                         int foodLevel, int experienceLevel, float experienceProgress, boolean markerVisible) {
            this.playerId = playerId;
            this.playerName = playerName;
            this.color = color;
            this.isLeader = isLeader;
            this.isOnline = isOnline;
            this.status = status;
            this.health = health;
            this.maxHealth = maxHealth;
            this.foodLevel = foodLevel;
            this.experienceLevel = experienceLevel;
            this.experienceProgress = experienceProgress;
            this.markerVisible = markerVisible;
        }
    }
    
    /**
     * Only the requester's name and the request timestamp are sent; the UUID key from the party's
     * request map does not reach the client.
     */
    public static class JoinRequestData {
        public final String playerName;
        /**
         * The Long value stored for the request in Party.getJoinRequests, which is also the sort
         * key in the constructor below.
         */
        public final long requestedAt;
        
        public JoinRequestData(String playerName, long requestedAt) {
            this.playerName = playerName;
            this.requestedAt = requestedAt;
        }
    }
    
    // Constructor from Party
    public SyncPartyDataPacket(Party party) {
        // Values are read from the party once, here, so a later change to the party reaches the
        // client only through a new packet.
        this.partyId = party.getPartyId();
        this.leaderId = party.getLeaderId();
        this.leaderName = party.getLeaderName();
        this.pvpEnabled = party.isPvpEnabled();
        this.isPrivate = party.isPrivate();
        this.sharedExpEnabled = party.isSharedExpEnabled();
        this.maxSize = party.getMaxSize();
        
        this.members = new ArrayList<>();
        this.joinRequests = new ArrayList<>();
        
        // Add members
        for (PartyMember member : party.getMembers()) {
            // The status enum is sent as its ordinal, so whatever reads status on the client must
            // use the same order of constants.
            members.add(new MemberData(
                member.getPlayerId(),
                member.getPlayerName(),
                member.getAssignedColor(),
                member.isLeader(),
                member.isOnline(),
                member.getStatus().ordinal(),
                member.getHealth(),
                member.getMaxHealth(),
                member.getFoodLevel(),
                member.getExperienceLevel(),
                member.getExperienceProgress(),
                member.isMarkerVisible()
            ));
        }
        
        // Add join requests (sorted by newest first)
        Map<UUID, String> names = party.getJoinRequestNames();
        
        // Sort join requests by timestamp (newest first)
        List<Map.Entry<UUID, Long>> sortedRequests = new ArrayList<>(
            party.getJoinRequests().entrySet()
        );
        // Reversed value order puts the largest timestamp first: requests stamped 100, 300 and 200
        // come out as 300, 200, 100. Sorting a copied ArrayList leaves the party's own map
        // untouched.
        sortedRequests.sort(Map.Entry.<UUID, Long>comparingByValue().reversed());
        
        for (Map.Entry<UUID, Long> entry : sortedRequests) {
            // A request whose UUID has no entry in the names map is still sent, under the name
            // "Unknown", so no pending request is dropped.
            String playerName = names.getOrDefault(entry.getKey(), "Unknown");
            joinRequests.add(new JoinRequestData(playerName, entry.getValue()));
        }
    }
    
    // Constructor for decode
    private SyncPartyDataPacket(UUID partyId, UUID leaderId, String leaderName,
                               boolean pvpEnabled, boolean isPrivate, boolean sharedExpEnabled, int maxSize,
                               List<MemberData> members, List<JoinRequestData> joinRequests) {
        // Decode passes its newly built lists straight in, and no copy is made.
        this.partyId = partyId;
        this.leaderId = leaderId;
        this.leaderName = leaderName;
        this.pvpEnabled = pvpEnabled;
        this.isPrivate = isPrivate;
        this.sharedExpEnabled = sharedExpEnabled;
        this.maxSize = maxSize;
        this.members = members;
        this.joinRequests = joinRequests;
    }
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    
    public static void encode(SyncPartyDataPacket msg, FriendlyByteBuf buf) {
        // Party basic data
        buf.writeUUID(msg.partyId);
        buf.writeUUID(msg.leaderId);
        buf.writeUtf(msg.leaderName, 64);
        buf.writeBoolean(msg.pvpEnabled);
        buf.writeBoolean(msg.isPrivate);
        buf.writeBoolean(msg.sharedExpEnabled);
        buf.writeInt(msg.maxSize);
        
        // Members
        buf.writeInt(msg.members.size());
        // Each member is written as the same twelve fields in a fixed order, and decode must read
        // the same twelve in the same order.
        for (MemberData member : msg.members) {
            buf.writeUUID(member.playerId);
            buf.writeUtf(member.playerName, 64);
            buf.writeInt(member.color);
            buf.writeBoolean(member.isLeader);
            buf.writeBoolean(member.isOnline);
            buf.writeInt(member.status);
            buf.writeFloat(member.health);
            buf.writeFloat(member.maxHealth);
            buf.writeInt(member.foodLevel);
            buf.writeInt(member.experienceLevel);
            buf.writeFloat(member.experienceProgress);
            buf.writeBoolean(member.markerVisible);
        }
        
        // Join requests
        buf.writeInt(msg.joinRequests.size());
        // Requests are written in the order the constructor sorted them, so the client receives
        // them newest first without sorting again.
        for (JoinRequestData request : msg.joinRequests) {
            buf.writeUtf(request.playerName, 64);
            buf.writeLong(request.requestedAt);
        }
    }
    
    public static SyncPartyDataPacket decode(FriendlyByteBuf buf) {
        // Party basic data
        UUID partyId = buf.readUUID();
        UUID leaderId = buf.readUUID();
        String leaderName = buf.readUtf(64);
        boolean pvpEnabled = buf.readBoolean();
        boolean isPrivate = buf.readBoolean();
        boolean sharedExpEnabled = buf.readBoolean();
        int maxSize = buf.readInt();
        
        // Members
        int memberCount = buf.readInt();
        List<MemberData> members = new ArrayList<>();
        // The count is the one encode wrote; zero members yields an empty list, and the loop reads
        // nothing.
        for (int i = 0; i < memberCount; i++) {
            // Arguments are evaluated left to right, so these reads line up with the MemberData
            // parameter order, which matches encode's write order.
            members.add(new MemberData(
                buf.readUUID(),
                buf.readUtf(64),
                buf.readInt(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readInt(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readInt(),
                buf.readInt(),
                buf.readFloat(),
                buf.readBoolean()
            ));
        }
        
        // Join requests
        int requestCount = buf.readInt();
        List<JoinRequestData> requests = new ArrayList<>();
        // Each request is read as the name, then the timestamp, mirroring encode; a count of zero
        // leaves the list empty.
        for (int i = 0; i < requestCount; i++) {
            requests.add(new JoinRequestData(
                buf.readUtf(64),
                buf.readLong()
            ));
        }
        
        return new SyncPartyDataPacket(partyId, leaderId, leaderName, pvpEnabled, isPrivate,
                                      sharedExpEnabled, maxSize, members, requests);
    }
    
    /**
     * There is no player check here, and the member and request lists are handed over as they are,
     * without copying.
     */
    public static void handle(SyncPartyDataPacket msg, IPayloadContext ctx) {
        // Client-side handling
        ClientPartyData.updatePartyData(msg.partyId, msg.leaderId, msg.leaderName,
                                       msg.pvpEnabled, msg.isPrivate, msg.sharedExpEnabled,
                                       msg.maxSize, msg.members, msg.joinRequests);
    }
}
