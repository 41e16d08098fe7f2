/*
 * Sends client-to-server packets through the test host and checks the effect on server parties and
 * on the client-side stores. Those stores are the party list, invites, party data, pings and
 * marker visibility. The client stores are single shared state, so each check reads whatever the
 * most recent packet put there. send and payloads come from the test base.
 */
package com.pelnera.partysystem.network;

import static org.junit.jupiter.api.Assertions.*;

import com.pelnera.partysystem.PartyEventsTestBase;
import com.pelnera.partysystem.client.ClientInviteManager;
import com.pelnera.partysystem.client.ClientPartyData;
import com.pelnera.partysystem.client.ClientPingManager;
import com.pelnera.partysystem.network.packets.PartyListPacket;
import com.pelnera.partysystem.network.packets.PingLocationPacket;
import com.pelnera.partysystem.network.packets.RequestOpenGUIPacket;
import com.pelnera.partysystem.network.packets.RequestPartyListPacket;
import com.pelnera.partysystem.network.packets.SendPingPacket;
import com.pelnera.partysystem.network.packets.SyncPartyDataPacket;
import com.pelnera.partysystem.network.packets.ToggleMarkerVisibilityPacket;
import com.pelnera.partysystem.network.packets.UpdatePartySettingsPacket;
import com.pelnera.partysystem.party.Party;

import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

class PartyPayloadsTest extends PartyEventsTestBase {
    @Test
    void partyListGoesToTheRequesterOnly() {
        party("Alice", "Bob");
        host.command("Alice", "/party settings private on");
        party("Carl");
        // Dave is in no party, yet his request lists both parties, the private one included.
        send("Dave", new RequestPartyListPacket());

        List<PartyListPacket.PartyListEntry> list = ClientPartyData.getPartyList();
        // Sorting by leader name puts Alice's party at index 0 and Carl's at index 1.
        list.sort(Comparator.comparing(entry -> entry.leaderName));
        assertEquals(2, list.size());
        assertEquals(MANAGER.getPlayerParty(id("Alice")).getPartyId(), list.get(0).partyId);
        assertTrue(list.get(0).isPrivate);
        assertEquals(2, list.get(0).memberCount);
        assertEquals(10, list.get(0).maxSize);
        // Member names are sorted before comparing, so their order in the packet does not matter.
        assertEquals(List.of("Alice", "Bob"), list.get(0).memberNames.stream().sorted().toList());
        assertFalse(list.get(1).isPrivate);
        assertEquals(List.of("Carl"), list.get(1).memberNames);
        // The list goes only to the requester, so Alice receives none.
        assertTrue(payloads("Alice", PartyListPacket.class).isEmpty());
    }

    @Test
    void openingTheMenuSyncsPartyAndInvites() {
        party("Alice");
        p("Bob");
        host.command("Alice", "/party invite Bob");
        send("Bob", new RequestOpenGUIPacket(RequestOpenGUIPacket.GUIType.MAIN_MENU));
        // Opening the main menu syncs Bob's pending invites and shows him as not in a party.
        assertEquals("Alice", ClientInviteManager.getInvites().get(0).getInviterName());
        assertFalse(ClientPartyData.isInParty());

        send("Alice", new RequestOpenGUIPacket(RequestOpenGUIPacket.GUIType.PARTY_VIEW));
        // Opening the party view syncs Alice's party data, which now fills the shared client
        // store.
        assertEquals(id("Alice"), ClientPartyData.getLeaderId());
    }

    @Test
    void pingReachesEveryMember() {
        party("Alice", "Bob");
        send("Bob", new SendPingPacket(3.5, 64.0, -4.0));
        assertEquals(1, payloads("Alice", PingLocationPacket.class).size());
        // The ping carries the sender's name, the given coordinates and the sender's assigned
        // color.
        ClientPingManager.PingEntry ping = ClientPingManager.getActivePings().get(0);
        assertEquals("Bob", ping.playerName);
        assertEquals(3.5, ping.x);
        assertEquals(-4.0, ping.z);
        assertEquals(member("Bob").getAssignedColor(), ping.color);
    }

    @Test
    void settingsLeftUnsetStayAsTheyWere() {
        Party party = party("Alice", "Bob");
        // A null field leaves that setting unchanged. The first packet sets PvP and shared
        // experience, the second sets private, and all three end up true.
        send("Alice", new UpdatePartySettingsPacket(true, null, true));
        send("Alice", new UpdatePartySettingsPacket(null, true, null));
        assertEquals(List.of(true, true, true), List.of(party.isPvpEnabled(), party.isPrivate(), party.isSharedExpEnabled()));
        assertEquals("[Party] Party settings updated!", lastMessage("Alice"));
        assertTrue(ClientPartyData.isPrivate());
    }

    @Test
    void markerVisibilityIsSyncedToTheParty() {
        party("Alice", "Bob");
        // SyncPartyDataPacket payloads are counted first, so exactly one more is expected after
        // the toggle.
        int synced = payloads("Alice", SyncPartyDataPacket.class).size();
        send("Bob", new ToggleMarkerVisibilityPacket(false));
        assertFalse(member("Bob").isMarkerVisible());
        assertFalse(ClientPartyData.getMember(id("Bob")).markerVisible);
        assertEquals(synced + 1, payloads("Alice", SyncPartyDataPacket.class).size());

        // Carl is in no party, and his toggle sends him no message.
        send("Carl", new ToggleMarkerVisibilityPacket(false));
        assertTrue(messages("Carl").isEmpty());
    }
}
