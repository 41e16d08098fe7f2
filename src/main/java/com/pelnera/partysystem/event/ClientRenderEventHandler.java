/*
 * Client-side hooks that draw the party overlays and reset client party state. During world
 * rendering, the view and projection matrices go to the ping and party-marker renderers. The GUI
 * pass later in the same frame calls those renderers' on-screen draw methods, along with the party
 * and invite HUDs. On logging out, the party, ping and invite caches are emptied so nothing
 * carries into the next session.
 */
package com.pelnera.partysystem.event;

import com.pelnera.partysystem.SolsPartySystem;
import com.pelnera.partysystem.client.ClientInviteManager;
import com.pelnera.partysystem.client.ClientPartyData;
import com.pelnera.partysystem.client.ClientPingManager;
import com.pelnera.partysystem.client.render.InviteHUDRenderer;
import com.pelnera.partysystem.client.render.PartyHUDRenderer;
import com.pelnera.partysystem.client.render.PartyMarkerRenderer;
import com.pelnera.partysystem.client.render.PingRenderer;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

public class ClientRenderEventHandler {

    @SubscribeEvent
    public static void onRenderGameOverlay(RenderGuiEvent.Post event) {
        // GUI draws happen in call order, so each later renderer paints over earlier ones where
        // they overlap; pings end up on top.
        PartyHUDRenderer.render(event.getGuiGraphics());
        InviteHUDRenderer.render(event.getGuiGraphics());
        PartyMarkerRenderer.renderPartyMarkersOnScreen(event.getGuiGraphics());
        PingRenderer.renderPingsOnScreen(event.getGuiGraphics());
    }

    @SubscribeEvent
    public static void onRenderWorldLast(RenderLevelStageEvent event) {
        // RenderLevelStageEvent fires once for each render stage every frame, so filtering to a
        // single stage keeps projection to one pass per frame.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            PingRenderer.projectPingPositions(event.getModelViewMatrix(), event.getProjectionMatrix());
            // Markers also receive the frame's partial tick, unlike pings, which get only the
            // matrices.
            PartyMarkerRenderer.projectPartyMarkers(
                event.getModelViewMatrix(),
                event.getProjectionMatrix(),
                event.getPartialTick().getGameTimeDeltaPartialTick(false)
            );
        }
    }

    @SubscribeEvent
    public static void onClientDisconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientPartyData.clearPartyData();
        ClientPingManager.clearPings();
        ClientInviteManager.clear();
        SolsPartySystem.LOGGER.info("Client party data cleared on disconnect.");
    }
}
