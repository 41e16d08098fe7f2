// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.neoforged.neoforge.client.settings.IKeyConflictContext;

public class KeyMapping {
    private final String name;
    private final IKeyConflictContext conflictContext;
    private final InputConstants.Key key;
    private final String category;

    public KeyMapping(String name, IKeyConflictContext conflictContext, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.conflictContext = conflictContext;
        this.key = type.getOrCreate(keyCode);
        this.category = category;
    }

    public String getName() { return name; }
    public String getCategory() { return category; }

    /** True when the keyboard key is this mapping's key. */
    public boolean matches(int keyCode, int scanCode) {
        return key.type() == InputConstants.Type.KEYSYM && key.value() == keyCode;
    }

    /** True for this mapping's key while its context is active. */
    public boolean isActiveAndMatches(InputConstants.Key input) {
        return key.equals(input) && conflictContext.isActive();
    }
}
