/*
 * Server lifecycle hooks: all PartyManager data is wiped when the server stops. A respawning party
 * member is set back to ONLINE and the party resynced, undoing the DEAD status set on death.
 */
package com.pelnera.partysystem.event;

import com.pelnera.partysystem.SolsPartySystem;
import com.pelnera.partysystem.party.Party;
import com.pelnera.partysystem.party.PartyManager;
import com.pelnera.partysystem.party.PartyMember;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

public class ServerEventHandler {

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The singleton outlives one server run, such as reopening a world in the same client, so
        // it is emptied here.
        PartyManager.getInstance().clearAllData();
        SolsPartySystem.LOGGER.info("Party data cleared on server shutdown.");
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Party party = PartyManager.getInstance().getPlayerParty(player.getUUID());
            if (party != null) {
                PartyMember member = party.getMember(player.getUUID());
                if (member != null) {
                    // Overwrites whatever status the member holds.
                    member.setStatus(PartyMember.PlayerStatus.ONLINE);
                    PartyManager.getInstance().syncPartyToAllMembers(party);
                }
            }
        }
    }
}
