// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }
}
