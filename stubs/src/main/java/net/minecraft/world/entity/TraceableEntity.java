// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

public interface TraceableEntity {
    @Nullable Entity getOwner();
}
