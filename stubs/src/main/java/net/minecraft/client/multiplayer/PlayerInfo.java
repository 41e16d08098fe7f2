// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;

/** A row of the client's list of online players. */
public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() { return profile; }

    public PlayerSkin getSkin() {
        return new PlayerSkin(DefaultPlayerSkin.getDefaultTexture());
    }
}
