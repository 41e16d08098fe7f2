// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

/** The client's side of the connection: here only the online player list the server keeps it told of. */
public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfos = new LinkedHashMap<>();

    public Collection<PlayerInfo> getOnlinePlayers() { return playerInfos.values(); }

    @Nullable public PlayerInfo getPlayerInfo(String name) {
        for (PlayerInfo info : playerInfos.values()) {
            if (info.getProfile().getName().equals(name)) return info;
        }
        return null;
    }

    public void addPlayerInfo(GameProfile profile) {
        playerInfos.put(profile.getId(), new PlayerInfo(profile));
    }

    public void removePlayerInfo(UUID id) {
        playerInfos.remove(id);
    }
}
