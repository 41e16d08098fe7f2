/*
 * Holds one player's level, as LevelingApi.getSnapshot builds it from its map.
 */
package com.pelnera.levelingsystem.api;

public final class LevelingSnapshot {
    private final int playerLevel;

    LevelingSnapshot(int playerLevel) { this.playerLevel = playerLevel; }

    public int getPlayerLevel() { return playerLevel; }
}
