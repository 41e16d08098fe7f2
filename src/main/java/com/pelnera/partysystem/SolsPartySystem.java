/*
 * Wires the party mod into NeoForge when the mod loads. The constructor registers the common and
 * client config files and hooks setup and network registration onto the mod event bus. It also
 * puts the party, server and command handlers on the global game bus. Keybind, overlay and
 * disconnect handlers are added only when running on the client distribution. Mod-bus listeners
 * fire during loading, while game-bus listeners react to play events such as joins, ticks, damage
 * and command registration.
 */
package com.pelnera.partysystem;

import com.pelnera.partysystem.command.PartyCommands;
import com.pelnera.partysystem.config.PartyConfig;
import com.pelnera.partysystem.event.ClientRenderEventHandler;
import com.pelnera.partysystem.event.PartyEventHandler;
import com.pelnera.partysystem.event.ServerEventHandler;
import com.pelnera.partysystem.keybind.PartyKeybinds;
import com.pelnera.partysystem.network.PartyNetwork;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(SolsPartySystem.MOD_ID)
public class SolsPartySystem {

    public static final String MOD_ID = "solspartysystem";
    public static final Logger LOGGER = LogManager.getLogger();

    public SolsPartySystem(IEventBus modEventBus, ModContainer modContainer) {
        // Config registrieren
        modContainer.registerConfig(ModConfig.Type.COMMON, PartyConfig.COMMON_SPEC, "solspartysystem-common.toml");
        // A CLIENT-type config is only loaded on the physical client, so these options never
        // affect a dedicated server.
        modContainer.registerConfig(ModConfig.Type.CLIENT, PartyConfig.CLIENT_SPEC, "solspartysystem-client.toml");

        // Event Listener registrieren
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::clientSetup);
        // addListener infers the event type from the referenced method's parameter, so network
        // setup runs when that mod-bus event fires.
        modEventBus.addListener(PartyNetwork::register);

        // Forge Event Listener registrieren
        NeoForge.EVENT_BUS.register(this);
        registerCommonGameEvents();

        // Client Events (nur für Client)
        if (FMLEnvironment.dist == Dist.CLIENT) {
            registerClientEvents(modEventBus);
        }

        LOGGER.info("Sol's Party System initialized!");
    }

    private void registerCommonGameEvents() {
        NeoForge.EVENT_BUS.addListener(PartyEventHandler::onPlayerJoin);
        NeoForge.EVENT_BUS.addListener(PartyEventHandler::onPlayerLeave);
        NeoForge.EVENT_BUS.addListener(PartyEventHandler::onServerTick);
        NeoForge.EVENT_BUS.addListener(PartyEventHandler::onPlayerAttack);
        NeoForge.EVENT_BUS.addListener(PartyEventHandler::onPlayerDamagePre);
        NeoForge.EVENT_BUS.addListener(PartyEventHandler::onAttackEntity);
        NeoForge.EVENT_BUS.addListener(PartyEventHandler::onLivingKnockback);
        NeoForge.EVENT_BUS.addListener(PartyEventHandler::onMobEffectApplicable);
        NeoForge.EVENT_BUS.addListener(PartyEventHandler::onEntityJoinLevel);
        NeoForge.EVENT_BUS.addListener(PartyEventHandler::onPlayerDeath);
        NeoForge.EVENT_BUS.addListener(PartyEventHandler::onPlayerPickupXp);
        NeoForge.EVENT_BUS.addListener(PartyEventHandler::onPlayerChangedDimension);
        NeoForge.EVENT_BUS.addListener(ServerEventHandler::onServerStopped);
        NeoForge.EVENT_BUS.addListener(ServerEventHandler::onPlayerRespawn);
    }

    private void registerClientEvents(IEventBus modEventBus) {
        // Key mappings are registered through the mod bus, while the actual key and mouse presses
        // arrive on the game bus below.
        modEventBus.addListener(PartyKeybinds.ModEvents::onRegisterKeyMappings);

        // Forge Keybind Events
        NeoForge.EVENT_BUS.addListener(PartyKeybinds.ForgeEvents::onKeyInput);
        NeoForge.EVENT_BUS.addListener(PartyKeybinds.ForgeEvents::onMouseInput);

        // Forge Render Events
        NeoForge.EVENT_BUS.addListener(ClientRenderEventHandler::onRenderGameOverlay);
        NeoForge.EVENT_BUS.addListener(ClientRenderEventHandler::onRenderWorldLast);

        // Forge Client Events
        NeoForge.EVENT_BUS.addListener(ClientRenderEventHandler::onClientDisconnect);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork defers the task to the main thread after the parallel setup phase, so setup
        // that is not thread-safe belongs inside it.
        event.enqueueWork(() -> {
            LOGGER.info("Sol's Party System common setup complete!");
        });
    }

    private void clientSetup(final FMLClientSetupEvent event) {
        LOGGER.info("Sol's Party System client setup complete!");
    }

    /**
     * Runs each time the game bus fires RegisterCommandsEvent and hands its dispatcher to
     * PartyCommands.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        PartyCommands.register(event.getDispatcher());
        LOGGER.info("Sol's Party System commands registered!");
    }
}
