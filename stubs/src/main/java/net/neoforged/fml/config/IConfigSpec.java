// Stand-in for the mod loader (NeoForge), not available here: only what the mod and the stand-in host call.
package net.neoforged.fml.config;

/** A config specification a mod registers with its container. */
public interface IConfigSpec {
}
