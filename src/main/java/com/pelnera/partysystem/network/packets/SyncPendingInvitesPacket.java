/*
 * Snapshots the pending party invites addressed to one player on the server and rebuilds them on
 * the client. The public constructor reads the invites from the PartyManager singleton and copies
 * each into an InviteData with display extras: leader name, member count and up to two preview
 * names. encode writes the list field by field, and decode reads it back in the same order,
 * sorting by creation time. handle turns each entry into a ClientInviteManager.InviteEntry and
 * passes the whole list to ClientInviteManager.setInvites.
 */
package com.pelnera.partysystem.network.packets;

import com.pelnera.partysystem.client.ClientInviteManager;
import com.pelnera.partysystem.network.PartyNetwork;
import com.pelnera.partysystem.party.Party;
import com.pelnera.partysystem.party.PartyManager;
import com.pelnera.partysystem.party.PartyMember;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 保留中の招待データをクライアントへ送るパケット。
 */
public class SyncPendingInvitesPacket implements CustomPacketPayload {
    
    public static final Type<SyncPendingInvitesPacket> TYPE = 
        PartyNetwork.type("sync_pending_invites");
    
    /**
     * encode and decode must write and read the same fields in the same order, or every field
     * after the first mismatch is read from the wrong bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncPendingInvitesPacket> STREAM_CODEC = StreamCodec.ofMember(
        SyncPendingInvitesPacket::encode,
        SyncPendingInvitesPacket::decode
    );
    
    private final List<InviteData> invites;
    
    /**
     * Runs on the server side. It needs a live PartyManager, so it cannot be used to rebuild a
     * received packet; decode uses the private list constructor instead.
     */
    public SyncPendingInvitesPacket(ServerPlayer player) {
        PartyManager manager = PartyManager.getInstance();
        this.invites = new ArrayList<>();
        
        for (PartyManager.PartyInvite invite : manager.getPendingInvitesForPlayer(player.getUUID())) {
            Party party = manager.getParty(invite.getPartyId());
            // If the invite's party no longer exists, the inviter's name stands in as leader and
            // the count is 1. For example, an invite from a disbanded party is sent as a
            // one-member party led by the inviter.
            String partyLeaderName = party != null ? party.getLeaderName() : invite.getInviterName();
            int partyMemberCount = party != null ? party.getMemberCount() : 1;
            // Returns an empty list when party is null, so the packet never carries a null preview
            // list.
            List<String> previewNames = buildPreviewNames(party, invite.getInviterName());
            
            this.invites.add(new InviteData(
                invite.getInviterName(),
                partyLeaderName,
                invite.getInviterId(),
                invite.getPartyId(),
                invite.getExpirationTime(),
                invite.getCreatedTime(),
                partyMemberCount,
                previewNames
            ));
        }
    }
    
