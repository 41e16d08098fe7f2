// Stand-in for the mod loader (NeoForge), not available here: only what the mod and the stand-in host call.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

/** The loader's handle on one mod; it keeps the configs the mod registers. No config files are written. */
public class ModContainer {
    private final List<ModConfig> configs = new ArrayList<>();

    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec));
    }

    public List<ModConfig> getConfigs() { return configs; }
}
