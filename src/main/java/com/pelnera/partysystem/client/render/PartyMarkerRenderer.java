package com.pelnera.partysystem.client.render;

import com.pelnera.partysystem.client.ClientPartyData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws a marker in each other member's color, with the member's name, above party members the
 * client can see. Positions are projected in the world pass and drawn in the GUI pass.
 */
public class PartyMarkerRenderer {

    private record ScreenMarker(float screenX, float screenY, double distance, int color, String playerName) {
    }

    /**
     * Shared between the two passes; projectPartyMarkers must run before
     * renderPartyMarkersOnScreen each frame.
     */
    private static final List<ScreenMarker> screenMarkers = new ArrayList<>();

    /** Height of the marker above the member's feet, in blocks. */
    private static final double MARKER_HEIGHT = 2.5;
    private static final int MARKER_HALF_SIZE = 3;

    /**
     * Projects a marker for every other member who is online, has the marker on and is in the
     * client's dimension. A member whose player is loaded in the client level is followed smoothly
     * with partialTick; otherwise the last synced position is used.
     */
    public static void projectPartyMarkers(Matrix4f modelViewMatrix, Matrix4f projectionMatrix, float partialTick) {
        screenMarkers.clear();

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || !ClientPartyData.isInParty()) {
            return;
        }

        String dimension = mc.level.dimension().location().toString();
        float screenWidth = mc.getWindow().getGuiScaledWidth();
        float screenHeight = mc.getWindow().getGuiScaledHeight();

        for (ClientPartyData.ClientMember member : ClientPartyData.getMembers()) {
            if (member.playerId.equals(mc.player.getUUID()) || !member.isOnline || !member.markerVisible
                    || !dimension.equals(member.dimensionId)) {
                continue;
            }

            Player player = mc.level.getPlayerByUUID(member.playerId);
            Vec3 feet = player != null
                    ? player.getPosition(partialTick)
                    : new Vec3(member.posX, member.posY, member.posZ);

            PingRenderer.ProjectionResult projection = PingRenderer.projectWorldPoint(
                    feet.add(0.0, MARKER_HEIGHT, 0.0), modelViewMatrix, projectionMatrix);
            // Members behind the camera or outside the window get no marker.
            if (!projection.isOnScreen(screenWidth, screenHeight)) {
                continue;
            }

            screenMarkers.add(new ScreenMarker(projection.screenX(), projection.screenY(),
                    projection.distance(), member.color, member.playerName));
        }

        // Farthest first, so nearer markers are drawn on top.
        screenMarkers.sort((a, b) -> Double.compare(b.distance, a.distance));
    }

    /**
     * Draws the markers projected this frame: a square in the member's color with the name above.
     */
    public static void renderPartyMarkersOnScreen(GuiGraphics guiGraphics) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || screenMarkers.isEmpty()) {
            return;
        }

        Font font = mc.font;
        for (ScreenMarker marker : screenMarkers) {
            int x = (int) marker.screenX;
            int y = (int) marker.screenY;
            int color = 0xFF000000 | (marker.color & 0x00FFFFFF);

            guiGraphics.fill(x - MARKER_HALF_SIZE - 1, y - MARKER_HALF_SIZE - 1,
                    x + MARKER_HALF_SIZE + 1, y + MARKER_HALF_SIZE + 1, 0xFF000000);
            guiGraphics.fill(x - MARKER_HALF_SIZE, y - MARKER_HALF_SIZE,
                    x + MARKER_HALF_SIZE, y + MARKER_HALF_SIZE, color);

            int nameWidth = font.width(marker.playerName);
            int nameY = y - MARKER_HALF_SIZE - 12;
            guiGraphics.fill(x - nameWidth / 2 - 2, nameY - 2, x + nameWidth / 2 + 2, nameY + 9, 0x90000000);
            guiGraphics.drawString(font, marker.playerName, x - nameWidth / 2, nameY, color, false);
        }
    }
}
