// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class UseOnContext {
    private final Level level;
    private final Player player;

    public UseOnContext(Level level, @Nullable Player player) {
        this.level = level;
        this.player = player;
    }

    public Level getLevel() { return level; }
    @Nullable public Player getPlayer() { return player; }
}
