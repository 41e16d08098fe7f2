/*
 * Checks what happens to party members as players log out and back in through the test host:
 * status and chat notices, pending invites sent again on login, leadership passing only to an
 * online member, and removal on a later tick of members offline past the grace period. The grace
 * timer is forced by writing an old disconnect time into the manager's private offline tracker
 * through reflection, so these tests do not wait in real time.
 */
package com.pelnera.partysystem.party;

import static org.junit.jupiter.api.Assertions.*;

import com.pelnera.partysystem.PartyEventsTestBase;
import com.pelnera.partysystem.network.packets.SyncPendingInvitesPacket;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

class PartyPresenceTest extends PartyEventsTestBase {
    /** Starts the player's offline timer as if they had left five minutes ago. */
    private void offlineForFiveMinutes(String name) throws ReflectiveOperationException {
        // The tracker is private to the manager; the disconnect time is backdated by exactly
        // OFFLINE_REMOVAL_GRACE_MS, the boundary the later ticks are expected to act on.
        Field tracker = PartyManager.class.getDeclaredField("offlinePartyTracker");
        tracker.setAccessible(true);
        ((OfflinePartyTracker) tracker.get(MANAGER)).disconnected(id(name),
                System.currentTimeMillis() - PartyLifecycleRules.OFFLINE_REMOVAL_GRACE_MS);
    }

    @Test
    void logoutMarksOfflineAndLoginRestoresWithInvites() {
        party("Alice", "Bob");
        p("Carl");
        host.command("Alice", "/party invite Carl");
        host.quit("Bob");
        assertFalse(member("Bob").isOnline());
        assertEquals(PartyMember.PlayerStatus.OFFLINE, member("Bob").getStatus());
        assertEquals("[Party] Bob has disconnected.", lastMessage("Alice"));

        host.join("Bob");
        assertTrue(member("Bob").isOnline());
        assertEquals(PartyMember.PlayerStatus.ONLINE, member("Bob").getStatus());
        assertEquals("[Party] You have reconnected to your party.", lastMessage("Bob"));
        assertEquals("[Party] Bob has reconnected.", lastMessage("Alice"));

        host.quit("Carl");
        host.join("Carl");
        // Carl still holds Alice's invite, so logging back in sends one SyncPendingInvitesPacket.
        assertEquals(1, payloads("Carl", SyncPendingInvitesPacket.class).size());
    }

    @Test
    void leadershipPassesOnlyToAnOnlineMember() {
        Party party = party("Alice", "Bob", "Carl");
        // Carl is already offline when Alice quits, so leadership skips him and goes to Bob; once
        // Bob quits too, no one online is left and Bob keeps it.
        host.quit("Carl");
        host.quit("Alice");
        assertTrue(party.isLeader(id("Bob")));
        assertEquals("[Party] Alice has disconnected. Bob is now the leader!", lastMessage("Bob"));
        host.quit("Bob");
        assertTrue(party.isLeader(id("Bob")));
    }

    @Test
    void membersOfflineForFiveMinutesAreRemovedOnALaterTick() throws ReflectiveOperationException {
        Party party = party("Alice", "Bob", "Carl");
        host.quit("Carl");
        offlineForFiveMinutes("Carl");
        // Twenty ticks give the periodic removal check a chance to run before the assertions.
        host.tick(20);
        assertFalse(party.isMember(id("Carl")));
        assertNull(MANAGER.getPlayerParty(id("Carl")));
        assertEquals("[Party] Carl was removed after being offline for 5 minutes.", lastMessage("Bob"));

        host.quit("Bob");
        // Alice quits while still leader; when her time runs out, leadership goes to Bob, who is
        // back online, and the notice names him.
        host.quit("Alice");
        host.join("Bob");
        offlineForFiveMinutes("Alice");
        host.tick(20);
        assertTrue(party.isLeader(id("Bob")));
        assertEquals("[Party] Alice was removed after being offline for 5 minutes. Bob is now the leader!", lastMessage("Bob"));

        host.quit("Bob");
        // Bob is the last member, so his removal also removes the party from the manager.
        offlineForFiveMinutes("Bob");
        host.tick(20);
        assertNull(MANAGER.getParty(party.getPartyId()));
    }
}
