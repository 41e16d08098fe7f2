/*
 * Empty server-to-client signal that the player's party is gone. It carries no fields, so encode
 * writes nothing and decode just builds a new instance. On arrival, handle wipes the client's
 * cached party state through ClientPartyData.clearPartyData.
 */
package com.pelnera.partysystem.network.packets;

import com.pelnera.partysystem.client.ClientPartyData;
import com.pelnera.partysystem.network.PartyNetwork;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PartyDisbandedPacket implements CustomPacketPayload {

    public static final Type<PartyDisbandedPacket> TYPE = PartyNetwork.type("party_disbanded");
    /**
     * ofMember expects an encoder taking the message first and the buffer second, which is why
     * encode and decode are static with these signatures.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PartyDisbandedPacket> STREAM_CODEC =
        StreamCodec.ofMember(PartyDisbandedPacket::encode, PartyDisbandedPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(PartyDisbandedPacket msg, FriendlyByteBuf buf) {
        // No data to encode
    }

    public static PartyDisbandedPacket decode(FriendlyByteBuf buf) {
        return new PartyDisbandedPacket();
    }

    /**
     * The context is unused, since the packet carries nothing but its own arrival.
     */
    public static void handle(PartyDisbandedPacket msg, IPayloadContext ctx) {
        ClientPartyData.clearPartyData();
    }
}
