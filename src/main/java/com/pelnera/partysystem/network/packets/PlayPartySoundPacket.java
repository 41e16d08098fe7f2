/*
 * Tells the client which party sound to play. The server builds the packet with one SoundType,
 * encode writes it as an enum, and decode reads it back. On arrival, handle passes it to
 * ClientSoundHandler.playSound.
 */
package com.pelnera.partysystem.network.packets;

import com.pelnera.partysystem.client.ClientSoundHandler;
import com.pelnera.partysystem.network.PartyNetwork;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PlayPartySoundPacket implements CustomPacketPayload {

    /**
     * Sent by position through writeEnum, so client and server need the same order. MEMBER_LEFT,
     * for example, travels as 3. Appending constants keeps existing positions; inserting or
     * reordering shifts every later one.
     */
    public enum SoundType {
        PARTY_CREATED,
        PARTY_DISBANDED,
        MEMBER_JOINED,
        MEMBER_LEFT,
        MEMBER_KICKED,
        INVITE_RECEIVED,
        PING_RECEIVED,
        SETTINGS_CHANGED,
        JOIN_REQUEST_RECEIVED,
        MEMBER_DISCONNECTED,
        MEMBER_RECONNECTED
    }

    public static final Type<PlayPartySoundPacket> TYPE = PartyNetwork.type("play_party_sound");
    public static final StreamCodec<RegistryFriendlyByteBuf, PlayPartySoundPacket> STREAM_CODEC =
        StreamCodec.ofMember(PlayPartySoundPacket::encode, PlayPartySoundPacket::decode);

    private final SoundType soundType;

    public PlayPartySoundPacket(SoundType soundType) {
        this.soundType = soundType;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(PlayPartySoundPacket msg, FriendlyByteBuf buf) {
        // readEnum maps the received position back to a constant, and a position with no matching
        // constant makes decoding fail.
        buf.writeEnum(msg.soundType);
    }

    public static PlayPartySoundPacket decode(FriendlyByteBuf buf) {
        return new PlayPartySoundPacket(buf.readEnum(SoundType.class));
    }

    public static void handle(PlayPartySoundPacket msg, IPayloadContext ctx) {
        // Play sound on client
        ClientSoundHandler.playSound(msg.soundType);
    }
}
