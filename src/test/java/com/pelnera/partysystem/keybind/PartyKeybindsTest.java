/*
 * Tests the three client key mappings. P opens the main menu outside a party and the party view
 * inside one. X sends a ping to party members at the looked-at block, or shows a hint when there
 * is no party. H flips the HUD setting. Keys do nothing while a screen is open. A further test
 * checks that the English language file has an entry for every mapping's name and category.
 */
package com.pelnera.partysystem.keybind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnera.partysystem.HostTestSupport;
import com.pelnera.partysystem.client.ClientPingManager;
import com.pelnera.partysystem.client.gui.PartyMainScreen;
import com.pelnera.partysystem.client.gui.PartyViewScreen;
import com.pelnera.partysystem.config.PartyConfig;
import com.pelnera.partysystem.network.packets.PingLocationPacket;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;

class PartyKeybindsTest extends HostTestSupport {
    /**
     * This is the GLFW key code for Escape.
     */
    private static final int ESCAPE = 256;

    @Test
    void theLanguageFileNamesEveryRegisteredMappingAndItsCategory() throws IOException {
        String lang;
        // The language file is read as raw text, and each key is matched as a quoted string
        // instead of being parsed as JSON.
        try (InputStream in = getClass().getResourceAsStream("/assets/solspartysystem/lang/en_us.json")) {
            lang = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Exactly three mappings are registered.
        assertEquals(3, host.keyMappings().getMappings().size());
        for (KeyMapping mapping : host.keyMappings().getMappings()) {
            // The quotes make a key match only as a whole JSON string, so a longer key that merely
            // contains it does not count.
            assertTrue(lang.contains("\"" + mapping.getName() + "\""), mapping.getName());
            assertTrue(lang.contains("\"" + mapping.getCategory() + "\""), mapping.getCategory());
        }
    }

    @Test
    void pOpensTheMainMenuOutsideAPartyAndThePartyViewInOne() {
        host.join("Alice");
        host.bindClient("Alice");
        host.pressKey('P');
        Screen menu = host.client().screen;
        assertInstanceOf(PartyMainScreen.class, menu);
        host.pressKey('P');
        assertSame(menu, host.client().screen, "keys do nothing while a screen is open");

        // Escape closes the menu, so the next P press is handled again.
        host.pressKey(ESCAPE);
        host.command("Alice", "/party create");
        host.pressKey('P');
        assertInstanceOf(PartyViewScreen.class, host.client().screen);
    }

    @Test
    void xSendsAPingAtTheLookedAtBlockOrShowsAHint() throws InterruptedException {
        // A one-second cooldown is waited out by the one-second sleep before the second ping.
        PartyConfig.SERVER.pingCooldownSeconds.set(1);
        host.join("Alice");
        host.join("Bob");
        host.bindClient("Alice");
        host.pressKey('X');
        // §c§l are Minecraft's red and bold format codes that begin the hint.
        assertTrue(shown().startsWith("§c§lParty Required!"), shown());

        host.command("Alice", "/party create");
        host.command("Alice", "/party invite Bob");
        host.command("Bob", "/party accept");
        host.move("Alice", 3, 64, 5, null);
        // Pitch 90 looks straight down, so the ray hits the ground under Alice and the ping lands
        // at her x 3, y 64, z 5.
        host.look("Alice", 0, 90);
        host.pressKey('X');
        assertEquals(1, payloads("Bob", PingLocationPacket.class).size());
        ClientPingManager.PingEntry ping = ClientPingManager.getActivePings().get(0);
        assertEquals("Alice", ping.playerName);
        assertEquals(3.0, ping.x, 1e-6);
        assertEquals(64.0, ping.y, 1e-6);
        assertEquals(5.0, ping.z, 1e-6);

        Thread.sleep(1000);
        // Pitch 0 with yaw 0 looks level toward positive z, and the ray hits nothing, so its end
        // is 5 + 100 = 105.
        host.look("Alice", 0, 0);
        host.pressKey('X');
        ping = ClientPingManager.getActivePings().get(0);
        assertEquals(105.0, ping.z, 1e-6, "a ray that hits nothing ends 100 blocks out");
        // The cooldown has passed, so Bob receives a second ping.
        assertEquals(2, payloads("Bob", PingLocationPacket.class).size());
    }

    @Test
    void hTogglesTheHudConfig() {
        host.join("Alice");
        host.bindClient("Alice");
        host.pressKey('H');
        assertFalse(PartyConfig.CLIENT.hudEnabled.get());
        host.pressKey('H');
        assertTrue(PartyConfig.CLIENT.hudEnabled.get());
    }

    private String shown() {
        var messages = host.client().player.getShownMessages();
        // Returns the text of the latest shown chat message, or an empty string when none has been
        // shown.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getString();
    }
}