    /**
     * Used only by decode, which passes in a list it has already filled and sorted.
     */
    private SyncPendingInvitesPacket(List<InviteData> invites) {
        this.invites = invites;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
    
    /**
     * Picks at most two member names to show, leader first and the rest in case-insensitive
     * alphabetical order, leaving out the inviter. Example: leader "Zed" with members "amy" and
     * "Bob", inviter "AMY": sorted order is Zed, amy, Bob; amy is skipped, so the result is [Zed,
     * Bob].
     */
    private static List<String> buildPreviewNames(Party party, String inviterName) {
        List<String> previewNames = new ArrayList<>();
        if (party == null) {
            return previewNames;
        }
        
        // getMembers returns a Collection, not a List, so the members are copied into a list that
        // can be sorted.
        List<PartyMember> sortedMembers = new ArrayList<>(party.getMembers());
        sortedMembers.sort((a, b) -> {
            if (a.isLeader() && !b.isLeader()) {
                return -1;
            }
            if (!a.isLeader() && b.isLeader()) {
                return 1;
            }
            return a.getPlayerName().compareToIgnoreCase(b.getPlayerName());
        });
        
        for (PartyMember member : sortedMembers) {
            // The match ignores case, so any member whose name equals the inviter's name in
            // another case is also skipped.
            if (member.getPlayerName().equalsIgnoreCase(inviterName)) {
                continue;
            }
            previewNames.add(member.getPlayerName());
            // The check comes after the add, so the loop stops as soon as the second name is
            // added.
            if (previewNames.size() >= 2) {
                break;
            }
        }
        
        return previewNames;
    }
    
    public static void encode(SyncPendingInvitesPacket msg, FriendlyByteBuf buf) {
        // The count comes first so decode knows how many invite records follow. Each name string
        // is capped at 64 characters on both sides.
        buf.writeInt(msg.invites.size());
        for (InviteData invite : msg.invites) {
            buf.writeUtf(invite.inviterName, 64);
            buf.writeUtf(invite.partyLeaderName, 64);
            buf.writeUUID(invite.inviterId);
            buf.writeUUID(invite.partyId);
            buf.writeLong(invite.expirationTime);
            buf.writeLong(invite.createdTime);
            buf.writeInt(invite.partyMemberCount);
            // Each invite stores its own preview count, because the list can hold zero, one or two
            // names.
            buf.writeInt(invite.previewNames.size());
            for (String previewName : invite.previewNames) {
                buf.writeUtf(previewName, 64);
            }
        }
    }
    
    public static SyncPendingInvitesPacket decode(FriendlyByteBuf buf) {
        int size = buf.readInt();
        List<InviteData> invites = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String inviterName = buf.readUtf(64);
            String partyLeaderName = buf.readUtf(64);
            UUID inviterId = buf.readUUID();
            UUID partyId = buf.readUUID();
            long expirationTime = buf.readLong();
            long createdTime = buf.readLong();
            int partyMemberCount = buf.readInt();
            int previewCount = buf.readInt();
            List<String> previewNames = new ArrayList<>();
            for (int j = 0; j < previewCount; j++) {
                previewNames.add(buf.readUtf(64));
            }
            invites.add(new InviteData(inviterName, partyLeaderName, inviterId, partyId, expirationTime, createdTime, partyMemberCount, previewNames));
        }
        // The server may send invites in any order, so the client always sees the oldest invite
        // first. Equal creation times keep their received order because List.sort is stable.
        invites.sort(Comparator.comparingLong(invite -> invite.createdTime));
        return new SyncPendingInvitesPacket(invites);
    }
    
    /**
     * The client receives the whole pending list at once, not one change at a time.
     */
    public static void handle(SyncPendingInvitesPacket msg, IPayloadContext ctx) {
        List<ClientInviteManager.InviteEntry> converted = new ArrayList<>();
        for (InviteData inviteData : msg.invites) {
            converted.add(new ClientInviteManager.InviteEntry(
                inviteData.inviterName,
                inviteData.partyLeaderName,
                inviteData.inviterId,
                inviteData.partyId,
                inviteData.expirationTime,
                inviteData.createdTime,
                inviteData.partyMemberCount,
                inviteData.previewNames
            ));
        }
        ClientInviteManager.setInvites(converted);
    }
    
    /**
     * An immutable wire record of one invite, shared by the server constructor, the codec and
     * handle.
     */
    private static class InviteData {
        private final String inviterName;
        private final String partyLeaderName;
        private final UUID inviterId;
        private final UUID partyId;
        private final long expirationTime;
        private final long createdTime;
        private final int partyMemberCount;
        private final List<String> previewNames;
        
        private InviteData(String inviterName, String partyLeaderName, UUID inviterId, UUID partyId, long expirationTime, long createdTime, int partyMemberCount, List<String> previewNames) {
            this.inviterName = inviterName;
            this.partyLeaderName = partyLeaderName;
            this.inviterId = inviterId;
            this.partyId = partyId;
            this.expirationTime = expirationTime;
            this.createdTime = createdTime;
            this.partyMemberCount = partyMemberCount;
            this.previewNames = previewNames;
        }
    }
}
