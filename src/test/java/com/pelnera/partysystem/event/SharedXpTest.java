/*
 * Tests that experience from a picked-up orb is split among party members who are online, nearby
 * and in the same dimension. It also tests that the picker keeps the whole orb when no one else
 * qualifies, when the picker is AFK, or when sharing is off for the party or for the server.
 */
package com.pelnera.partysystem.event;

import static org.junit.jupiter.api.Assertions.*;

import com.pelnera.partysystem.PartyEventsTestBase;
import com.pelnera.partysystem.config.PartyConfig;
import com.pelnera.partysystem.party.PartyMember.PlayerStatus;

import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;

import org.junit.jupiter.api.Test;

class SharedXpTest extends PartyEventsTestBase {
    private int xp(String name) {
        return p(name).totalExperience;
    }

    @Test
    void orbIsSplitWithOnlineMembersNearby() {
        party("Alice", "Bob", "Carl", "Dave");
        // Carl stands 60 blocks away and Dave is in the Nether, so neither gets a share.
        host.move("Carl", 60.0, 64.0, 0.0, null);
        host.move("Dave", 0.0, 64.0, 0.0, Level.NETHER);
        host.pickupXp("Alice", 11);
        // 11 split between Alice and Bob gives Alice 6 and Bob 5, so the odd point stays with the
        // picker.
        assertEquals(6, xp("Alice"));
        assertEquals(5, xp("Bob"));
        assertEquals(0, xp("Carl"));
        assertEquals(0, xp("Dave"));
    }

    @Test
    void absentMembersAndSwitchedOffSharingKeepTheOrbWhole() {
        party("Alice", "Bob", "Carl", "Dave");
        // Bob is AFK, Carl is dead and Dave is offline, so none of them share and Alice keeps all
        // 4.
        member("Bob").setStatus(PlayerStatus.AFK);
        host.die("Carl");
        host.quit("Dave");
        host.pickupXp("Alice", 4);
        assertEquals(4, xp("Alice"));

        member("Bob").setStatus(PlayerStatus.ONLINE);
        // With the picker AFK the orb is not split, even though Bob is online again.
        member("Alice").setStatus(PlayerStatus.AFK);
        host.pickupXp("Alice", 4);
        member("Alice").setStatus(PlayerStatus.ONLINE);
        host.command("Alice", "/party settings sharedexp off");
        host.pickupXp("Alice", 4);
        host.command("Alice", "/party settings sharedexp on");
        // The server setting turns sharing off even though the party setting is back on.
        PartyConfig.SERVER.allowSharedExp.set(false);
        host.pickupXp("Alice", 4);
        // Four pickups of 4 that are never split give Alice 16.
        assertEquals(16, xp("Alice"));
        assertEquals(0, xp("Bob"));

        // The game fires the event once for each unit of a merged orb: every unit is split whole.
        PartyConfig.SERVER.allowSharedExp.set(true);
        ExperienceOrb orb = new ExperienceOrb(p("Alice").level(), 0.0, 64.0, 0.0, 10);
        NeoForge.EVENT_BUS.post(new PlayerXpEvent.PickupXp(p("Alice"), orb));
        NeoForge.EVENT_BUS.post(new PlayerXpEvent.PickupXp(p("Alice"), orb));
        // Two posts against an orb worth 10 leave the orb worth 5 and give Bob 10.
        assertEquals(5, orb.value);
        assertEquals(10, xp("Bob"));
    }
}
