// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package com.mojang.blaze3d.systems;

/** Nothing is drawn by the stand-in, so render state changes do nothing. */
public final class RenderSystem {
    private RenderSystem() {}

    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void setShaderColor(float red, float green, float blue, float alpha) {}
}
