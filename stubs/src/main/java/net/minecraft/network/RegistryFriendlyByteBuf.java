// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package net.minecraft.network;

/** The buffer play payloads are encoded into. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
