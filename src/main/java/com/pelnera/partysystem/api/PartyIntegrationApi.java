/*
 * Exposes a static, non-instantiable entry point through which other code learns a player's party
 * experience-sharing settings. Both lookups resolve the player's UUID to a party via the
 * PartyManager singleton and snapshot it into a PartyShareContext, returning empty when the
 * player, id or party is absent.
 */
package com.pelnera.partysystem.api;

import com.pelnera.partysystem.config.PartyConfig;
import com.pelnera.partysystem.party.Party;
import com.pelnera.partysystem.party.PartyManager;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class PartyIntegrationApi {

    public static final int INTEGRATION_VERSION = 1;

    private PartyIntegrationApi() {
    }

    public static int getIntegrationVersion() {
        return INTEGRATION_VERSION;
    }

    public static Optional<PartyShareContext> getShareContext(ServerPlayer player) {
        return player == null ? Optional.empty() : getShareContext(player.getUUID());
    }

    public static Optional<PartyShareContext> getShareContext(UUID playerId) {
        if (playerId == null) {
            return Optional.empty();
        }

        Party party = PartyManager.getInstance().getPlayerParty(playerId);
        if (party == null) {
            return Optional.empty();
        }

        // Sharing is reported as enabled only when both the server config and the party's own flag
        // allow it, e.g. config true with party false gives false.
        boolean enabled = PartyConfig.SERVER.allowSharedExp.get() && party.isSharedExpEnabled();
        return Optional.of(new PartyShareContext(
                INTEGRATION_VERSION,
                party.getPartyId(),
                enabled,
                party.getMemberIds(),
                PartyConfig.SERVER.sharedExpRadius.get()
        ));
    }
}
