// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package net.minecraft.world;

/** Only named in a mixin's signature here. */
public class InteractionResultHolder<T> {
}
