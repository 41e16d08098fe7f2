/*
 * Drives the party settings screen through the test host, with the client bound to Alice while she
 * leads a party with Bob. Each test opens the screen with openSettingsAsAliceLeadingBob and then
 * flips switches with toggle. toggle renders a frame, finds the label and clicks the ON/OFF text
 * drawn beside it. Party switches are read back from ClientPartyData, personal preferences from
 * PartyConfig.CLIENT, and navigation from the client's current screen.
 */
package com.pelnera.partysystem.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnera.partysystem.HostTestSupport;
import com.pelnera.partysystem.client.ClientPartyData;
import com.pelnera.partysystem.config.PartyConfig;

import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.Test;

class PartySettingsScreenTest extends HostTestSupport {
    @Test
    void everyToggleTakesEffectAndTheButtonsNavigate() {
        openSettingsAsAliceLeadingBob();
        toggle("PvP Enabled");
        toggle("Private Party");
        toggle("Shared EXP");
        assertTrue(ClientPartyData.isPvpEnabled());
        assertTrue(ClientPartyData.isPrivate());
        // A fresh party has PvP off, privacy off and shared EXP on, as /party info reports in the
        // command tests, so one click each inverts all three.
        assertFalse(ClientPartyData.isSharedExpEnabled());

        toggle("Dark Mode");
        toggle("Hide Pings");
        toggle("Mute Ping Sound");
        assertTrue(PartyConfig.CLIENT.darkMode.get());
        assertTrue(PartyConfig.CLIENT.disablePings.get());
        assertTrue(PartyConfig.CLIENT.disablePingSound.get());

        // This switch changes only the viewing player's own marker flag, so Alice's becomes false
        // while Bob's stays true.
        toggle("Party Markers");
        assertFalse(ClientPartyData.getMember(host.player("Alice").getUUID()).markerVisible);
        assertTrue(ClientPartyData.getMember(host.player("Bob").getUUID()).markerVisible);

        host.clickText("HUD Position");
        assertInstanceOf(HUDPositionScreen.class, host.client().screen);
        host.clickText("Cancel");
        host.clickText("Back");
        assertInstanceOf(PartyViewScreen.class, host.client().screen);
    }

    @Test
    void partyTogglesIgnoreAMember() {
        openSettingsAsAliceLeadingBob();
        // After the promotion Alice is a plain member, and the settings screen is reached again
        // through the party view so it is built for that rank.
        host.command("Alice", "/party promote Bob");
        host.pressKey(256);
        host.pressKey('P');
        host.clickText("Settings");
        // The message count is taken just before the click so any chat reply caused by the toggle
        // would show up as a difference.
        int received = messages("Alice").size();
        toggle("PvP Enabled");
        assertFalse(ClientPartyData.isPvpEnabled());
        // A non-leader's party toggle leaves PvP off and produces no chat message at all.
        assertEquals(received, messages("Alice").size());
    }

    @Test
    void backButtonStaysOnAShortScreen() {
        // A GUI scale of 3 makes the scaled screen height small, which is the layout case this
        // test checks.
        host.client().getWindow().setGuiScale(3.0);
        openSettingsAsAliceLeadingBob();
        host.render();
        var back = host.findText("Back");
        // The Back text's y plus 8 px must still lie inside the scaled screen height, or the
        // button would be drawn off screen.
        assertTrue(back.y() + 8 <= host.client().screen.height, "Back drawn at y " + back.y());
        host.clickText("Back");
        assertInstanceOf(PartyViewScreen.class, host.client().screen);
    }

    private void openSettingsAsAliceLeadingBob() {
        host.join("Alice");
        host.bindClient("Alice");
        party("Alice", "Bob");
        host.pressKey('P');
        host.clickText("Settings");
    }

    /**
     * Finds the switch for a label by its drawn text, not by widget, so it depends on the switch
     * text sitting 4 px above the label's y and reading exactly ON or OFF.
     */
    private void toggle(String label) {
        host.render();
        int y = host.findText(label).y();
        for (GuiGraphics.DrawnText text : host.lastFrame().getDrawnTexts()) {
            if (text.y() == y - 4 && text.text().matches("ON|OFF")) {
                // The click lands 4 px right of the switch text's left edge, on the label's own
                // row.
                host.click(text.x() + 4, y);
                return;
            }
        }
        // Fails the test when no ON/OFF text is found at that height, instead of silently clicking
        // nothing.
        throw new AssertionError("no switch beside " + label);
    }
}
