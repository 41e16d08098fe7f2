/*
 * Checks the floating name markers drawn over party members. While the client is bound to Carol,
 * she sends a packet turning her marker off. The client is then bound to Alice, and her /party
 * command resyncs the party data. The HUDs are off, so any "Bob" or "Carol" text on screen is a
 * marker. Bob, who is online, in the same dimension and has his marker on, is marked; Carol is
 * not, and Bob loses his marker once he is in the Nether.
 */
package com.pelnera.partysystem.client.render;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnera.partysystem.HostTestSupport;
import com.pelnera.partysystem.config.PartyConfig;
import com.pelnera.partysystem.network.PartyNetwork;
import com.pelnera.partysystem.network.packets.ToggleMarkerVisibilityPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class PartyMarkerRendererTest extends HostTestSupport {
    @Test
    void marksOnlineMembersInTheSameDimensionWhoseMarkersAreOn() {
        PartyConfig.CLIENT.hudEnabled.set(false);
        PartyConfig.CLIENT.selfHudEnabled.set(false);
        party("Alice", "Bob", "Carol");
        host.bindClient("Carol");
        PartyNetwork.sendToServer(new ToggleMarkerVisibilityPacket(false));
        host.bindClient("Alice");
        // The bare /party command sends Alice a fresh party sync, which carries Carol's marker
        // setting to her client.
        host.command("Alice", "/party");
        host.move("Bob", 0, 64, 10, null);
        host.move("Carol", 2, 64, 10, null);
        host.tick(20);

        host.render();
        GuiGraphics.DrawnText bob = host.findText("Bob");
        assertNotNull(bob);
        // On the 240 px high test screen, a y below 120 puts the name in the upper half, above the
        // member.
        assertTrue(bob.y() < 120, "the marker floats above Bob's head");
        assertNull(host.findText("Carol"));

        host.move("Bob", 0, 64, 10, Level.NETHER);
        host.render();
        assertNull(host.findText("Bob"));
    }
}
