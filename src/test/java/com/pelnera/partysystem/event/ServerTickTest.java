/*
 * Tests the work done on server ticks. Member stats reach the bound client within twenty ticks,
 * combat status wears off, and expired invites are purged and re-synced. Invite expiry is measured
 * in real time, so the second test sleeps past it and then ticks so the purge can run. shown reads
 * Alice's client-side copy of a member.
 */
package com.pelnera.partysystem.event;

import static com.pelnera.partysystem.party.PartyMember.PlayerStatus.*;
import static org.junit.jupiter.api.Assertions.*;

import com.pelnera.partysystem.PartyEventsTestBase;
import com.pelnera.partysystem.client.ClientPartyData;
import com.pelnera.partysystem.config.PartyConfig;
import com.pelnera.partysystem.network.packets.SyncMemberStatsPacket;
import com.pelnera.partysystem.network.packets.SyncPendingInvitesPacket;
import com.pelnera.partysystem.party.Party;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class ServerTickTest extends PartyEventsTestBase {
    private ClientPartyData.ClientMember shown(String name) {
        return ClientPartyData.getMember(id(name));
    }

    @Test
    void memberStatsReachEveryMemberWithinTwentyTicks() {
        p("Alice");
        host.bindClient("Alice");
        party("Alice", "Bob");
        ServerPlayer bob = p("Bob");
        bob.setHealth(7.0F);
        bob.getFoodData().setFoodLevel(9);
        bob.experienceLevel = 4;
        host.move("Bob", 5.0, 64.0, -6.0, null);
        // The stats packets Bob already has are counted first, so the final check measures only
        // what these twenty ticks sent.
        int before = payloads("Bob", SyncMemberStatsPacket.class).size();
        host.tick(20);

        ClientPartyData.ClientMember shown = shown("Bob");
        assertEquals(7.0F, shown.health);
        assertEquals(9, shown.foodLevel);
        assertEquals(4, shown.experienceLevel);
        assertEquals(5.0, shown.posX);
        assertEquals(-6.0, shown.posZ);
        assertEquals("minecraft:overworld", shown.dimensionId);
        assertEquals(ONLINE, shown.status);
        // Twenty ticks send Bob exactly two more stats packets.
        assertEquals(before + 2, payloads("Bob", SyncMemberStatsPacket.class).size());
    }

    @Test
    void combatStatusAndInvitesRunOut() throws InterruptedException {
        // A 10-second expiry matches the "Expires in 10 seconds." text checked below.
        PartyConfig.SERVER.inviteExpirationSeconds.set(10);
        p("Alice");
        host.bindClient("Alice");
        Party party = party("Alice");
        p("Carl");
        p("Bob");
        host.command("Alice", "/party invite Carl");
        host.command("Alice", "/party invite Bob");
        assertTrue(lastMessage("Bob").endsWith("Expires in 10 seconds."));
        // Carl is outside the party, so Alice can hit him, and that puts her into combat.
        assertTrue(host.attack(p("Alice"), p("Carl"), 1.0F));
        host.tick(20);
        assertEquals(IN_COMBAT, shown("Alice").status);

        // 10 050 ms is the 10-second expiry plus a 50 ms margin, so Bob's invite has expired by
        // the time he accepts.
        Thread.sleep(10_050);
        host.command("Bob", "/party accept");
        assertEquals("[Party] You don't have any pending invites!", lastMessage("Bob"));
        assertNull(partyOf("Bob"));
        assertFalse(party.hasPendingInvite(id("Bob")));
        // Carl's invite syncs are counted before ticking, so the check at the end sees only the
        // one sent when his expired invite is removed.
        int synced = payloads("Carl", SyncPendingInvitesPacket.class).size();
        // Two hundred ticks let Alice's combat status run out and let the tick remove Carl's
        // expired invite.
        host.tick(200);
        assertEquals(ONLINE, shown("Alice").status);
        assertFalse(party.hasPendingInvite(id("Carl")));
        assertEquals(synced + 1, payloads("Carl", SyncPendingInvitesPacket.class).size());
    }
}
