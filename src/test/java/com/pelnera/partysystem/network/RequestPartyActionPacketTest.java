/*
 * Drives every RequestPartyActionPacket action from a named sender and checks the result in the
 * party manager and in chat. It also covers when Invite All is permitted, that requests lacking
 * the target name or party id they need are dropped with no message, and the 64-character limit on
 * names in packet encoding and decoding. Each test creates its players first so that sends
 * resolve.
 */
package com.pelnera.partysystem.network;

import static com.pelnera.partysystem.network.packets.RequestPartyActionPacket.ActionType.*;
import static org.junit.jupiter.api.Assertions.*;

import com.pelnera.partysystem.PartyEventsTestBase;
import com.pelnera.partysystem.config.PartyConfig;
import com.pelnera.partysystem.network.packets.PartyListPacket;
import com.pelnera.partysystem.network.packets.RequestPartyActionPacket;
import com.pelnera.partysystem.party.Party;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;

import org.junit.jupiter.api.Test;

class RequestPartyActionPacketTest extends PartyEventsTestBase {
    /**
     * This helper is for actions that name their target player.
     */
    private void send(String sender, RequestPartyActionPacket.ActionType action, String name) {
        send(sender, new RequestPartyActionPacket(action, name));
    }

    @Test
    void everyActionReachesThePartyManager() {
        List.of("Alice", "Bob", "Carl", "Dave").forEach(this::p);
        send("Alice", new RequestPartyActionPacket(CREATE_PARTY));
        Party party = MANAGER.getPlayerParty(id("Alice"));
        assertEquals("[Party] You have created a party!", lastMessage("Alice"));

        send("Alice", INVITE_PLAYER, "Bob");
        send("Bob", new RequestPartyActionPacket(ACCEPT_INVITE));
        assertTrue(party.isMember(id("Bob")));

        send("Alice", INVITE_PLAYER, "Carl");
        // Denying names the player whose invite is being declined.
        send("Carl", DENY_INVITE, "Alice");
        assertEquals("[Party] Carl has declined your invite.", lastMessage("Alice"));

        send("Alice", TRANSFER_LEADERSHIP, "Bob");
        assertTrue(party.isLeader(id("Bob")));
        // After the transfer Bob leads, so he can kick Alice.
        send("Bob", KICK_PLAYER, "Alice");
        assertFalse(party.isMember(id("Alice")));

        send("Carl", new RequestPartyActionPacket(JOIN_PUBLIC_PARTY, party.getPartyId()));
        assertTrue(party.isMember(id("Carl")));

        // Alice, now outside the party, and Dave both ask to join. Bob, the leader, then accepts
        // and denies them by name.
        send("Alice", new RequestPartyActionPacket(REQUEST_JOIN_PRIVATE, party.getPartyId()));
        send("Dave", new RequestPartyActionPacket(REQUEST_JOIN_PRIVATE, party.getPartyId()));
        send("Bob", ACCEPT_JOIN_REQUEST, "Alice");
        send("Bob", DENY_JOIN_REQUEST, "Dave");
        assertTrue(party.isMember(id("Alice")));
        assertFalse(party.hasJoinRequest(id("Dave")));
        assertEquals("[Party] Your request to join Bob's party was denied.", lastMessage("Dave"));

        send("Carl", new RequestPartyActionPacket(LEAVE_PARTY));
        assertFalse(party.isMember(id("Carl")));
        // Bob and Alice remain once Carl leaves, which makes 2.
        assertEquals(2, party.getMemberCount());
    }

