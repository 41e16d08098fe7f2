/*
 * Keeps the last authoritative level seen per player, so a later call without one still returns it
 * instead of the vanilla level.
 */
package com.pelnera.partysystem.compat;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

final class LevelDisplayCache {
    private final ConcurrentMap<UUID, Integer> levels = new ConcurrentHashMap<>();

    int resolve(UUID playerId, Integer authoritativeLevel, int vanillaLevel) {
        if (playerId == null) {
            return Math.max(0, vanillaLevel);
        }
        if (authoritativeLevel != null) {
            // Authoritative values are floored at 1 before being stored, so a reported 0 is stored
            // and returned as 1; vanilla fallbacks are only floored at 0.
            int level = Math.max(1, authoritativeLevel);
            levels.put(playerId, level);
            return level;
        }
        Integer remembered = levels.get(playerId);
        return remembered == null ? Math.max(0, vanillaLevel) : remembered;
    }
}
