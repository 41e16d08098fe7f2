/*
 * Checks the party HUD as Alice's client sees it, in a party with Bob, Carol and Dave.
 * aliceLeadingBobAndCarol sets up that party, and the tests read the drawn text lines after one
 * render.
 */
package com.pelnera.partysystem.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnera.partysystem.HostTestSupport;
import com.pelnera.partysystem.config.PartyConfig;

import java.util.List;

import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class PartyHUDRendererTest extends HostTestSupport {
    @Test
    void showsOwnPanelAndMemberRowsWithStatusLevelAndDimension() {
        aliceLeadingBobAndCarol();
        host.player("Bob").experienceLevel = 12;
        // Bob is given level 12 and killed, so his row shows "[Dead]", "Lv.12" and "0/20".
        host.die("Bob");
        // Moving Carol into the Nether makes her row show her dimension by name.
        host.move("Carol", 0, 70, 0, Level.NETHER);
        host.tick(20);
        host.render();
        List<String> lines = host.screenLines();
        assertTrue(lines.containsAll(List.of("Alice", "[You]", "Bob", "[Dead]", "Lv.12", "0/20",
                "Carol", "Dim: The Nether")), lines.toString());
    }

    @Test
    void theRowLimitCountsOnlyOtherMembers() {
        aliceLeadingBobAndCarol();
        // With a limit of 2 and three other members, Alice's own "[You]" panel still shows, and
        // exactly two of Bob, Carol and Dave get rows.
        PartyConfig.CLIENT.hudMaxPlayers.set(2);
        host.render();
        List<String> lines = host.screenLines();
        assertTrue(lines.contains("[You]"));
        assertEquals(2, lines.stream().filter(line -> line.matches("Bob|Carol|Dave")).count(), lines.toString());
    }

    private void aliceLeadingBobAndCarol() {
        host.join("Alice");
        host.bindClient("Alice");
        party("Alice", "Bob", "Carol", "Dave");
    }
}
