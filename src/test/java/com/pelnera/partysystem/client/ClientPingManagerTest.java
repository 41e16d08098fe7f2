/*
 * Tests ClientPingManager on its own: each player keeps one ping, pings expire after the
 * configured display time, and a ping fades near the end of its life.
 */
package com.pelnera.partysystem.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnera.partysystem.HostTestSupport;
import com.pelnera.partysystem.config.PartyConfig;

import java.util.List;

import org.junit.jupiter.api.Test;

class ClientPingManagerTest extends HostTestSupport {
    @Test
    void aNewPingReplacesThePlayersEarlierOneAndExpiresAfterTheDisplayTime() throws InterruptedException {
        PartyConfig.CLIENT.pingDisplaySeconds.set(1);
        ClientPingManager.addPing("Bob", 1, 2, 3, 0xFF0000);
        ClientPingManager.addPing("Carol", 0, 0, 0, 0x00FF00);
        ClientPingManager.addPing("Bob", 4, 5, 6, 0xFF0000);
        List<ClientPingManager.PingEntry> pings = ClientPingManager.getActivePings();
        // Bob's second ping removes his first, is listed after Carol's and carries the new
        // coordinates.
        assertEquals(List.of("Carol", "Bob"), pings.stream().map(p -> p.playerName).toList());
        assertEquals(4.0, pings.get(1).x);
        // One second in the config becomes 1000 milliseconds.
        assertEquals(1000L, pings.get(1).displayTime);

        Thread.sleep(1100);
        assertTrue(ClientPingManager.getActivePings().isEmpty());
    }

    @Test
    void aPingFadesOnlyInTheLastFifthOfItsTime() {
        long now = System.currentTimeMillis();
        // With a life of 10000 ms, a ping 7500 ms old is before the last fifth, which starts at
        // 8000 ms, so it stays opaque. A ping 9000 ms old is halfway through the final 2000 ms, so
        // its alpha is 0.5.
        assertEquals(1.0f, ping(now - 7_500).getAlpha());
        assertEquals(0.5f, ping(now - 9_000).getAlpha(), 0.02f);
    }

    private static ClientPingManager.PingEntry ping(long timestamp) {
        return new ClientPingManager.PingEntry("Bob", 0, 0, 0, 0, timestamp, 10_000);
    }
}
