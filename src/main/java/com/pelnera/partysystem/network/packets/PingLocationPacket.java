/*
 * Carries one player's ping from the server to a client as a name of up to 64 characters, a world
 * position in three doubles and a color int. The codec pairs encode and decode, which must write
 * and read the fields in the same order, so any field added or moved has to change both. On
 * arrival, handle passes the values unchanged to ClientPingManager.addPing.
 */
package com.pelnera.partysystem.network.packets;

import com.pelnera.partysystem.client.ClientPingManager;
import com.pelnera.partysystem.network.PartyNetwork;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → Client: a player's ping at a location, shown with the given color.
 */
public class PingLocationPacket implements CustomPacketPayload {

    public static final Type<PingLocationPacket> TYPE = PartyNetwork.type("ping_location");

    public static final StreamCodec<RegistryFriendlyByteBuf, PingLocationPacket> STREAM_CODEC =
            StreamCodec.ofMember(PingLocationPacket::encode, PingLocationPacket::decode);

    private final String playerName;
    private final double x, y, z;
    private final int color;

    public PingLocationPacket(String playerName, double x, double y, double z, int color) {
        this.playerName = playerName;
        this.x = x;
        this.y = y;
        this.z = z;
        this.color = color;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(PingLocationPacket msg, FriendlyByteBuf buf) {
        // The 64 passed here must match the limit in decode's readUtf, since both sides check the
        // string length against it.
        buf.writeUtf(msg.playerName, 64);
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
        buf.writeInt(msg.color);
    }

    public static PingLocationPacket decode(FriendlyByteBuf buf) {
        // Java evaluates these arguments left to right, so the reads follow encode's order: name,
        // then x, y, z, then color.
        return new PingLocationPacket(
                buf.readUtf(64),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readInt()
        );
    }

    public static void handle(PingLocationPacket msg, IPayloadContext ctx) {
        ClientPingManager.addPing(msg.playerName, msg.x, msg.y, msg.z, msg.color);
    }
}
