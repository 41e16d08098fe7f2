/*
 * Steps through the main party menu. Browse Parties brings the party list from the server, Active
 * Invites shows the invite count, Close shuts the menu, and Create Party makes a party led by
 * Alice.
 */
package com.pelnera.partysystem.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnera.partysystem.HostTestSupport;
import com.pelnera.partysystem.client.ClientPartyData;
import com.pelnera.partysystem.network.packets.PartyListPacket;

import org.junit.jupiter.api.Test;

class PartyMainScreenTest extends HostTestSupport {
    @Test
    void buttonsCreateBrowseShowInvitesAndClose() {
        host.join("Alice");
        host.join("Bob");
        host.bindClient("Alice");
        host.command("Bob", "/party create");
        host.command("Bob", "/party invite Alice");

        host.pressKey('P');
        host.clickText("Browse Parties");
        assertInstanceOf(JoinPartyScreen.class, host.client().screen);
        // Opening Browse Parties made the server send Alice a PartyListPacket, which filled the
        // client's list with Bob's party.
        assertFalse(payloads("Alice", PartyListPacket.class).isEmpty());
        assertEquals("Bob", ClientPartyData.getPartyList().get(0).leaderName);

        host.clickText("Back");
        host.clickText("Active Invites (1)");
        assertInstanceOf(ActiveInvitesScreen.class, host.client().screen);

        host.clickText("Back");
        host.pressKey('P');
        host.clickText("Close");
        assertNull(host.client().screen);

        host.pressKey('P');
        host.clickText("Create Party");
        // Create Party closes the menu; the server then confirms, and the client records Alice as
        // leader.
        assertNull(host.client().screen);
        assertEquals("[Party] You have created a party!", lastMessage("Alice"));
        assertTrue(ClientPartyData.isLeader(host.player("Alice").getUUID()));
    }
}
