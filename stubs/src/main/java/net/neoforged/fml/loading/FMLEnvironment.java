// Stand-in for the mod loader (NeoForge), not available here: only what the mod and the stand-in host call.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The stand-in host runs a client with its own server, as single player does. */
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
