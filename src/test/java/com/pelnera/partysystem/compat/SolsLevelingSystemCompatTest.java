/*
 * Checks that the experience level shown for a party member comes from the leveling mod's stored
 * levels once that mod counts as loaded, and what is shown when its value is unusable. Each
 * reading lets twenty ticks pass so a stats sync reaches the bound client before the client-side
 * value is read.
 */
package com.pelnera.partysystem.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.pelnera.levelingsystem.api.LevelingApi;
import com.pelnera.partysystem.PartyEventsTestBase;
import com.pelnera.partysystem.client.ClientPartyData;

import net.neoforged.fml.ModList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SolsLevelingSystemCompatTest extends PartyEventsTestBase {
    @AfterEach
    void unloadTheLevelingMod() {
        // The loaded flag is shared state, so it is cleared here so that later tests read vanilla
        // levels.
        ModList.get().removeLoaded("solslevelingsystem");
    }

    private int shownLevel() {
        host.tick(20);
        return ClientPartyData.getMember(id("Leveller")).experienceLevel;
    }

    @Test
    void levelsComeFromTheLevelingModWhenItIsLoaded() {
        p("Leveller").experienceLevel = 7;
        host.bindClient("Leveller");
        party("Leveller");
        assertEquals(7, shownLevel());

        ModList.get().addLoaded("solslevelingsystem");
        LevelingApi.LEVELS.put(id("Leveller"), 42);
        assertEquals(42, shownLevel());
        // After a negative stored level, and after the entry is removed, the client keeps showing
        // 42.
        LevelingApi.LEVELS.put(id("Leveller"), -1);
        assertEquals(42, shownLevel());
        LevelingApi.LEVELS.remove(id("Leveller"));
        assertEquals(42, shownLevel());
        // A stored zero is shown as 1.
        LevelingApi.LEVELS.put(id("Leveller"), 0);
        assertEquals(1, shownLevel());
        // A player with no stored level resolves to the fallback passed in, here 5.
        assertEquals(5, SolsLevelingSystemCompat.resolvePlayerLevel(id("Unlevelled"), 5));
    }
}
