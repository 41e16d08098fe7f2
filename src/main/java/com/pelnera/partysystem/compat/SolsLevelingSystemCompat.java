/*
 * Resolves the level shown for a party member by calling the leveling mod's API through
 * reflection, so this code loads and runs whether or not that mod is installed. The first call
 * finds the API class, checks its integration version and caches two Method handles, and that
 * outcome holds from then on. Each later call reads the player's snapshot level and passes it to
 * the shared cache. When a read is empty or fails, the call falls back to the remembered level or
 * the vanilla one.
 */
package com.pelnera.partysystem.compat;

import com.pelnera.partysystem.SolsPartySystem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.UUID;

import net.neoforged.fml.ModList;

/// Reads Sol's Leveling System's versioned public API when that mod is present.
///
/// The Party HUD shows the Player Level from Sol's `LevelingSnapshot`, keeping the
/// last authoritative value when a refresh fails. When the mod or its API is absent,
/// the caller receives the vanilla level.
public final class SolsLevelingSystemCompat {
    private static final String MOD_ID = "solslevelingsystem";
    private static final String API_CLASS = "com.pelnera.levelingsystem.api.LevelingApi";
    private static final String SNAPSHOT_CLASS = "com.pelnera.levelingsystem.api.LevelingSnapshot";
    private static final int REQUIRED_INTEGRATION_VERSION = 2;

    /**
     * This is set on the first initialize call even when that call fails, so detection and its log
     * line happen once for the lifetime of the class.
     */
    private static boolean initializationAttempted;
    private static boolean available;
    private static Method getSnapshot;
    private static Method getPlayerLevel;
    private static final LevelDisplayCache LEVEL_CACHE = new LevelDisplayCache();
    private static boolean transientFailureLogged;

    private SolsLevelingSystemCompat() {
    }

    public static int resolvePlayerLevel(UUID playerId, int vanillaLevel) {
        // These early exits return vanillaLevel as given, while the cache fallbacks floor it at 0.
        if (playerId == null || !ModList.get().isLoaded(MOD_ID) || !initialize()) {
            return vanillaLevel;
        }
        try {
            Object result = getSnapshot.invoke(null, playerId);
            // Anything other than an Optional is handled like an empty result, so the remembered
            // level is used.
            if (!(result instanceof Optional<?> optional)) {
                return LEVEL_CACHE.resolve(playerId, null, vanillaLevel);
            }
            Object snapshot = optional.orElse(null);
            if (snapshot == null) {
                return LEVEL_CACHE.resolve(playerId, null, vanillaLevel);
            }
            Object value = getPlayerLevel.invoke(snapshot);
            if (!(value instanceof Number number)) {
                return LEVEL_CACHE.resolve(playerId, null, vanillaLevel);
            }
            // A good read re-arms the warning, so the next transient failure is logged again.
            transientFailureLogged = false;
            return LEVEL_CACHE.resolve(playerId, number.intValue(), vanillaLevel);
        } catch (InvocationTargetException | RuntimeException error) {
            warnTransient(error);
            return LEVEL_CACHE.resolve(playerId, null, vanillaLevel);
        } catch (ReflectiveOperationException | LinkageError error) {
            disable(error);
            return vanillaLevel;
        }
    }

    private static synchronized boolean initialize() {
        if (initializationAttempted) {
            return available;
        }
        initializationAttempted = true;

        try {
            Class<?> api = Class.forName(API_CLASS);
            Object integrationVersion = api.getMethod("getIntegrationVersion").invoke(null);
            // For example, a reported version of 1 fails this check, and the method returns false
            // with available still false.
            if (!(integrationVersion instanceof Number number)
                    || number.intValue() < REQUIRED_INTEGRATION_VERSION) {
                SolsPartySystem.LOGGER.warn(
                        "Sol's Leveling System is installed, but its integration API is too old; Party HUD levels will use vanilla Minecraft XP levels.");
                return false;
            }

            Class<?> snapshot = Class.forName(SNAPSHOT_CLASS);
            getSnapshot = api.getMethod("getSnapshot", UUID.class);
            getPlayerLevel = snapshot.getMethod("getPlayerLevel");
            available = true;
            SolsPartySystem.LOGGER.info(
                    "Sol's Leveling System detected; Party HUD levels will use Player Levels.");
        } catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
            disable(error);
        }
        return available;
    }

    private static void disable(Throwable error) {
        available = false;
        SolsPartySystem.LOGGER.warn(
                "Could not read Sol's Leveling System Player Levels; Party HUD levels will use vanilla Minecraft XP levels.",
                error);
    }

    private static synchronized void warnTransient(Throwable error) {
        if (transientFailureLogged) {
            return;
        }
        transientFailureLogged = true;
        SolsPartySystem.LOGGER.warn(
                "Temporarily could not refresh a Sol's Leveling System Player Level; the Party HUD will retain its last authoritative value.",
                error);
    }
}