    @Test
    void inviteAllIsForOperatorsUnlessTheFeatureIsOn() {
        List.of("Alice", "Bob", "Carl", "Dave").forEach(this::p);
        // With the feature off, only operators may use Invite All.
        PartyConfig.SERVER.inviteAllFeatureEnabled.set(false);
        send("Alice", new RequestPartyActionPacket(CREATE_PARTY));
        send("Alice", new RequestPartyActionPacket(INVITE_ALL));
        assertEquals("[Party] Invite All is restricted to Server Admins on this server.", lastMessage("Alice"));
        // The refused request reaches no one, so Bob gets no message.
        assertTrue(messages("Bob").isEmpty());

        host.op("Alice");
        send("Alice", new RequestPartyActionPacket(INVITE_ALL));
        // After Alice is made an operator, her Invite All reaches the three other players.
        assertEquals("[Party] Invite All sent to 3 players.", lastMessage("Alice"));

        PartyConfig.SERVER.inviteAllFeatureEnabled.set(true);
        send("Bob", new RequestPartyActionPacket(CREATE_PARTY));
        send("Bob", new RequestPartyActionPacket(INVITE_ALL));
        // Bob's Invite All reaches 2 of the 3 other players.
        assertEquals("[Party] Invite All sent to 2 players.", lastMessage("Bob"));
        // Index 2 is the third message Dave received, and it is Bob's invite.
        assertEquals("[Party] Bob has invited you to their party!", messages("Dave").get(2));
    }

    @Test
    void requestsMissingTheirTargetAreDropped() {
        List.of("Alice", "Bob").forEach(this::p);
        send("Alice", new RequestPartyActionPacket(CREATE_PARTY));
        // Alice's messages are counted first, so the check below shows that the dropped requests
        // added none.
        int told = messages("Alice").size();
        // An unknown name is dropped with no message as well.
        send("Alice", INVITE_PLAYER, "Nobody");
        send("Alice", new RequestPartyActionPacket(KICK_PLAYER));
        send("Alice", new RequestPartyActionPacket(ACCEPT_JOIN_REQUEST));
        send("Bob", new RequestPartyActionPacket(JOIN_PUBLIC_PARTY));
        send("Bob", new RequestPartyActionPacket(REQUEST_JOIN_PRIVATE));
        assertEquals(told, messages("Alice").size());
        assertTrue(messages("Bob").isEmpty());
        // None of the dropped requests changed the party, which still holds only Alice.
        assertEquals(1, MANAGER.getPlayerParty(id("Alice")).getMemberCount());
    }

    @Test
    void namesLongerThanSixtyFourCharactersAreRefused() {
        // 64 characters is the longest name allowed.
        String longest = "n".repeat(64);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        RequestPartyActionPacket.STREAM_CODEC.encode(buf, new RequestPartyActionPacket(KICK_PLAYER, longest, UUID.randomUUID()));
        RequestPartyActionPacket.STREAM_CODEC.decode(buf);
        // Encoding and decoding a name at the limit consume the buffer exactly, so the two sides
        // agree on the layout.
        assertEquals(0, buf.readableBytes());

        assertThrows(IllegalArgumentException.class, () -> RequestPartyActionPacket.STREAM_CODEC
                .encode(new RegistryFriendlyByteBuf(), new RequestPartyActionPacket(KICK_PLAYER, longest + "n")));
        RegistryFriendlyByteBuf forged = new RegistryFriendlyByteBuf();
        // This buffer is written by hand, with the name under a 100-character limit so that 65
        // characters are accepted on write. The decoder still refuses it with
        // IllegalStateException.
        forged.writeEnum(KICK_PLAYER).writeUtf(longest + "n", 100).writeBoolean(false);
        assertThrows(IllegalStateException.class, () -> RequestPartyActionPacket.STREAM_CODEC.decode(forged));

        PartyListPacket list = new PartyListPacket(List.of(new PartyListPacket.PartyListEntry(
                UUID.randomUUID(), "Alice", false, 1, 10, List.of(longest + "n"))));
        // Member names in a party list packet fall under the same limit when encoded.
        assertThrows(IllegalArgumentException.class, () -> PartyListPacket.STREAM_CODEC.encode(new RegistryFriendlyByteBuf(), list));
    }
}
