// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
