package com.pelnera.levelingsystem.api;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Test double of the leveling mod's API: a negative level makes the lookup fail. */
public final class LevelingApi {
    public static final Map<UUID, Integer> LEVELS = new ConcurrentHashMap<>();

    public static int getIntegrationVersion() { return 2; }

    public static Optional<LevelingSnapshot> getSnapshot(UUID playerId) {
        Integer level = LEVELS.get(playerId);
        if (level != null && level < 0) throw new IllegalStateException("leveling data unavailable");
        return Optional.ofNullable(level).map(LevelingSnapshot::new);
    }
}
