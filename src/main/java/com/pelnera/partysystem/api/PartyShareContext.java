/*
 * Immutable snapshot of one party's sharing state, as returned by PartyIntegrationApi; its
 * package-private constructor keeps creation inside this package.
 */
package com.pelnera.partysystem.api;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class PartyShareContext {

    private final int integrationVersion;
    private final UUID partyId;
    private final boolean sharedExpEnabled;
    private final Set<UUID> memberIds;
    private final int radius;

    PartyShareContext(int integrationVersion, UUID partyId, boolean sharedExpEnabled, Set<UUID> memberIds, int radius) {
        this.integrationVersion = integrationVersion;
        this.partyId = partyId;
        this.sharedExpEnabled = sharedExpEnabled;
        // The members are copied into a LinkedHashSet, keeping the source's iteration order, and
        // wrapped read-only, so later changes to the passed set do not show here and callers
        // cannot modify it.
        this.memberIds = Collections.unmodifiableSet(new LinkedHashSet<>(memberIds));
        this.radius = radius;
    }

    public int getIntegrationVersion() {
        return integrationVersion;
    }

    public UUID getPartyId() {
        return partyId;
    }

    public boolean isSharedExpEnabled() {
        return sharedExpEnabled;
    }

    public Set<UUID> getMemberIds() {
        return memberIds;
    }

    public int getRadius() {
        return radius;
    }
}
