/*
 * Carries a list of parties to the client, each held as a PartyListEntry. encode writes an int
 * count, then each entry's fields in a fixed order, and decode reads them back in exactly that
 * order. Any field added to one loop must be added at the same position in the other. On the
 * client, handle passes the decoded list to ClientPartyData.updatePartyList.
 */
package com.pelnera.partysystem.network.packets;

import com.pelnera.partysystem.client.ClientPartyData;
import com.pelnera.partysystem.network.PartyNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PartyListPacket implements CustomPacketPayload {

    public static final Type<PartyListPacket> TYPE = PartyNetwork.type("party_list");
    public static final StreamCodec<RegistryFriendlyByteBuf, PartyListPacket> STREAM_CODEC =
        StreamCodec.ofMember(PartyListPacket::encode, PartyListPacket::decode);

    /**
     * Kept as given, with no copy made at construction.
     */
    private final List<PartyListEntry> parties;

    public PartyListPacket(List<PartyListEntry> parties) {
        this.parties = parties;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(PartyListPacket msg, FriendlyByteBuf buf) {
        // Count prefix that decode loops over. For example, parties with 3 and 1 member names
        // write 2 here, then 3 and 1 as their own nested name counts.
        buf.writeInt(msg.parties.size());
        for (PartyListEntry party : msg.parties) {
            buf.writeUUID(party.partyId);
            // The 64 limit is applied on both ends. writeUtf throws for a longer string instead of
            // truncating, and readUtf(64) rejects one.
            buf.writeUtf(party.leaderName, 64);
            buf.writeBoolean(party.isPrivate);
            buf.writeInt(party.memberCount);
            buf.writeInt(party.maxSize);
            // Names are length-prefixed separately from memberCount, so the two values need not
            // agree.
            buf.writeInt(party.memberNames.size());
            for (String name : party.memberNames) {
                buf.writeUtf(name, 64);
            }
        }
    }

    public static PartyListPacket decode(FriendlyByteBuf buf) {
        int count = buf.readInt();
        // An incoming count of zero or less leaves this list empty.
        List<PartyListEntry> parties = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            UUID partyId = buf.readUUID();
            String leaderName = buf.readUtf(64);
            boolean isPrivate = buf.readBoolean();
            int memberCount = buf.readInt();
            int maxSize = buf.readInt();
            int nameCount = buf.readInt();
            List<String> memberNames = new ArrayList<>();
            for (int j = 0; j < nameCount; j++) {
                memberNames.add(buf.readUtf(64));
            }
            parties.add(new PartyListEntry(partyId, leaderName, isPrivate, memberCount, maxSize, memberNames));
        }
        return new PartyListPacket(parties);
    }

    /**
     * The decoded list is handed over as is, without copying.
     */
    public static void handle(PartyListPacket msg, IPayloadContext ctx) {
        ClientPartyData.updatePartyList(msg.parties);
    }

    /**
     * One row of the party list. All fields are final, but memberNames is stored by reference.
     */
    public static class PartyListEntry {
        public final UUID partyId;
        public final String leaderName;
        public final boolean isPrivate;
        public final int memberCount;
        public final int maxSize;
        public final List<String> memberNames;

        public PartyListEntry(UUID partyId, String leaderName, boolean isPrivate, int memberCount, int maxSize, List<String> memberNames) {
            this.partyId = partyId;
            this.leaderName = leaderName;
            this.isPrivate = isPrivate;
            this.memberCount = memberCount;
            this.maxSize = maxSize;
            this.memberNames = memberNames;
        }
    }
}
