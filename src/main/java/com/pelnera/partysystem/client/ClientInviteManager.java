/*
 * Keeps the client's list of pending party invites in memory. setInvites replaces the whole list
 * and orders it newest first. getInvites drops entries whose expiration time has passed before
 * handing out a copy. removeInviteByInviter and clear remove entries directly. Each InviteEntry is
 * an immutable snapshot with timing helpers for display.
 */
package com.pelnera.partysystem.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Client-side manager for pending party invites.
 * Invites are only kept in client memory.
 */
public class ClientInviteManager {

    /**
     * A copy-on-write list lets reads and the removeIf calls proceed without extra locking, at the
     * cost of copying the backing array on every write.
     */
    private static final List<InviteEntry> activeInvites = new CopyOnWriteArrayList<>();

    public static void setInvites(List<InviteEntry> invites) {
        activeInvites.clear();

        if (invites != null && !invites.isEmpty()) {
            activeInvites.addAll(invites);
        }

        // Sorting by createdTime in descending order puts the most recent invite first, e.g.
        // created times 1000 and 5000 end up ordered 5000, 1000.
        activeInvites.sort(Comparator.comparingLong(InviteEntry::getCreatedTime).reversed());
    }

    public static List<InviteEntry> getInvites() {
        pruneExpired();
        return new ArrayList<>(activeInvites);
    }

    /**
     * The match ignores case, so removing "alex" also drops an invite from "Alex"; a null or blank
     * name changes nothing.
     */
    public static void removeInviteByInviter(String inviterName) {
        if (inviterName == null || inviterName.isBlank()) {
            return;
        }

        activeInvites.removeIf(invite -> invite.getInviterName().equalsIgnoreCase(inviterName));
    }

    public static void clear() {
        activeInvites.clear();
    }

    private static void pruneExpired() {
        long now = System.currentTimeMillis();
        // An invite counts as expired as soon as its expiration time equals the current time, not
        // only after it.
        activeInvites.removeIf(invite -> invite.getExpirationTime() <= now);
    }

    public static class InviteEntry {
        private final String inviterName;
        private final String partyLeaderName;
        private final UUID inviterId;
        private final UUID partyId;
        private final long expirationTime;
        private final long createdTime;
        private final int partyMemberCount;
        private final List<String> previewNames;

        public InviteEntry(String inviterName,
                           String partyLeaderName,
                           UUID inviterId,
                           UUID partyId,
                           long expirationTime,
                           long createdTime,
                           int partyMemberCount,
                           List<String> previewNames) {
            this.inviterName = inviterName;
            this.partyLeaderName = partyLeaderName;
            this.inviterId = inviterId;
            this.partyId = partyId;
            this.expirationTime = expirationTime;
            this.createdTime = createdTime;
            this.partyMemberCount = partyMemberCount;
            // The constructor keeps its own copy of the preview names and getPreviewNames hands
            // out another, so outside lists can never change the entry.
            this.previewNames = previewNames == null ? new ArrayList<>() : new ArrayList<>(previewNames);
        }

        public String getInviterName() {
            return inviterName;
        }

        public String getPartyLeaderName() {
            return partyLeaderName;
        }

        public UUID getInviterId() {
            return inviterId;
        }

        public UUID getPartyId() {
            return partyId;
        }

        public long getExpirationTime() {
            return expirationTime;
        }

        public long getCreatedTime() {
            return createdTime;
        }

        public int getPartyMemberCount() {
            return partyMemberCount;
        }

        public List<String> getPreviewNames() {
            return new ArrayList<>(previewNames);
        }

        public long getRemainingMillis() {
            // Clamped so that an expired invite reports zero rather than a negative number.
            return Math.max(0L, expirationTime - System.currentTimeMillis());
        }

        public long getDurationMillis() {
            long duration = expirationTime - createdTime;
            // Falls back to one minute when the expiration is not after creation. For example,
            // created 5000 and expiring 5000 gives 60000, while created 1000 and expiring 31000
            // gives 30000.
            return duration > 0L ? duration : 60_000L;
        }
    }
}
