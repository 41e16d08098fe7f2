/*
 * Runs getShareContext on a real party. It checks what the context reports, that players outside
 * any party and null inputs get nothing, and that the shared-experience flag follows both the
 * party setting and the server config.
 */
package com.pelnera.partysystem.api;

import static com.pelnera.partysystem.api.PartyIntegrationApi.getShareContext;
import static org.junit.jupiter.api.Assertions.*;

import com.pelnera.partysystem.PartyEventsTestBase;
import com.pelnera.partysystem.config.PartyConfig;
import com.pelnera.partysystem.party.Party;

import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class PartyIntegrationApiTest extends PartyEventsTestBase {
    @Test
    void shareContextDescribesThePlayersParty() {
        Party party = party("Alice", "Bob");
        PartyShareContext context = getShareContext(p("Alice")).orElseThrow();
        assertEquals(party.getPartyId(), context.getPartyId());
        assertEquals(Set.of(id("Alice"), id("Bob")), context.getMemberIds());
        assertTrue(context.isSharedExpEnabled());
        assertEquals(50, context.getRadius());
        assertEquals(PartyIntegrationApi.INTEGRATION_VERSION, context.getIntegrationVersion());

        // Carl is online but in no party, so both overloads give an empty Optional, as do null
        // inputs of either type.
        p("Carl");
        assertTrue(getShareContext(id("Carl")).isEmpty());
        assertTrue(getShareContext((ServerPlayer) null).isEmpty());
        assertTrue(getShareContext((UUID) null).isEmpty());
        host.command("Alice", "/party invite Carl");
        host.command("Carl", "/party accept");
        // The context taken earlier still reports two members after Carl joins, so it keeps the
        // member set from the time of the call.
        assertEquals(2, context.getMemberIds().size());

        host.command("Alice", "/party settings sharedexp off");
        assertFalse(getShareContext(id("Bob")).orElseThrow().isSharedExpEnabled());
        host.command("Alice", "/party settings sharedexp on");
        // With the party setting back on, the server-wide allowSharedExp switch alone turns the
        // flag off.
        PartyConfig.SERVER.allowSharedExp.set(false);
        assertFalse(getShareContext(id("Bob")).orElseThrow().isSharedExpEnabled());
    }
}
