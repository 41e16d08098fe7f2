/*
 * Declares two NeoForge config specs: one for gameplay rules (party limits, feature toggles and
 * settings for new parties) and one for per-player display (HUD placement and scale, theme, sound
 * and pings). Each spec comes with typed value handles. The static initializer runs once when the
 * class loads and hands a fresh builder to each config class's constructor. Each constructor
 * pushes nested sections, defines every key with its default and bounds, and pops back out. Code
 * reads settings through the public handles, while the two spec fields carry the schemas.
 */
package com.pelnera.partysystem.config;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * All four static fields are assigned in the static block below, so touching any of them builds
 * both specs.
 */
public class PartyConfig {
    public static final ServerConfig SERVER;
    /**
     * This is the spec produced alongside SERVER, describing the server.* keys that SERVER's
     * handles read.
     */
    public static final ModConfigSpec COMMON_SPEC;
    
    public static final ClientConfig CLIENT;
    public static final ModConfigSpec CLIENT_SPEC;
    
    static {
        // configure passes the builder to ServerConfig's constructor, builds the spec from
        // everything that was defined, and returns both as a Pair.
        Pair<ServerConfig, ModConfigSpec> serverPair = new ModConfigSpec.Builder()
            .configure(ServerConfig::new);
        SERVER = serverPair.getLeft();
        COMMON_SPEC = serverPair.getRight();
        
        // A separate builder keeps the client keys in their own spec with no server entries.
        Pair<ClientConfig, ModConfigSpec> clientPair = new ModConfigSpec.Builder()
            .configure(ClientConfig::new);
        CLIENT = clientPair.getLeft();
        CLIENT_SPEC = clientPair.getRight();
    }
    
    /**
     * Each field is a handle that reads the loaded value, with the number given at definition as
     * its default.
     */
    public static class ServerConfig {
        public final ModConfigSpec.IntValue maxPartySize;
        public final ModConfigSpec.IntValue sharedExpRadius;
        public final ModConfigSpec.IntValue inviteExpirationSeconds;
        public final ModConfigSpec.IntValue pingCooldownSeconds;
        public final ModConfigSpec.IntValue afkTimeoutMinutes;
        public final ModConfigSpec.BooleanValue enableAfkTimeout;
        
        public final ModConfigSpec.BooleanValue allowPartyCreation;
        public final ModConfigSpec.BooleanValue allowSharedExp;
        public final ModConfigSpec.BooleanValue allowPvpToggle;
        public final ModConfigSpec.BooleanValue allowPingSystem;
        public final ModConfigSpec.BooleanValue allowPartyChat;
        public final ModConfigSpec.BooleanValue inviteAllFeatureEnabled;
        
        public final ModConfigSpec.BooleanValue defaultPvpEnabled;
        public final ModConfigSpec.BooleanValue defaultPrivateParty;
        public final ModConfigSpec.BooleanValue defaultSharedExpEnabled;
        
        public ServerConfig(ModConfigSpec.Builder builder) {
            // Each comment() call attaches to the next push or define, and each push opens a
            // nested section, so maxPartySize ends up at server.limits.maxPartySize.
            builder.comment("Sol's Party System - Server Configuration").push("server");
            
            builder.comment("Party Limits").push("limits");
            
            // defineInRange takes the key, default, minimum and maximum in that order; here the
            // default of 10 already sits at the upper bound.
            maxPartySize = builder
                .comment("Maximum number of players in a party (1-10)")
                .defineInRange("maxPartySize", 10, 1, 10);
            
            sharedExpRadius = builder
                .comment("Radius in blocks for shared EXP (10-200)")
                .defineInRange("sharedExpRadius", 50, 10, 200);
            
            inviteExpirationSeconds = builder
                .comment("Seconds before party invite expires (10-300)")
                .defineInRange("inviteExpirationSeconds", 60, 10, 300);
            
            pingCooldownSeconds = builder
                .comment("Cooldown between pings in seconds (1-30)")
                .defineInRange("pingCooldownSeconds", 3, 1, 30);
            
            // The timeout and its switch are separate keys: with the defaults, a 5-minute timeout
            // is defined but enableAfkTimeout is false.
            afkTimeoutMinutes = builder
                .comment("Minutes of inactivity before player is marked AFK (1-60)")
                .defineInRange("afkTimeoutMinutes", 5, 1, 60);
            
            enableAfkTimeout = builder
                .comment("Enable automatic AFK status marking for inactive party members (disabled by default)")
                .define("enableAfkTimeout", false);
            
            // This closes limits; without this pop, the feature toggles would be nested under
            // server.limits.
            builder.pop();
            
            // All six toggles in this section default to true.
            builder.comment("Feature Toggles").push("features");
            
            allowPartyCreation = builder
                .comment("Allow players to create parties")
                .define("allowPartyCreation", true);
            
            allowSharedExp = builder
                .comment("Allow shared EXP feature")
                .define("allowSharedExp", true);
            
            allowPvpToggle = builder
                .comment("Allow party PvP toggle")
                .define("allowPvpToggle", true);
            
            allowPingSystem = builder
                .comment("Allow ping system")
                .define("allowPingSystem", true);
            
            allowPartyChat = builder
                .comment("Allow party chat")
                .define("allowPartyChat", true);

            inviteAllFeatureEnabled = builder
                .comment("Allow non-OP leaders to use Invite All from the invite screen")
                .define("inviteAllFeatureEnabled", true);
            
            builder.pop();
            
            // These keys sit under server.defaults; with the defaults, a new party has PvP off, is
            // not private, and has shared EXP on.
            builder.comment("Default Party Settings").push("defaults");
            
            defaultPvpEnabled = builder
                .comment("Default PvP setting for new parties")
                .define("defaultPvpEnabled", false);
            
            defaultPrivateParty = builder
                .comment("Default privacy setting for new parties")
                .define("defaultPrivateParty", false);
            
            defaultSharedExpEnabled = builder
                .comment("Default shared EXP setting for new parties")
                .define("defaultSharedExpEnabled", true);
            
            builder.pop();
            
            // This closes the outer server section. Pushes and pops have to balance so that any
            // keys added later land in the intended section.
            builder.pop();
        }
    }
    
