/*
 * Holds a deadline for each disconnected player, after which removal is due. Disconnecting sets
 * the deadline to the current time plus the grace period, and reconnecting or removing the player
 * clears it. takeDue hands back each expired player once.
 */
package com.pelnera.partysystem.party;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class OfflinePartyTracker {
    /**
     * Maps player id to an absolute removal time in milliseconds. A newer disconnect replaces the
     * older deadline.
     */
    private final Map<UUID, Long> deadlines = new ConcurrentHashMap<>();

    void disconnected(UUID playerId, long now) {
        deadlines.put(playerId, PartyLifecycleRules.offlineRemovalDeadline(now));
    }

    void connected(UUID playerId) {
        deadlines.remove(playerId);
    }

    void remove(UUID playerId) {
        deadlines.remove(playerId);
    }

    List<UUID> takeDue(long now) {
        List<UUID> due = new ArrayList<>();
        // Loops over a copy of the entries. The two-argument remove deletes an entry only if its
        // deadline is still the one that was checked, so an entry replaced or cleared meanwhile is
        // not returned.
        for (Map.Entry<UUID, Long> entry : new ArrayList<>(deadlines.entrySet())) {
            if (PartyLifecycleRules.isOfflineRemovalDue(entry.getValue(), now)
                && deadlines.remove(entry.getKey(), entry.getValue())) {
                due.add(entry.getKey());
            }
        }
        return due;
    }

    void clear() {
        deadlines.clear();
    }
}
