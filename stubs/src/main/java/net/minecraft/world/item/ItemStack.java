// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package net.minecraft.world.item;

/** Only a mixin target here; the party rules for item use run through PartyAbilityContext. */
public final class ItemStack {
}
