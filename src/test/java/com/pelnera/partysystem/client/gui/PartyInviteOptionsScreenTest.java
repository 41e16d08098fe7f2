/*
 * Tests the leader's invite options: the invite list and its search, Invite All with its warning,
 * rows ending above Back, and the join requests screen of a private party. Each test starts from
 * leaderAliceWith, which opens the party menu with P and clicks Invite.
 */
package com.pelnera.partysystem.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnera.partysystem.HostTestSupport;

import java.util.List;

import org.junit.jupiter.api.Test;

class PartyInviteOptionsScreenTest extends HostTestSupport {
    @Test
    void invitePlayerScreenInvitesOneFoundBySearchThenInvitesAll() {
        leaderAliceWith("Bob", "Carol", "Dave");
        assertNull(host.findText("Player Requests"), "requests are only offered to private parties");
        // Dave joins the party so the list can be checked for leaving members out.
        host.command("Alice", "/party invite Dave");
        host.command("Dave", "/party accept");
        host.clickText("Invite Players");
        assertInstanceOf(InvitePlayerScreen.class, host.client().screen);
        host.render();
        assertTrue(host.screenLines().containsAll(List.of("Bob", "Carol")));
        assertNull(host.findText("Alice"));
        assertNull(host.findText("Dave"), "party members are not offered");

        var search = host.findText("Search:");
        host.click(search.x() + 60, search.y());
        host.type("car");
        host.render();
        assertNull(host.findText("Bob"));
        // The search has narrowed the list to Carol, so the single Invite button invites her.
        host.clickText("Invite");
        assertTrue(messages("Carol").contains("[Party] Alice has invited you to their party!"));

        host.clickText("Invite All");
        host.pressKey(256);
        assertInstanceOf(InvitePlayerScreen.class, host.client().screen, "escape closes only the warning");
        host.render();
        assertNull(host.findText("Invite All Warning"));
        host.clickText("Invite All");
        host.render();
        assertNotNull(host.findText("Invite All Warning"));
        host.clickText("Confirm");
        assertTrue(messages("Bob").contains("[Party] Alice has invited you to their party!"));
        // Bob gets an invite and the summary counts one player; Carol already holds an invite and
        // Dave is a member.
        assertEquals("[Party] Invite All sent to 1 player.", lastMessage("Alice"));
    }

    @Test
    void inviteRowsEndAboveTheBackButton() {
        leaderAliceWith("Bob", "Carol", "Dave");
        host.clickText("Invite Players");
        host.render();
        var back = host.findText("Back");
        var lowestInvite = host.lastFrame().getDrawnTexts().stream().filter(t -> t.text().equals("Invite")).reduce((a, b) -> b).orElseThrow();
        // The top of the Back button, where the lowest row's Invite button would overlap it.
        host.click(lowestInvite.x(), back.y() - 6);
        // Landing on Back returns to the party view, so no Invite button reaches that far down.
        assertInstanceOf(PartyViewScreen.class, host.client().screen);
        assertEquals("[Party] You have created a party!", lastMessage("Alice"), "no invite is sent");
    }

    @Test
    void joinRequestsScreenAcceptsAndDeniesRequests() {
        leaderAliceWith("Bob", "Carol");
        host.command("Alice", "/party settings private on");
        // Bob asks to join, and the menu then offers Player Requests (1).
        host.command("Bob", "/party request Alice");
        host.render();
        host.clickText("Player Requests (1)");
        assertInstanceOf(JoinRequestsScreen.class, host.client().screen);
        host.render();
        // A request made just now reads Requested 0s ago.
        assertTrue(host.screenLines().containsAll(List.of("Bob", "Requested 0s ago")));
        host.clickText("Accept");
        assertEquals("[Party] Your request to join Alice's party was accepted!", lastMessage("Bob"));

        // With Bob's request accepted, Carol's is the only pending one, so Deny acts on hers.
        host.command("Carol", "/party request Alice");
        host.clickText("Deny");
        assertEquals("[Party] Your request to join Alice's party was denied.", lastMessage("Carol"));
        host.render();
        // Once both requests are handled, the list is empty.
        assertNotNull(host.findText("No pending join requests"));
    }

    private void leaderAliceWith(String... others) {
        // Hides the in-game GUI so text lookups see only the menu; stopHost turns the GUI back on.
        host.client().options.hideGui = true;
        host.join("Alice");
        for (String name : others) host.join(name);
        host.bindClient("Alice");
        host.command("Alice", "/party create");
        host.pressKey('P');
        host.clickText("Invite");
        host.render();
    }
}
