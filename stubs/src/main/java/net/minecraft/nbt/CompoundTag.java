// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> tags = new HashMap<>();

    public void putBoolean(String key, boolean value) {
        tags.put(key, value);
    }

    /** False when the key is missing. */
    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(tags.get(key));
    }
}
