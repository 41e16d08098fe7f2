/*
 * Tests ping drawing, first end to end and then through the projection helper alone. In the first
 * test Bob pings from near Alice, and the label "Bob" plus the distance "21m" is located on
 * screen, then looked for again after Alice turns away and after pings are disabled. The second
 * test calls projectWorldPoint with an identity view matrix and a 70° perspective at 427x240, so
 * screen positions can be worked out by hand.
 */
package com.pelnera.partysystem.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnera.partysystem.HostTestSupport;
import com.pelnera.partysystem.config.PartyConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class PingRendererTest extends HostTestSupport {
    @Test
    void aPingShowsAtItsScreenPositionAtTheEdgeWhenBehindAndNotWhenPingsAreOff() {
        host.join("Alice");
        host.bindClient("Alice");
        party("Alice", "Bob");
        host.move("Bob", 5, 64, 20, null);
        host.look("Bob", 0, 90);
        host.command("Bob", "/party ping");

        GuiGraphics.DrawnText distance = renderedDistance();
        // The label is drawn as "Bob  " followed by "21m" and centred as one string. The distance
        // text therefore starts at centre + (width("Bob  ") − width("21m")) / 2, and subtracting
        // that half difference recovers the centre.
        int labelCentre = distance.x() - (host.client().font.width("Bob  ") - host.client().font.width("21m")) / 2;
        // 167.5 lies left of the screen centre, 427 / 2 = 213.5.
        assertEquals(167.5, labelCentre, 2.0, "east of a player facing south lies to the left");
        assertTrue(distance.y() > 120, "below eye level");

        host.look("Alice", 180, 0);
        distance = renderedDistance();
        // With the ping behind her it is pinned to the right edge: 427 − 40 = 387 must equal the
        // text x plus 18 + 18, so the text starts at x = 351.
        assertEquals(427 - 40, distance.x() + 18 + 18, "an arrow on the right margin, its text 18 px further in");

        PartyConfig.CLIENT.disablePings.set(true);
        // With pings disabled nothing is drawn, so the distance text cannot be found.
        assertNull(renderedDistance());
    }

    @Test
    void projectWorldPointPutsAPointAheadAtTheCentreAndFlagsOneBehind() {
        // The camera sits at (5, 70, 5) and the view matrix is the identity, so a point's offset
        // from the camera goes straight into the projection.
        host.client().gameRenderer.getMainCamera().setPosition(new Vec3(5, 70, 5));
        Matrix4f view = new Matrix4f();
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70), 427 / 240f, 0.05f, 1000f);
        PingRenderer.ProjectionResult ahead = PingRenderer.projectWorldPoint(new Vec3(5, 70, -5), view, projection);
        // (5, 70, −5) is 10 blocks along −Z from the camera, straight ahead, so it lands at the
        // screen centre (427 / 2, 240 / 2) at a distance of 10.
        assertEquals(213.5f, ahead.screenX(), 1e-3);
        assertEquals(120f, ahead.screenY(), 1e-3);
        assertEquals(10.0, ahead.distance(), 1e-6);
        assertTrue(ahead.isOnScreen(427, 240));

        PingRenderer.ProjectionResult behind = PingRenderer.projectWorldPoint(new Vec3(5, 70, 15), view, projection);
        // (5, 70, 15) is 10 blocks along +Z, behind the camera, so its clip w is not positive and
        // it counts as off screen.
        assertTrue(behind.clipW() <= 0);
        assertFalse(behind.isOnScreen(427, 240));
    }

    private GuiGraphics.DrawnText renderedDistance() {
        host.render();
        return host.findText("21m");
    }
}
