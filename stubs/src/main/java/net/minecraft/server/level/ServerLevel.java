// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package net.minecraft.server.level;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    @Override
    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream()
                .filter(player -> player.level() == this)
                .collect(Collectors.toList());
    }
}
