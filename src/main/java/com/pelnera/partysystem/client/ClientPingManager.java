package com.pelnera.partysystem.client;

import com.pelnera.partysystem.config.PartyConfig;
import com.pelnera.partysystem.network.packets.PlayPartySoundPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages party ping markers on the client side.
 */
public class ClientPingManager {

    /**
     * Pings are only pruned lazily when getActivePings is called.
     */
    private static final List<PingEntry> activePings = new ArrayList<>();

    /**
     * Adds a new ping, replacing any earlier ping of the same player.
     */
    public static void addPing(String playerName, double x, double y, double z, int color) {
        // With pings disabled, incoming pings are dropped entirely and no sound plays.
        if (PartyConfig.CLIENT.disablePings.get()) {
            return;
        }

        // Only one ping per player name is kept: a new one replaces the old.
        activePings.removeIf(ping -> ping.playerName.equals(playerName));

        // Seconds to milliseconds, e.g. 5 gives 5000. The 1000L keeps the math in long.
        long displayTime = PartyConfig.CLIENT.pingDisplaySeconds.get() * 1000L;
        activePings.add(new PingEntry(playerName, x, y, z, color, System.currentTimeMillis(), displayTime));

        ClientSoundHandler.playSound(PlayPartySoundPacket.SoundType.PING_RECEIVED);
    }

    /**
     * Gets all active pings and removes expired ones.
     */
    public static List<PingEntry> getActivePings() {
        long currentTime = System.currentTimeMillis();
        // Strictly greater than, so a ping is still returned at exactly its display time.
        activePings.removeIf(ping -> currentTime - ping.timestamp > ping.displayTime);
        return new ArrayList<>(activePings);
    }

    /**
     * Clears all pings immediately.
     */
    public static void clearPings() {
        activePings.clear();
    }

    /**
     * Represents an active ping.
     */
    public static class PingEntry {
        public final String playerName;
        public final double x;
        public final double y;
        public final double z;
        public final int color;
        public final long timestamp;
        public final long displayTime;

        public PingEntry(String playerName, double x, double y, double z, int color, long timestamp, long displayTime) {
            this.playerName = playerName;
            this.x = x;
            this.y = y;
            this.z = z;
            this.color = color;
            this.timestamp = timestamp;
            this.displayTime = displayTime;
        }

        /**
         * Calculates alpha, fading out over the last 20% of the display time.
         */
        public float getAlpha() {
            long elapsed = System.currentTimeMillis() - timestamp;
            // Example: displayTime 5000 and elapsed 4500 give remaining 0.1, so alpha is 0.5.
            // Before the last 20% alpha stays 1.
            float remaining = (float) (displayTime - elapsed) / displayTime;

            if (remaining < 0.2f) {
                return remaining / 0.2f;
            }
            return 1.0f;
        }

        /**
         * Checks whether this ping is expired.
         */
        public boolean isExpired() {
            return System.currentTimeMillis() - timestamp > displayTime;
        }
    }
}
