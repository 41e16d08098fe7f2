/*
 * Answers a client's request for the list of existing parties. The request carries no data; when
 * the server receives it, handle walks every party PartyManager reports, flattens each into a
 * PartyListPacket.PartyListEntry with its member names, and sends the whole list back only to the
 * requesting player.
 */
package com.pelnera.partysystem.network.packets;

import com.pelnera.partysystem.network.PartyNetwork;
import com.pelnera.partysystem.party.Party;
import com.pelnera.partysystem.party.PartyManager;
import com.pelnera.partysystem.party.PartyMember;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class RequestPartyListPacket implements CustomPacketPayload {
    
    public static final Type<RequestPartyListPacket> TYPE = PartyNetwork.type("request_party_list");
    
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestPartyListPacket> STREAM_CODEC = 
        StreamCodec.ofMember(RequestPartyListPacket::encode, RequestPartyListPacket::decode);
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    
    public static void encode(RequestPartyListPacket msg, FriendlyByteBuf buf) {
        // No data needed
    }
    
    /**
     * Decode consumes nothing from the buffer and returns a fresh instance, matching the empty
     * encode.
     */
    public static RequestPartyListPacket decode(FriendlyByteBuf buf) {
        return new RequestPartyListPacket();
    }
    
    public static void handle(RequestPartyListPacket msg, IPayloadContext ctx) {
        // The list is built only when the sender is a ServerPlayer, so the packet is acted on only
        // on the server.
        if (ctx.player() instanceof ServerPlayer player) {
            PartyManager manager = PartyManager.getInstance();
            List<PartyListPacket.PartyListEntry> entries = new ArrayList<>();
            
            // Entries keep the iteration order of getAllParties; with no parties an empty list is
            // still sent, so the client always gets a reply.
            for (Party party : manager.getAllParties()) {
                // Only the member names are copied, so each entry holds plain strings rather than
                // PartyMember objects.
                List<String> memberNames = new ArrayList<>();
                for (PartyMember member : party.getMembers()) {
                    memberNames.add(member.getPlayerName());
                }
                
                entries.add(new PartyListPacket.PartyListEntry(
                    party.getPartyId(),
                    party.getLeaderName(),
                    party.isPrivate(),
                    party.getMemberCount(),
                    party.getMaxSize(),
                    memberNames
                ));
            }
            
            PartyNetwork.sendToPlayer(player, new PartyListPacket(entries));
        }
    }
}
