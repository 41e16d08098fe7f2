/*
 * Binds Alice's client to a host to check which client party state survives. Logging out empties
 * the party, invites and pings. Stats for an unknown id change nothing, and leaving a party keeps
 * the party list.
 */
package com.pelnera.partysystem.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnera.partysystem.HostTestSupport;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class ClientPartyDataTest extends HostTestSupport {
    @Test
    void loggingOutClearsThePartyPingsAndInvites() {
        host.join("Alice");
        host.join("Bob");
        host.join("Carol");
        host.bindClient("Alice");
        host.command("Carol", "/party create");
        // Carol's invite reaches Alice before Alice founds her own party, so the client holds one
        // pending invite for logout to clear.
        host.command("Carol", "/party invite Alice");
        host.command("Alice", "/party create");
        host.command("Alice", "/party invite Bob");
        host.command("Bob", "/party accept");
        // Bob pings as a member of Alice's party, which gives the client one active ping.
        host.command("Bob", "/party ping");
        assertEquals(1, ClientInviteManager.getInvites().size());
        assertEquals(1, ClientPingManager.getActivePings().size());

        host.logoutClient();
        assertFalse(ClientPartyData.isInParty());
        assertTrue(ClientPartyData.getMembers().isEmpty());
        assertTrue(ClientInviteManager.getInvites().isEmpty());
        assertTrue(ClientPingManager.getActivePings().isEmpty());
    }

    @Test
    void statsForAnUnknownIdChangeNothingAndLeavingKeepsThePartyList() {
        host.join("Alice");
        host.join("Bob");
        host.bindClient("Alice");
        host.command("Bob", "/party create");
        host.pressKey('P');
        host.clickText("Browse Parties");
        host.pressKey(256);
        host.command("Bob", "/party invite Alice");
        host.command("Alice", "/party accept");

        // The random id matches no member, so both members keep health 20 instead of taking the 1
        // passed here.
        ClientPartyData.updateMemberStats(UUID.randomUUID(), 1f, 20f, 3, 9, 0.5f, 0, 1, 2, 3, "minecraft:the_nether");
        assertEquals(List.of(20f, 20f), ClientPartyData.getMembers().stream().map(m -> m.health).toList());

        host.command("Alice", "/party leave");
        assertFalse(ClientPartyData.isInParty());
        // The party list loaded by opening Browse Parties earlier is still held after leaving.
        assertEquals("Bob", ClientPartyData.getPartyList().get(0).leaderName);
    }
}
