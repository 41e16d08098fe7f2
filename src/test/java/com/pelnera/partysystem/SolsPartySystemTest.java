/*
 * Checks that the mod registers exactly two configs with its container, in order: the common spec
 * first and the client spec second, each matched by identity with assertSame.
 */
package com.pelnera.partysystem;

import static org.junit.jupiter.api.Assertions.*;

import com.pelnera.partysystem.config.PartyConfig;

import java.util.List;

import net.neoforged.fml.config.ModConfig;

import org.junit.jupiter.api.Test;

class SolsPartySystemTest extends HostTestSupport {
    @Test
    void commonAndClientConfigsAreRegisteredWithTheContainer() {
        List<ModConfig> configs = host.container().getConfigs();
        assertEquals(2, configs.size());
        assertEquals(ModConfig.Type.COMMON, configs.get(0).type());
        assertSame(PartyConfig.COMMON_SPEC, configs.get(0).spec());
        assertEquals(ModConfig.Type.CLIENT, configs.get(1).type());
        assertSame(PartyConfig.CLIENT_SPEC, configs.get(1).spec());
    }
}
