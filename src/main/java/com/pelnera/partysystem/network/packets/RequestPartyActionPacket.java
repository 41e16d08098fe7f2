/*
 * Carries one party command from a client to the server and runs it there. A client builds the
 * packet with an ActionType and, depending on the action, a target player name or a target party
 * id. Encode and decode move these through the buffer in one fixed order, and handle dispatches
 * the action to the shared PartyManager instance on behalf of the sending player. An empty name
 * and a null party id both mean "no target", and actions that need a missing target are dropped
 * without effect.
 */
package com.pelnera.partysystem.network.packets;

import com.pelnera.partysystem.network.PartyNetwork;
import com.pelnera.partysystem.party.PartyManager;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class RequestPartyActionPacket implements CustomPacketPayload {
    
    public static final Type<RequestPartyActionPacket> TYPE = PartyNetwork.type("request_party_action");
    
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestPartyActionPacket> STREAM_CODEC = 
        StreamCodec.ofMember(RequestPartyActionPacket::encode, RequestPartyActionPacket::decode);
    
    /**
     * writeEnum sends a constant's ordinal, so client and server must be built with the same order
     * of constants; inserting or reordering one changes which action a number means.
     */
    public enum ActionType {
        CREATE_PARTY,
        LEAVE_PARTY,
        INVITE_PLAYER,
        INVITE_ALL,
        KICK_PLAYER,
        TRANSFER_LEADERSHIP,
        ACCEPT_INVITE,
        DENY_INVITE,
        JOIN_PUBLIC_PARTY,
        REQUEST_JOIN_PRIVATE,
        ACCEPT_JOIN_REQUEST,
        DENY_JOIN_REQUEST
    }
    
    private final ActionType action;
    private final String targetPlayerName;
    private final UUID targetPartyId;
    
    public RequestPartyActionPacket(ActionType action) {
        this(action, "", null);
    }
    
    public RequestPartyActionPacket(ActionType action, String targetPlayerName) {
        this(action, targetPlayerName, null);
    }
    
    public RequestPartyActionPacket(ActionType action, UUID targetPartyId) {
        this(action, "", targetPartyId);
    }
    
    public RequestPartyActionPacket(ActionType action, String targetPlayerName, UUID targetPartyId) {
        this.action = action;
        // Null becomes an empty string because encode writes the name unconditionally and handle
        // tests it with isEmpty; the single-argument and UUID constructors rely on this too.
        this.targetPlayerName = targetPlayerName != null ? targetPlayerName : "";
        this.targetPartyId = targetPartyId;
    }
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    
    public static void encode(RequestPartyActionPacket msg, FriendlyByteBuf buf) {
        buf.writeEnum(msg.action);
        // The 64-character limit must match the readUtf(64) in decode; the buffer rejects a longer
        // name rather than truncating it.
        buf.writeUtf(msg.targetPlayerName, 64);
        // The party id is optional, so a boolean presence flag comes first and the 16-byte UUID
        // follows only when it is true; CREATE_PARTY, for example, is written as its ordinal, an
        // empty string and false, with no UUID.
        buf.writeBoolean(msg.targetPartyId != null);
        if (msg.targetPartyId != null) {
            buf.writeUUID(msg.targetPartyId);
        }
    }
    
    public static RequestPartyActionPacket decode(FriendlyByteBuf buf) {
        ActionType action = buf.readEnum(ActionType.class);
        String targetName = buf.readUtf(64);
        UUID partyId = null;
        
        if (buf.readBoolean()) {
            partyId = buf.readUUID();
        }
        
        return new RequestPartyActionPacket(action, targetName, partyId);
    }
    
    public static void handle(RequestPartyActionPacket msg, IPayloadContext ctx) {
        // Only a ServerPlayer triggers anything; in any other context the packet is ignored.
        if (ctx.player() instanceof ServerPlayer player) {
            PartyManager manager = PartyManager.getInstance();
            
            switch (msg.action) {
                case CREATE_PARTY -> manager.createParty(player);
                case LEAVE_PARTY -> manager.leaveParty(player);
                case INVITE_PLAYER -> {
                    if (!msg.targetPlayerName.isEmpty()) {
                        // The name is resolved among players currently online on this server; an
                        // offline or misspelled name gives null and the invite is skipped
                        // silently.
                        ServerPlayer target = player.getServer().getPlayerList()
                            .getPlayerByName(msg.targetPlayerName);
                        if (target != null) {
                            manager.invitePlayer(player, target);
                        }
                    }
                }
                case INVITE_ALL -> manager.inviteAllEligiblePlayers(player);
                case KICK_PLAYER -> {
                    if (!msg.targetPlayerName.isEmpty()) {
                        // Kick passes the raw name and leaves resolving it to PartyManager,
                        // instead of requiring an online player here as the invite case does.
                        manager.kickPlayer(player, msg.targetPlayerName);
                    }
                }
                case TRANSFER_LEADERSHIP -> {
                    if (!msg.targetPlayerName.isEmpty()) {
                        manager.transferLeadership(player, msg.targetPlayerName);
                    }
                }
                case ACCEPT_INVITE -> {
                    // Check if invite is from specific party or any
                    if (!msg.targetPlayerName.isEmpty()) {
                        // A non-empty name selects the overload that takes it; an empty name falls
                        // back to the overload with no target, and DENY_INVITE below follows the
                        // same rule.
                        manager.acceptInvite(player, msg.targetPlayerName);
                    } else {
                        manager.acceptInvite(player);
                    }
                }
                case DENY_INVITE -> {
                    if (!msg.targetPlayerName.isEmpty()) {
                        manager.denyInvite(player, msg.targetPlayerName);
                    } else {
                        manager.denyInvite(player);
                    }
                }
                case JOIN_PUBLIC_PARTY -> {
                    // Party-based actions use only targetPartyId; a packet built with the
                    // name-only constructor has a null id and does nothing here.
                    if (msg.targetPartyId != null) {
                        manager.joinPublicParty(player, msg.targetPartyId);
                    }
                }
                case REQUEST_JOIN_PRIVATE -> {
                    if (msg.targetPartyId != null) {
                        manager.requestToJoin(player, msg.targetPartyId);
                    }
                }
                case ACCEPT_JOIN_REQUEST -> {
                    if (!msg.targetPlayerName.isEmpty()) {
                        manager.acceptJoinRequest(player, msg.targetPlayerName);
                    }
                }
                case DENY_JOIN_REQUEST -> {
                    if (!msg.targetPlayerName.isEmpty()) {
                        manager.denyJoinRequest(player, msg.targetPlayerName);
                    }
                }
            }
        }
    }
}
