/*
 * Defines three client key mappings for the party system (open the party screen, ping a location,
 * toggle the party HUD), registers them when the key-mapping registration event fires, and turns
 * raw keyboard and mouse presses into party actions. ModEvents builds the mappings with init() and
 * registers them; ForgeEvents reduces input events to fresh presses and forwards them to
 * safeHandleInput, which logs failures instead of letting them escape. handleInput acts only in a
 * loaded world with no screen open, and tests each mapping in its own if, so a press bound to two
 * mappings runs both actions. A ping ray-casts up to 100 blocks and sends the resulting point to
 * the server.
 */
package com.pelnera.partysystem.keybind;

import com.mojang.blaze3d.platform.InputConstants;
import com.pelnera.partysystem.SolsPartySystem;
import com.pelnera.partysystem.client.ClientPartyData;
import com.pelnera.partysystem.client.gui.PartyMainScreen;
import com.pelnera.partysystem.client.gui.PartyViewScreen;
import com.pelnera.partysystem.client.render.InviteHUDRenderer;
import com.pelnera.partysystem.client.render.PartyHUDRenderer;
import com.pelnera.partysystem.config.PartyConfig;
import com.pelnera.partysystem.network.PartyNetwork;
import com.pelnera.partysystem.network.packets.SendPingPacket;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

public class PartyKeybinds {

    /**
     * Translation key of the controls-menu category that groups all three mappings.
     */
    private static final String CATEGORY = "key.categories.solspartysystem";
    
    /**
     * These fields stay null until init() runs from the registration handler, which is why
     * handleInput checks them before use.
     */
    public static KeyMapping OPEN_PARTY_GUI;
    public static KeyMapping PING_LOCATION;
    public static KeyMapping TOGGLE_HUD;
    
    public static void init() {
        // Each mapping uses the IN_GAME conflict context and a keyboard default (P here, X for
        // ping, H for the HUD toggle); the first argument is the translation key for its label in
        // the controls menu.
        OPEN_PARTY_GUI = new KeyMapping(
            "key.solspartysystem.open_gui",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_P,
            CATEGORY
        );
        
        PING_LOCATION = new KeyMapping(
            "key.solspartysystem.ping",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_X,
            CATEGORY
        );
        
        TOGGLE_HUD = new KeyMapping(
            "key.solspartysystem.toggle_hud",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_H,
            CATEGORY
        );
    }
    
    /**
     * Handles the one-time key-mapping registration event.
     */
    public static class ModEvents {
        
        @SubscribeEvent
        public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
            // Initialize keybinds first
            init();
            
