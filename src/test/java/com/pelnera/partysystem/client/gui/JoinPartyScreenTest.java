/*
 * Covers the Browse Parties screen: listing, refresh, scrolling, the All and Open filters, name
 * search, requesting a private party, rows ending above Back, joining a public party and refusing
 * a full one.
 */
package com.pelnera.partysystem.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnera.partysystem.HostTestSupport;
import com.pelnera.partysystem.client.ClientPartyData;
import com.pelnera.partysystem.config.PartyConfig;

import java.util.List;

import org.junit.jupiter.api.Test;

class JoinPartyScreenTest extends HostTestSupport {
    @Test
    void listsRefreshesFiltersRequestsAPrivatePartyAndJoinsAPublicOne() {
        host.join("Alice");
        host.join("Bob");
        host.join("Carol");
        host.join("Dave");
        host.bindClient("Alice");
        host.command("Bob", "/party create");
        browse();
        // Only Bob's public party exists at this point.
        assertEquals(List.of("[Public]"), tags());

        host.command("Carol", "/party create");
        host.command("Carol", "/party settings private on");
        host.command("Dave", "/party create");
        host.command("Dave", "/party settings private on");
        host.clickText("Refresh");
        assertEquals(1, tags().size(), "the one row that fits above Back");
        // Scrolled to the end, the shorter Open list is still shown from its top.
        host.client().screen.mouseScrolled(0, 0, 0, -1);
        host.clickText("Open");
        assertEquals(List.of("[Public]"), tags());
        // All lists every party again before the search narrows it.
        host.clickText("All");

        host.render();
        var search = host.findText("Search:");
        // The click 60 pixels right of the Search label focuses the box. Upper-case CAR still
        // leaves a single private row.
        host.click(search.x() + 60, search.y());
        host.type("CAR");
        assertEquals(List.of("[Private]"), tags());
        host.clickText("Request");
        // Request closes the menu and sends a join request to Carol, the private party's leader.
        assertNull(host.client().screen);
        assertTrue(messages("Carol").contains("[Party] Alice has requested to join your party!"));

        browse();
        host.render();
        var back = host.findText("Back");
        // The last Join or Request label drawn belongs to the lowest visible row.
        var lowestButton = host.lastFrame().getDrawnTexts().stream().filter(t -> t.text().matches("Join|Request")).reduce((a, b) -> b).orElseThrow();
        // The top of the Back button, where a lower row's button would overlap it.
        host.click(lowestButton.x(), back.y() - 5);
        // The click reaches Back and returns to the main menu, so no row button lies over Back.
        assertInstanceOf(PartyMainScreen.class, host.client().screen);

        host.clickText("Browse Parties");
        host.clickText("Open");
        host.clickText("Join");
        assertEquals("[Party] You have joined Bob's party!", lastMessage("Alice"));
        assertTrue(ClientPartyData.isInParty());
    }

    @Test
    void aFullPartyCannotBeJoined() {
        // With a limit of one, Bob alone fills his party.
        PartyConfig.SERVER.maxPartySize.set(1);
        host.join("Alice");
        host.join("Bob");
        host.bindClient("Alice");
        host.command("Bob", "/party create");
        browse();
        host.clickText("Full");
        // Full leaves the browse screen open and Alice outside any party.
        assertInstanceOf(JoinPartyScreen.class, host.client().screen);
        assertFalse(ClientPartyData.isInParty());
    }

    private void browse() {
        host.pressKey('P');
        host.clickText("Browse Parties");
    }

    /**
     * Renders a frame and keeps only the visibility tags, one for each listed party row.
     */
    private List<String> tags() {
        host.render();
        return host.screenLines().stream().filter(line -> line.matches("\\[(Public|Private)]")).toList();
    }
}
