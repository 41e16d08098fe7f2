/*
 * Walks through the HUD position editor. It drags the party panel and the self panel, changes
 * scale, opacity and row count with the plus and minus buttons, and toggles both panels. The
 * config changes only on Save and stays the same on Cancel.
 */
package com.pelnera.partysystem.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.pelnera.partysystem.HostTestSupport;
import com.pelnera.partysystem.config.PartyConfig;

import org.junit.jupiter.api.Test;

class HUDPositionScreenTest extends HostTestSupport {
    @Test
    void dragsBothPanelsWithinTheWindowAndSavesOnlyOnSave() {
        host.join("Alice");
        host.bindClient("Alice");
        host.command("Alice", "/party create");
        host.pressKey('P');
        host.clickText("Settings");
        host.clickText("HUD Position");

        host.drag(10, 110, 60, 100);
        host.render();
        assertNotNull(host.findText("Position: X=50, Y=93"));
        // This drag goes far past the window edge, and the saved position stays inside it: X is
        // 427 less 126 and Y is 240 less 124.
        host.drag(60, 100, 1000, 1000);
        host.clickText("+");
        host.clickText("-", 1);
        host.clickText("-", 2);
        host.clickText("HUD: ON");

        host.clickText("Self HUD");
        host.drag(100, 35, 120, 65);
        host.clickText("Self HUD: ON");
        host.clickText("Save");
        assertInstanceOf(PartySettingsScreen.class, host.client().screen);
        var config = PartyConfig.CLIENT;
        assertEquals(427 - 126, config.hudX.get());
        assertEquals(240 - 124, config.hudY.get());
        assertEquals(0.8, config.hudScale.get(), 1e-6);
        assertEquals(0.9, config.hudOpacity.get(), 1e-6);
        assertEquals(4, config.hudMaxPlayers.get());
        assertFalse(config.hudEnabled.get());
        assertEquals(112, config.selfHudX.get());
        assertEquals(37, config.selfHudY.get());
        assertFalse(config.selfHudEnabled.get());

        host.clickText("HUD Position");
        host.drag(305, 120, 205, 20);
        // Cancel discards the new drag, so hudX keeps the value saved before.
        host.clickText("Cancel");
        assertEquals(427 - 126, config.hudX.get());
    }
}
