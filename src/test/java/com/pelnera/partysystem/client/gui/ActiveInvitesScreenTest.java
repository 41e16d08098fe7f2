/*
 * Opens Active Invites with two pending invites and checks the rows. Deny keeps the screen open
 * and tells the inviter, and Join closes the screen and puts Alice in that party.
 */
package com.pelnera.partysystem.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pelnera.partysystem.HostTestSupport;
import com.pelnera.partysystem.client.ClientPartyData;

import java.util.List;

import org.junit.jupiter.api.Test;

class ActiveInvitesScreenTest extends HostTestSupport {
    @Test
    void showsInvitesNewestFirstWithTimersAndDeniesOrAcceptsThem() throws InterruptedException {
        host.join("Alice");
        host.join("Bob");
        host.join("Carol");
        host.bindClient("Alice");
        host.command("Bob", "/party create");
        host.command("Bob", "/party invite Alice");
        // The short sleep gives Carol's invite a later creation time than Bob's, so the
        // newest-first order is fixed.
        Thread.sleep(5);
        host.command("Carol", "/party create");
        host.command("Carol", "/party invite Alice");

        host.pressKey('P');
        host.clickText("Active Invites (2)");
        host.render();
        assertEquals(List.of("Carol", "60s", "Join", "Deny", "Bob", "60s", "Join", "Deny"),
                host.screenLines().subList(2, 10));

        host.clickText("Deny");
        assertInstanceOf(ActiveInvitesScreen.class, host.client().screen);
        assertEquals("[Party] Alice has declined your invite.", lastMessage("Carol"));
        host.clickText("Join");
        assertNull(host.client().screen);
        assertEquals("Bob", ClientPartyData.getLeaderName());
    }
}