            // Registration must come after init(), otherwise null fields would be passed to
            // event.register.
            event.register(OPEN_PARTY_GUI);
            event.register(PING_LOCATION);
            event.register(TOGGLE_HUD);
            SolsPartySystem.LOGGER.info("Keybinds registered!");
        }
    }
    
    public static class ForgeEvents {
        @SubscribeEvent
        public static void onKeyInput(InputEvent.Key event) {
            // Only the initial press counts; key repeats and releases are ignored, so holding a
            // key fires its action once.
            if (event.getAction() != GLFW.GLFW_PRESS) {
                return;
            }

            // Negative codes, such as GLFW's unknown-key value of -1, are dropped before any key
            // lookup.
            if (event.getKey() < 0) {
                return;
            }

            safeHandleInput(InputConstants.Type.KEYSYM, event.getKey());
        }

        @SubscribeEvent
        public static void onMouseInput(InputEvent.MouseButton.Pre event) {
            if (event.getAction() != GLFW.GLFW_PRESS) {
                return;
            }

            // A click that another handler has already canceled triggers no party action.
            if (event.isCanceled()) {
                return;
            }

            if (event.getButton() < 0) {
                return;
            }

            // Clicks the invite HUD consumes are canceled and stop here, so they never reach the
            // game or the keybind checks.
            if (InviteHUDRenderer.handleMouseClick(event.getButton())) {
                event.setCanceled(true);
                return;
            }

            safeHandleInput(InputConstants.Type.MOUSE, event.getButton());
        }
    }

    /**
     * Wraps handleInput so any exception is logged together with the input type and code instead
     * of propagating out of the event handler.
     */
    private static void safeHandleInput(InputConstants.Type inputType, int inputCode) {
        try {
            handleInput(inputType, inputCode);
        } catch (Exception e) {
            SolsPartySystem.LOGGER.error("Failed to process keybind input type={} code={}", inputType, inputCode, e);
        }
    }

    private static void handleInput(InputConstants.Type inputType, int inputCode) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.level == null || mc.player == null || mc.screen != null) {
            return; // Don't trigger keybinds in menus or when GUI is open
        }
        
        if (OPEN_PARTY_GUI == null || PING_LOCATION == null || TOGGLE_HUD == null) {
            return; // Keybinds not initialized yet
        }
        
        if (inputType == null || inputCode < 0) {
            return;
        }

        // Converts the raw code into an InputConstants key so each mapping can compare it with its
        // current binding, whether that binding is a key or a mouse button.
        InputConstants.Key input = inputType.getOrCreate(inputCode);
        
        // Party GUI
        if (OPEN_PARTY_GUI.isActiveAndMatches(input)) {
            if (ClientPartyData.isInParty()) {
                // Open party view GUI if in party
                mc.setScreen(new PartyViewScreen());
            } else {
                // Open party creation/join screen
                mc.setScreen(new PartyMainScreen());
            }
        }
        
        // Ping location (only if in party)
        if (PING_LOCATION.isActiveAndMatches(input)) {
            if (ClientPartyData.isInParty()) {
                sendPing(mc);
            } else {
                // Passing false shows the warning in chat rather than the action bar.
                mc.player.displayClientMessage(
                    Component.literal("§c§lParty Required! §7You need to be in a party to use the ping feature. Press §eP §7to open the party menu."), 
                    false
                );
            }
        }
        
        // Toggle HUD visibility
        if (TOGGLE_HUD.isActiveAndMatches(input)) {
            // Toggle the enabled state in config
            if (PartyConfig.CLIENT != null && PartyConfig.CLIENT.hudEnabled != null) {
                // The new state is the inverse of the stored config value; when the client config
                // or its hudEnabled entry is null the toggle is silently skipped.
                boolean currentState = PartyConfig.CLIENT.hudEnabled.get();
                PartyHUDRenderer.setEnabled(!currentState);
            }
        }
    }
    
    /**
     * Ray-casts from the player's eyes along the look direction for at most 100 blocks and sends
     * the point it reaches to the server.
     */
    private static void sendPing(Minecraft mc) {
        // Maximum ping distance
        double maxPingDistance = 100.0;
        
        // Raycast to find where the player is looking
        Vec3 eyePos = mc.player.getEyePosition(1.0f);
        Vec3 lookVec = mc.player.getLookAngle();
        // getLookAngle is a unit vector, so scaling each component by 100 puts endPos exactly 100
        // blocks away; looking straight along +x from an eye at (0, 64, 0) gives (100, 64, 0).
        Vec3 endPos = eyePos.add(
            lookVec.x * maxPingDistance,
            lookVec.y * maxPingDistance,
            lookVec.z * maxPingDistance
        );
        
        // OUTLINE stops the ray at a block's selection outline, and Fluid.NONE lets it pass
        // through water and lava.
        ClipContext context = new ClipContext(
            eyePos, endPos,
            ClipContext.Block.OUTLINE,
            ClipContext.Fluid.NONE,
            mc.player
        );
        
        HitResult hitResult = mc.level.clip(context);
        
        double x, y, z;
        // A miss or a null result falls back to the far end of the ray, so a ping into open air
        // still lands 100 blocks out.
        if (hitResult != null && hitResult.getType() == HitResult.Type.BLOCK) {
            Vec3 hitPos = hitResult.getLocation();
            x = hitPos.x;
            y = hitPos.y;
            z = hitPos.z;
        } else {
            // No block hit - use end position
            x = endPos.x;
            y = endPos.y;
            z = endPos.z;
        }
        
        // The packet carries only the three coordinates.
        PartyNetwork.sendToServer(new SendPingPacket(x, y, z));
    }
}
