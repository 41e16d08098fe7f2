// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;

/** The client's own player; it keeps the messages shown and the sounds played to it. */
public class LocalPlayer extends AbstractClientPlayer {
    private final List<Component> shownMessages = new ArrayList<>();
    private final List<PlayedSound> playedSounds = new ArrayList<>();

    public record PlayedSound(SoundEvent sound, float volume, float pitch) {
    }

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    public void displayClientMessage(Component message, boolean overlay) {
        shownMessages.add(message);
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        playedSounds.add(new PlayedSound(sound, volume, pitch));
    }

    public List<Component> getShownMessages() { return shownMessages; }
    public List<PlayedSound> getPlayedSounds() { return playedSounds; }
}
