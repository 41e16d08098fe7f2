/*
 * Carries a pinged position from a client to the server as three doubles, with no sender name in
 * the payload. On the server, handle takes the sender from the packet context and passes it with
 * the position to the PartyManager singleton's sendPing.
 */
package com.pelnera.partysystem.network.packets;

import com.pelnera.partysystem.network.PartyNetwork;
import com.pelnera.partysystem.party.PartyManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → Server: the sending player pings a location.
 */
public class SendPingPacket implements CustomPacketPayload {

    public static final Type<SendPingPacket> TYPE = PartyNetwork.type("send_ping");

    public static final StreamCodec<RegistryFriendlyByteBuf, SendPingPacket> STREAM_CODEC =
            StreamCodec.ofMember(SendPingPacket::encode, SendPingPacket::decode);

    /**
     * The sender is not stored here because handle reads it from ctx.player(), so a client cannot
     * name another player as the sender.
     */
    private final double x, y, z;

    public SendPingPacket(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(SendPingPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
    }

    public static SendPingPacket decode(FriendlyByteBuf buf) {
        // The three reads run left to right and so fill x, y and z in the order encode wrote them.
        return new SendPingPacket(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public static void handle(SendPingPacket msg, IPayloadContext ctx) {
        // The pattern match skips the call when the context player is not a ServerPlayer.
        if (ctx.player() instanceof ServerPlayer player) {
            PartyManager.getInstance().sendPing(player, msg.x, msg.y, msg.z);
        }
    }
}
