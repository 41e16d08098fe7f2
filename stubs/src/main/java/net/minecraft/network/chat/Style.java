// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null);
    private final TextColor color;

    private Style(TextColor color) {
        this.color = color;
    }

    public TextColor getColor() { return color; }

    public Style withColor(TextColor color) {
        return new Style(color);
    }

    public Style applyFormat(ChatFormatting formatting) {
        return new Style(TextColor.fromRgb(formatting.getColor()));
    }
}
