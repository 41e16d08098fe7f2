/*
 * Tests one member's status rules without a host: AFK needs both the inactivity flag and no real
 * movement, combat and death keep a member from going AFK, and death and being offline outrank
 * combat.
 */
package com.pelnera.partysystem.party;

import static com.pelnera.partysystem.party.PartyMember.PlayerStatus.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class PartyMemberTest {
    /**
     * JUnit makes a new instance for each test method by default, so each test starts with its own
     * fresh member.
     */
    private final PartyMember member = new PartyMember(UUID.randomUUID(), "Mia", 0xFF5555, false);

    @Test
    void afkNeedsInactivityAndSparesFightersAndTheDead() {
        member.updateAfkStatus(true, 0L);
        assertEquals(AFK, member.getStatus());
        member.updateActivityFromPosition(1.0, 64.0, 1.0);
        assertEquals(ONLINE, member.getStatus());

        member.updateAfkStatus(true, 0L);
        // Shifting x by 0.005 keeps AFK, but the later step to 1.055 clears it, so tiny position
        // jitter does not count as activity.
        member.updateActivityFromPosition(1.005, 64.0, 1.0);
        assertEquals(AFK, member.getStatus());
        member.updateActivityFromPosition(1.055, 64.0, 1.0);
        assertEquals(ONLINE, member.getStatus());

        member.updateAfkStatus(true, 0L);
        member.updateAfkStatus(false, 0L);
        assertEquals(ONLINE, member.getStatus());

        member.markInCombat();
        // A timeout check right after markInCombat leaves the member in combat, so the AFK update
        // cannot take over.
        member.checkCombatTimeout();
        member.updateAfkStatus(true, 0L);
        assertEquals(IN_COMBAT, member.getStatus());

        member.setStatus(DEAD);
        member.updateAfkStatus(true, 0L);
        assertEquals(DEAD, member.getStatus());
    }

    @Test
    void deathAndPresenceOverrideCombat() {
        member.updateStats(0.0F, 20.0F, 20, 0, 0.0F);
        assertEquals(DEAD, member.getStatus());
        // Zero health marked the member dead; combat and coming online after that do not change
        // it, and health 5 brings back ONLINE.
        member.markInCombat();
        member.setOnline(true);
        assertEquals(DEAD, member.getStatus());
        member.updateStats(5.0F, 20.0F, 20, 0, 0.0F);
        assertEquals(ONLINE, member.getStatus());

        member.setOnline(false);
        // Offline wins over a later markInCombat, and coming back online gives ONLINE, not
        // IN_COMBAT.
        member.markInCombat();
        assertEquals(OFFLINE, member.getStatus());
        member.setOnline(true);
        assertTrue(member.isOnline());
        assertEquals(ONLINE, member.getStatus());
    }
}
