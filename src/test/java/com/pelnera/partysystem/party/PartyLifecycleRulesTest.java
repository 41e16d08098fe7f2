/*
 * Tests the lifecycle rules for parties. These are the tracker that reports disconnected players
 * whose offline grace has ended, and the invite cooldown rounded up to whole seconds.
 */
package com.pelnera.partysystem.party;

import static com.pelnera.partysystem.party.PartyLifecycleRules.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class PartyLifecycleRulesTest {
    @Test
    void offlinePlayersFallDueOnceWhenTheGraceEnds() {
        OfflinePartyTracker tracker = new OfflinePartyTracker();
        UUID left = UUID.randomUUID(), back = UUID.randomUUID(), kicked = UUID.randomUUID();
        tracker.disconnected(left, 1_000L);
        tracker.disconnected(back, 1_000L);
        tracker.disconnected(kicked, 1_000L);
        // Reconnecting and being removed both stop tracking, so only the player who left comes
        // due.
        tracker.connected(back);
        tracker.remove(kicked);
        // A player falls due exactly at disconnect time plus the grace, and not one millisecond
        // before.
        assertEquals(List.of(), tracker.takeDue(1_000L + OFFLINE_REMOVAL_GRACE_MS - 1));
        assertEquals(List.of(left), tracker.takeDue(1_000L + OFFLINE_REMOVAL_GRACE_MS));
        // A player already taken is not reported again, even at the largest time.
        assertEquals(List.of(), tracker.takeDue(Long.MAX_VALUE));

        tracker.disconnected(left, 0L);
        // clear drops pending players before they come due.
        tracker.clear();
        assertEquals(List.of(), tracker.takeDue(Long.MAX_VALUE));
    }

    @Test
    void inviteCooldownRoundsUpToWholeSeconds() {
        // With a 30-second cooldown starting at 0, 29 001 ms left rounds up to 30 and 1 ms left
        // rounds up to 1. At 30 000 ms nothing remains.
        assertEquals(30L, inviteCooldownSecondsRemaining(0L, 999L));
        assertEquals(1L, inviteCooldownSecondsRemaining(0L, 29_999L));
        assertEquals(0L, inviteCooldownSecondsRemaining(0L, 30_000L));
    }
}
