/*
 * Maps each party sound type to a vanilla sound and plays it on the local player at the configured
 * volume, with its own pitch per event.
 */
package com.pelnera.partysystem.client;

import com.pelnera.partysystem.config.PartyConfig;
import com.pelnera.partysystem.network.packets.PlayPartySoundPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvents;

/**
 * Handles client side playback of party sounds.
 */
public class ClientSoundHandler {

    public static void playSound(PlayPartySoundPacket.SoundType soundType) {
        Minecraft mc = Minecraft.getInstance();
        // With no local player, for example before joining a world, there is nothing to play the
        // sound on, so the request is dropped.
        if (mc.player == null) {
            return;
        }

        // One configured volume applies to every sound; only the pitch differs by type.
        float volume = PartyConfig.CLIENT.partySoundVolume.get().floatValue();

        switch (soundType) {
            case PARTY_CREATED -> mc.player.playSound(SoundEvents.PLAYER_LEVELUP, volume, 1.2f);
            case PARTY_DISBANDED -> mc.player.playSound(SoundEvents.GLASS_BREAK, volume, 0.8f);
            case MEMBER_JOINED -> mc.player.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, volume, 1.0f);
            case MEMBER_LEFT -> mc.player.playSound(SoundEvents.ITEM_PICKUP, volume, 0.6f);
            case MEMBER_KICKED -> mc.player.playSound(SoundEvents.ANVIL_LAND, volume, 1.5f);
            // Note block sounds are held as holders, so .value() is needed to get the SoundEvent.
            case INVITE_RECEIVED -> mc.player.playSound(SoundEvents.NOTE_BLOCK_BELL.value(), volume, 1.0f);
            // Ping sounds have an extra client toggle on top of the shared volume.
            case PING_RECEIVED -> {
                if (!PartyConfig.CLIENT.disablePingSound.get()) {
                    mc.player.playSound(SoundEvents.NOTE_BLOCK_PLING.value(), volume, 1.5f);
                }
            }
            case SETTINGS_CHANGED -> mc.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), volume, 1.0f);
            case JOIN_REQUEST_RECEIVED -> mc.player.playSound(SoundEvents.NOTE_BLOCK_CHIME.value(), volume, 1.2f);
            case MEMBER_DISCONNECTED -> mc.player.playSound(SoundEvents.BEACON_DEACTIVATE, volume, 1.0f);
            case MEMBER_RECONNECTED -> mc.player.playSound(SoundEvents.BEACON_ACTIVATE, volume, 1.0f);
            default -> {
            }
        }
    }
}
