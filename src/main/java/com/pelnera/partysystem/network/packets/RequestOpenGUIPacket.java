/*
 * Client-to-server request carrying a GUIType, sent by position through writeEnum and readEnum. On
 * the server, handle looks up the sender's party through PartyManager and syncs it back if one
 * exists. It then always syncs the sender's pending invites.
 */
package com.pelnera.partysystem.network.packets;

import com.pelnera.partysystem.network.PartyNetwork;
import com.pelnera.partysystem.party.Party;
import com.pelnera.partysystem.party.PartyManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class RequestOpenGUIPacket implements CustomPacketPayload {

    /**
     * The order must match on both ends because constants travel by position.
     */
    public enum GUIType {
        MAIN_MENU,
        PARTY_VIEW,
        JOIN_PARTY,
        SETTINGS
    }

    public static final Type<RequestOpenGUIPacket> TYPE = PartyNetwork.type("request_open_gui");
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestOpenGUIPacket> STREAM_CODEC =
        StreamCodec.ofMember(RequestOpenGUIPacket::encode, RequestOpenGUIPacket::decode);

    private final GUIType guiType;

    public RequestOpenGUIPacket(GUIType guiType) {
        this.guiType = guiType;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(RequestOpenGUIPacket msg, FriendlyByteBuf buf) {
        buf.writeEnum(msg.guiType);
    }

    public static RequestOpenGUIPacket decode(FriendlyByteBuf buf) {
        return new RequestOpenGUIPacket(buf.readEnum(GUIType.class));
    }

    public static void handle(RequestOpenGUIPacket msg, IPayloadContext ctx) {
        // Only a ServerPlayer passes this check. That is the player who sent the request, and it
        // is the only one who receives the syncs below.
        if (ctx.player() instanceof ServerPlayer player) {
            PartyManager manager = PartyManager.getInstance();
            // Returns null when the player belongs to no party. In that case the party sync is
            // skipped but invites are still sent.
            Party party = manager.getPlayerParty(player.getUUID());

            // The party state goes out before the invite list.
            if (party != null) {
                // Sync party to client
                manager.syncPartyToPlayer(player, party);
            }

            // Sync pending invites to client
            manager.syncPendingInvitesToPlayer(player);
        }
    }
}
