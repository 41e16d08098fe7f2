// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    Style getStyle();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }
}
