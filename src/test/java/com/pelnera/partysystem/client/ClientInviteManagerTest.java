/*
 * Tests ClientInviteManager without a host: invites are set directly, and the stored list is
 * cleared after each test so none carry over.
 */
package com.pelnera.partysystem.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ClientInviteManagerTest {
    @AfterEach
    void clear() {
        ClientInviteManager.clear();
    }

    @Test
    void invitesAreListedNewestFirstAndDroppedOnceExpired() {
        long now = System.currentTimeMillis();
        // Expired's expiry equals now, so by the time getInvites runs it has passed and the invite
        // is dropped. The other two come back ordered by creation time, newest first.
        ClientInviteManager.setInvites(List.of(invite("Old", now - 2_000, now + 60_000),
                invite("Expired", now - 1_000, now), invite("New", now - 500, now + 60_000)));
        assertEquals(List.of("New", "Old"),
                ClientInviteManager.getInvites().stream().map(ClientInviteManager.InviteEntry::getInviterName).toList());
    }

    private static ClientInviteManager.InviteEntry invite(String inviter, long created, long expires) {
        return new ClientInviteManager.InviteEntry(inviter, inviter, UUID.randomUUID(), UUID.randomUUID(), expires, created, 1, List.of());
    }
}
