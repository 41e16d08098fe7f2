// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

/**
 * Draws nothing, but keeps the text drawn through it, at its screen position after the pose's
 * translation and scale, so the host and tests can read a frame.
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<DrawnText> drawnTexts = new ArrayList<>();

    public record DrawnText(String text, int x, int y, int color) {
    }

    public PoseStack pose() { return pose; }

    public List<DrawnText> getDrawnTexts() { return drawnTexts; }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {}

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {}

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        Vector3f position = pose.last().pose().transformPosition(x, y, 0.0F, new Vector3f());
        drawnTexts.add(new DrawnText(text, Math.round(position.x), Math.round(position.y), color));
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }
}
