// Stand-in for the mod loader (NeoForge), not available here: only what the mod and the stand-in host call.
package net.neoforged.fml;

import java.util.HashSet;
import java.util.Set;

/** The ids of the installed mods. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new HashSet<>();

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** Called by the host for each mod it loads. */
    public void addLoaded(String modId) {
        loaded.add(modId);
    }

    public void removeLoaded(String modId) {
        loaded.remove(modId);
    }
}
