/*
 * Holds the timing rules used by party lifecycle code: the offline removal grace period, the
 * invite cooldown rounded up to whole seconds, and whether a party shows in the public list.
 */
package com.pelnera.partysystem.party;

public final class PartyLifecycleRules {
    /**
     * 5 × 60 × 1000 = 300000 ms, which is five minutes.
     */
    public static final long OFFLINE_REMOVAL_GRACE_MS = 5 * 60 * 1000L;
    public static final long INVITE_REPEAT_COOLDOWN_MS = 30_000L;

    private PartyLifecycleRules() {
    }

    public static long offlineRemovalDeadline(long disconnectedAt) {
        return disconnectedAt + OFFLINE_REMOVAL_GRACE_MS;
    }

    public static boolean isOfflineRemovalDue(long deadline, long now) {
        return now >= deadline;
    }

    /**
     * Rounds the remaining time up to whole seconds. Example: last invite at 0 and now = 12500
     * leaves 17500 ms, and (17500 + 999) / 1000 = 18 seconds. At 30000 ms or later the result is
     * 0.
     */
    public static long inviteCooldownSecondsRemaining(long lastInviteTime, long now) {
        long remainingMs = INVITE_REPEAT_COOLDOWN_MS - (now - lastInviteTime);
        return remainingMs <= 0 ? 0 : Math.max(1L, (remainingMs + 999L) / 1000L);
    }

    /**
     * A party is listed only if it is public and at least one member is online.
     */
    public static boolean shouldListPublicParty(boolean privateParty, int onlineMembers) {
        return !privateParty && onlineMembers > 0;
    }
}
