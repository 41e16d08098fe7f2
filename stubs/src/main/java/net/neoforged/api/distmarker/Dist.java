// Stand-in for the mod loader (NeoForge), not available here: only what the mod and the stand-in host call.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT
}
