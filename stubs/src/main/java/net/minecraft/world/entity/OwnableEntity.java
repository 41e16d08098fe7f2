// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;

public interface OwnableEntity {
    @Nullable UUID getOwnerUUID();

    Level level();

    /** The owner, when it is a player in this entity's level. */
    @Nullable default LivingEntity getOwner() {
        UUID ownerId = getOwnerUUID();
        return ownerId == null ? null : level().getPlayerByUUID(ownerId);
    }
}
