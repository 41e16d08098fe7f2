// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private ServerPlayer cause;

    public LightningBolt(Level level) {
        super(level);
    }

    @Nullable public ServerPlayer getCause() { return cause; }
    public void setCause(@Nullable ServerPlayer cause) { this.cause = cause; }
}
