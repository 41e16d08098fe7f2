/*
 * Checks the client sounds of party actions. Each plays at the configured party volume, and a ping
 * still registers after its sound is muted.
 */
package com.pelnera.partysystem.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelnera.partysystem.HostTestSupport;
import com.pelnera.partysystem.config.PartyConfig;

import java.util.List;

import net.minecraft.client.player.LocalPlayer.PlayedSound;
import net.minecraft.sounds.SoundEvents;

import org.junit.jupiter.api.Test;

class ClientSoundHandlerTest extends HostTestSupport {
    @Test
    void partySoundsPlayAtTheSetVolumeAndThePingSoundCanBeMuted() {
        PartyConfig.CLIENT.partySoundVolume.set(0.4);
        host.join("Alice");
        host.bindClient("Alice");
        party("Alice", "Bob");
        host.command("Alice", "/party settings pvp on");
        host.command("Bob", "/party ping");

        PartyConfig.CLIENT.disablePingSound.set(true);
        host.look("Alice", 0, 90);
        // Once the ping sound is muted, Alice's X key ping still joins the list, after Bob's.
        host.pressKey('X');
        assertEquals(List.of("Bob", "Alice"), ClientPingManager.getActivePings().stream().map(p -> p.playerName).toList());
        // Exactly three sounds are recorded, in this order, each at the volume of 0.4 set above
        // with its own pitch.
        assertEquals(List.of(new PlayedSound(SoundEvents.PLAYER_LEVELUP, 0.4f, 1.2f),
                new PlayedSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.4f, 1.0f),
                new PlayedSound(SoundEvents.NOTE_BLOCK_PLING.value(), 0.4f, 1.5f)),
                host.client().player.getPlayedSounds());
    }
}
