// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/**
 * Builds each sound from its minecraft path without registering it, while the game registers them
 * and uses registry-reference holders, not direct ones.
 */
public final class SoundEvents {
    public static final SoundEvent PLAYER_LEVELUP = event("entity.player.levelup");
    public static final SoundEvent GLASS_BREAK = event("block.glass.break");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = event("entity.experience_orb.pickup");
    public static final SoundEvent ITEM_PICKUP = event("entity.item.pickup");
    public static final SoundEvent ANVIL_LAND = event("block.anvil.land");
    public static final SoundEvent BEACON_ACTIVATE = event("block.beacon.activate");
    public static final SoundEvent BEACON_DEACTIVATE = event("block.beacon.deactivate");
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL = Holder.direct(event("block.note_block.bell"));
    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = Holder.direct(event("block.note_block.pling"));
    public static final Holder<SoundEvent> NOTE_BLOCK_CHIME = Holder.direct(event("block.note_block.chime"));
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(event("ui.button.click"));

    private SoundEvents() {}

    private static SoundEvent event(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("minecraft", path));
    }
}
