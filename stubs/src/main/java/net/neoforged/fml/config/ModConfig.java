// Stand-in for the mod loader (NeoForge), not available here: only what the mod and the stand-in host call.
package net.neoforged.fml.config;

public record ModConfig(ModConfig.Type type, IConfigSpec spec) {
    public enum Type {
        COMMON,
        CLIENT
    }
}