    /**
     * Per-player display settings live in their own spec, apart from the server rules.
     */
    public static class ClientConfig {
        public final ModConfigSpec.IntValue hudX;
        public final ModConfigSpec.IntValue hudY;
        public final ModConfigSpec.DoubleValue hudScale;
        public final ModConfigSpec.DoubleValue hudOpacity;
        public final ModConfigSpec.IntValue hudMaxPlayers;
        public final ModConfigSpec.BooleanValue hudEnabled;
        
        public final ModConfigSpec.IntValue selfHudX;
        public final ModConfigSpec.IntValue selfHudY;
        public final ModConfigSpec.DoubleValue selfHudScale;
        public final ModConfigSpec.BooleanValue selfHudEnabled;
        
        public final ModConfigSpec.BooleanValue darkMode;
        
        public final ModConfigSpec.BooleanValue disablePings;
        public final ModConfigSpec.BooleanValue disablePingSound;
        public final ModConfigSpec.DoubleValue partySoundVolume;
        public final ModConfigSpec.IntValue pingDisplaySeconds;
        
        public ClientConfig(ModConfigSpec.Builder builder) {
            builder.comment("Sol's Party System - Client Configuration").push("client");
            
            // Keys here become client.hud.*, for example client.hud.hudScale.
            builder.comment("Party Members HUD Settings").push("hud");
            
            // The X bound of 3840 and the Y bound of 2160 cap stored positions at those values
            // whatever the window size.
            hudX = builder
                .comment("HUD X position (pixels from left)")
                .defineInRange("hudX", 0, 0, 3840);
            
            hudY = builder
                .comment("HUD Y position (pixels from top)")
                .defineInRange("hudY", 103, 0, 2160);
            
            // The default of 0.7 lies inside the 0.5 to 2.0 bounds; selfHudScale below uses the
            // same default and bounds.
            hudScale = builder
                .comment("HUD scale (0.5-2.0)")
                .defineInRange("hudScale", 0.7, 0.5, 2.0);
            
            // The lower bound is 0.1 rather than 0, so the range excludes full transparency;
            // hudEnabled is the separate on/off key.
            hudOpacity = builder
                .comment("HUD opacity (0.1-1.0)")
                .defineInRange("hudOpacity", 1.0, 0.1, 1.0);
            
            // These bounds match the 1 to 10 range of the server's maxPartySize, with 5 as the
            // default here.
            hudMaxPlayers = builder
                .comment("Maximum players shown in HUD (1-10)")
                .defineInRange("hudMaxPlayers", 5, 1, 10);
            
            hudEnabled = builder
                .comment("Enable party members HUD")
                .define("hudEnabled", true);
            
            builder.pop();
            
            // This section has the same layout as hud but sits under client.selfHud, with a
            // default position of (92, 7).
            builder.comment("Self HUD Settings (Your own stats display)").push("selfHud");
            
            selfHudX = builder
                .comment("Self HUD X position (pixels from left)")
                .defineInRange("selfHudX", 92, 0, 3840);
            
            selfHudY = builder
                .comment("Self HUD Y position (pixels from top)")
                .defineInRange("selfHudY", 7, 0, 2160);
            
            selfHudScale = builder
                .comment("Self HUD scale (0.5-2.0)")
                .defineInRange("selfHudScale", 0.7, 0.5, 2.0);
            
            selfHudEnabled = builder
                .comment("Enable self HUD (your own stats)")
                .define("selfHudEnabled", true);
            
            builder.pop();
            
            builder.comment("Theme Settings").push("theme");
            
            darkMode = builder
                .comment("Enable dark mode for GUI")
                .define("darkMode", false);
            
            builder.pop();
            
            // Key paths follow the sections, so disablePings lives at client.sound.disablePings
            // even though its comment concerns whether pings are seen.
            builder.comment("Sound Settings").push("sound");
            
            disablePings = builder
                .comment("Disable seeing pings from other players")
                .define("disablePings", false);
            
            disablePingSound = builder
                .comment("Disable ping sounds (still see pings)")
                .define("disablePingSound", false);
            
            // The range runs from 0.0, which allows silence, up to a default of 1.0.
            partySoundVolume = builder
                .comment("Party sound volume (0.0-1.0)")
                .defineInRange("partySoundVolume", 1.0, 0.0, 1.0);
            
            builder.pop();
            
            // This shares the 1 to 30 bounds of the server's pingCooldownSeconds but defaults to 5
            // rather than 3.
            builder.comment("Ping Settings").push("ping");
            
            pingDisplaySeconds = builder
                .comment("How long pings are displayed (1-30 seconds)")
                .defineInRange("pingDisplaySeconds", 5, 1, 30);
            
            builder.pop();
            
            // This closes the outer client section, balancing the constructor's first push.
            builder.pop();
        }
    }
}
