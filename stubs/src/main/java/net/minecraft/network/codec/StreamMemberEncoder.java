// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
