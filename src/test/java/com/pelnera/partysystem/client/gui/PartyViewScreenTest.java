/*
 * Walks the party view screen in one long scenario as Alice, leader of Bob and Carol, checking the
 * lines drawn, the Invite and Settings buttons, search, kick, promotion and leaving. The HUDs are
 * switched off first so every text found on screen comes from the party view itself. Between steps
 * reopen brings the view back up with P, because each button either opens another screen or
 * changes the party.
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

class PartyViewScreenTest extends HostTestSupport {
    @Test
    void leaderSeesMembersSearchesKicksPromotesAndLeaves() {
        PartyConfig.CLIENT.hudEnabled.set(false);
        PartyConfig.CLIENT.selfHudEnabled.set(false);
        host.join("Alice");
        host.bindClient("Alice");
        party("Alice", "Bob", "Carol");
        host.player("Carol").experienceLevel = 7;
        // Carol is given level 7 and killed, and the host then runs 20 ticks before P is pressed,
        // so her row can show "[Dead]" and "Lv.7".
        host.die("Carol");
        host.tick(20);

        host.pressKey('P');
        host.render();
        // "3/10" counts Alice, Bob and Carol against a maximum of 10.
        assertTrue(host.screenLines().containsAll(List.of("Party Leader", "3/10 members", "Invite",
                "Bob", "[Online]", "Carol", "[Dead]", "Lv.7")), host.screenLines().toString());
        host.clickText("Invite");
        assertInstanceOf(PartyInviteOptionsScreen.class, host.client().screen);

        reopen();
        host.clickText("Settings");
        assertInstanceOf(PartySettingsScreen.class, host.client().screen);

        reopen();
        host.render();
        var search = host.findText("Search:");
        // The click lands 60 px right of the "Search:" label to focus the field; typing "car" then
        // hides Bob, so the only Kick button left belongs to Carol.
        host.click(search.x() + 60, search.y());
        host.type("car");
        host.render();
        assertNull(host.findText("Bob"));
        host.clickText("Kick");
        assertEquals("[Party] You have been kicked from the party.", lastMessage("Carol"));

        reopen();
        // With Carol gone Bob is the only other member, so the Leader button promotes him.
        host.clickText("Leader");
        assertEquals("Bob", ClientPartyData.getLeaderName());
        reopen();
        host.render();
        // Once Alice is no longer leader, the view draws neither Kick nor Invite.
        assertNull(host.findText("Kick"), "only the leader may kick");
        assertNull(host.findText("Invite"));

        host.clickText("Leave");
        // Leaving closes the screen entirely and clears the client's party state.
        assertNull(host.client().screen);
        assertFalse(ClientPartyData.isInParty());
    }

    private void reopen() {
        host.pressKey(256);
        host.pressKey('P');
    }
}
