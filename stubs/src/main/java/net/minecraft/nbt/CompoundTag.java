// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> tags = new HashMap<>();

    public void putInt(String key, int value) {
        tags.put(key, value);
    }

    /** 0 when the key is missing. */
    public int getInt(String key) {
        return tags.get(key) instanceof Integer value ? value : 0;
    }
}
