/*
 * Checks that death, respawn and dimension changes reach both the server-side party member and
 * Alice's bound client at once, with no ticks in between. It also checks that stopping the server
 * leaves no parties in the manager.
 */
package com.pelnera.partysystem.event;

import static com.pelnera.partysystem.party.PartyMember.PlayerStatus.*;
import static org.junit.jupiter.api.Assertions.*;

import com.pelnera.partysystem.PartyEventsTestBase;
import com.pelnera.partysystem.client.ClientPartyData;

import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class PlayerStateEventsTest extends PartyEventsTestBase {
    @Test
    void deathMarksTheMemberDeadUntilRespawn() {
        p("Alice");
        host.bindClient("Alice");
        party("Alice", "Bob");
        host.die("Bob");
        assertEquals(DEAD, member("Bob").getStatus());
        // The client view already shows DEAD with no tick, so the change is pushed as soon as it
        // happens.
        assertEquals(DEAD, ClientPartyData.getMember(id("Bob")).status);
        host.respawn("Bob");
        assertEquals(ONLINE, member("Bob").getStatus());
        assertEquals(ONLINE, ClientPartyData.getMember(id("Bob")).status);
    }

    @Test
    void dimensionChangeIsSyncedAtOnce() {
        p("Alice");
        host.bindClient("Alice");
        party("Alice", "Bob");
        host.move("Bob", 1.0, 70.0, 2.0, Level.NETHER);
        // The dimension is synced as its resource id string, and the position arrives in the same
        // update.
        assertEquals("minecraft:the_nether", ClientPartyData.getMember(id("Bob")).dimensionId);
        assertEquals(70.0, ClientPartyData.getMember(id("Bob")).posY);
    }

    @Test
    void stoppingTheServerClearsAllParties() {
        party("Alice", "Bob");
        // After stop, Alice has no party and the manager holds none.
        host.stop();
        assertNull(MANAGER.getPlayerParty(id("Alice")));
        assertTrue(MANAGER.getAllParties().isEmpty());
    }
}
