/*
 * Runs the party chat commands end to end through the test host. Players join, run /party
 * subcommands, and the tests check the chat lines they receive, the packets sent to them and the
 * state in PartyManager. MANAGER is the shared singleton, so pending invites and parties are read
 * from the same store the commands change. tail returns just the last few messages when earlier
 * setup output would get in the way.
 */
package com.pelnera.partysystem.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnera.partysystem.HostTestSupport;
import com.pelnera.partysystem.client.ClientPingManager;
import com.pelnera.partysystem.config.PartyConfig;
import com.pelnera.partysystem.network.packets.PartyDisbandedPacket;
import com.pelnera.partysystem.network.packets.PingLocationPacket;
import com.pelnera.partysystem.network.packets.SyncPartyDataPacket;
import com.pelnera.partysystem.network.packets.SyncPendingInvitesPacket;
import com.pelnera.partysystem.party.Party;
import com.pelnera.partysystem.party.PartyManager;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class PartyCommandsTest extends HostTestSupport {
    private static final PartyManager MANAGER = PartyManager.getInstance();

    private List<String> tail(String name, int count) {
        List<String> all = messages(name);
        // Returns a view of the last count messages; if count exceeds the number of messages, the
        // negative start index makes subList throw IndexOutOfBoundsException.
        return all.subList(all.size() - count, all.size());
    }

    @Test
    void createMakesPartyLedByPlayer() {
        host.join("A");
        host.command("A", "/party create");
        assertEquals("[Party] You have created a party!", lastMessage("A"));
        assertTrue(partyOf("A").isLeader(id("A")));
        assertEquals(1, partyOf("A").getMemberCount());
        // Creating a party sends exactly one party sync to the creator.
        assertEquals(1, payloads("A", SyncPartyDataPacket.class).size());
    }

    @Test
    void inviteReachesTarget() {
        party("A");
        host.join("B");
        // The baseline is taken after B joins, so only the sync caused by the invite is counted.
        int synced = payloads("B", SyncPendingInvitesPacket.class).size();
        host.command("A", "/party invite B");
        assertEquals("[Party] Invite sent to B!", lastMessage("A"));
        assertEquals(List.of("[Party] A has invited you to their party!",
                "[Party] Type /party accept A or /party deny A to respond. Expires in 60 seconds."), messages("B"));
        assertEquals(synced + 1, payloads("B", SyncPendingInvitesPacket.class).size());
        // The pending invite stored for B points at A's party.
        assertEquals(partyOf("A").getPartyId(), MANAGER.getPendingInvitesForPlayer(id("B")).get(0).getPartyId());
    }

    @Test
    void acceptJoinsInvitingParty() {
        party("A");
        host.join("B");
        host.command("A", "/party invite B");
        // With a single pending invite, accept needs no name.
        host.command("B", "/party accept");
        assertEquals("[Party] You have joined A's party!", lastMessage("B"));
        assertEquals("[Party] B has joined the party!", lastMessage("A"));
        assertEquals(partyOf("A"), partyOf("B"));
        assertTrue(MANAGER.getPendingInvitesForPlayer(id("B")).isEmpty());
    }

    @Test
    void denyByNameDeclinesThatInviteAndTellsInviter() {
        party("A");
        party("C");
        host.join("B");
        host.command("A", "/party invite B");
        host.command("C", "/party invite B");
        // Denying by name removes only A's invite: A is told, C's invite stays pending, and C
        // receives nothing further.
        host.command("B", "/party deny A");
        assertEquals("[Party] You have declined the party invite.", lastMessage("B"));
        assertEquals("[Party] B has declined your invite.", lastMessage("A"));
        assertEquals("[Party] Invite sent to B!", lastMessage("C"));
        assertEquals(List.of("C"), MANAGER.getPendingInvitesForPlayer(id("B")).stream()
                .map(PartyManager.PartyInvite::getInviterName).collect(Collectors.toList()));
    }

    @Test
    void leaveRemovesMember() {
        party("A", "B");
        host.command("B", "/party leave");
        assertEquals("[Party] You have left the party.", lastMessage("B"));
        assertEquals("[Party] B has left the party.", lastMessage("A"));
        assertNull(partyOf("B"));
        assertEquals(1, partyOf("A").getMemberCount());
        // The leaver is sent a disband packet even though the party goes on under A.
        assertEquals(1, payloads("B", PartyDisbandedPacket.class).size());
    }

    @Test
    void kickRemovesOnlineMember() {
        party("A", "B");
        host.command("A", "/party kick B");
        assertEquals("[Party] You have been kicked from the party.", lastMessage("B"));
        assertEquals("[Party] Kicked B from the party.", lastMessage("A"));
        assertNull(partyOf("B"));
        assertEquals(1, partyOf("A").getMemberCount());
    }

    @Test
    void promoteHandsLeadership() {
        party("A", "B");
        host.command("A", "/party promote B");
        assertEquals("[Party] B is now the party leader!", lastMessage("A"));
        assertEquals("[Party] B is now the party leader!", lastMessage("B"));
        assertTrue(partyOf("A").isLeader(id("B")));
    }

    @Test
    void listShowsEveryPartyWithPrivacyAndCount() {
        host.join("B");
        host.command("B", "/party list");
        // With no parties, the list prints its header and a single notice.
        assertEquals(List.of("=== Available Parties ===", "No parties available."), messages("B"));
        party("A");
        party("C");
        host.command("C", "/party settings private on");
        host.command("B", "/party list");
        assertEquals("=== Available Parties ===", tail("B", 3).get(0));
        // Listing order is not fixed, so the last two lines are compared as a set; each reads
        // leader's party, PUBLIC or PRIVATE, and count out of 10.
        assertEquals(Set.of("A's Party [PUBLIC] - 1/10", "C's Party [PRIVATE] - 1/10"), Set.copyOf(tail("B", 2)));
    }

    @Test
    void infoShowsSettingsAndMembers() {
        party("A", "B");
        // B quits but stays a member, so info still counts 2/10 and lists B as Offline.
        host.quit("B");
        host.command("A", "/party info");
        assertEquals(List.of("=== A's Party ===", "Members: 2/10", "PvP: OFF", "Private: NO", "Shared EXP: ON", "--- Members ---"),
                tail("A", 8).subList(0, 6));
        assertEquals(Set.of("  - A [Leader]", "  - B (Offline)"), Set.copyOf(tail("A", 2)));
        host.join("D");
        host.command("D", "/party info");
        assertEquals("[Party] You are not in a party!", lastMessage("D"));
    }

    @Test
    void requestTellsLeader() {
        party("A");
        host.join("B");
        // The lower-case "a" still finds A's party, so the leader name is matched without regard
        // to case.
        host.command("B", "/party request a");
        assertEquals("[Party] Join request sent to A's party!", lastMessage("B"));
        assertEquals(List.of("[Party] B has requested to join your party!", "[Party] Use /party accept B or /party deny B"), tail("A", 2));
        assertTrue(partyOf("A").hasJoinRequest(id("B")));
        host.command("B", "/party request A");
        // A second request to the same party is refused, and an unknown leader name is reported.
        assertEquals("[Party] You already have a pending request to this party!", lastMessage("B"));
        host.command("B", "/party request Z");
        assertEquals("[Party] No party found with leader: Z", lastMessage("B"));
    }

    @Test
    void joinEntersPublicPartyButNotPrivateOne() {
        party("A");
        host.join("B");
        host.command("B", "/party join A");
        assertEquals("[Party] You have joined A's party!", lastMessage("B"));
        assertEquals("[Party] B has joined the party!", lastMessage("A"));
        assertEquals(partyOf("A"), partyOf("B"));
        host.command("A", "/party settings private on");
        host.join("C");
        host.command("C", "/party join A");
        // A private party refuses a direct join, points the player to /party request, and leaves C
        // with no party.
        assertEquals("[Party] This party is private! Use /party request A", lastMessage("C"));
        assertNull(partyOf("C"));
    }

    @Test
    void leaderAcceptsAndDeniesJoinRequestsByName() {
        party("A");
        host.join("B");
        host.join("C");
        host.command("B", "/party request A");
        host.command("C", "/party request A");
        // The leader answers join requests by the requester's name: B is accepted into the party,
        // and C's request is removed and denied with a message to each side.
        host.command("A", "/party accept B");
        assertEquals("[Party] Your request to join A's party was accepted!", lastMessage("B"));
        assertEquals(partyOf("A"), partyOf("B"));
        host.command("A", "/party deny C");
        assertEquals("[Party] Your request to join A's party was denied.", lastMessage("C"));
        assertEquals("[Party] Join request from C denied.", lastMessage("A"));
        assertFalse(partyOf("A").hasJoinRequest(id("C")));
        assertNull(partyOf("C"));
    }

    @Test
    void pingGoesToMembersAtLookedAtBlockOrOwnPosition() {
        party("A", "B");
        host.bindClient("B");
        host.look("A", 0, 45);
        host.command("A", "/party ping");
        ClientPingManager.PingEntry ping = ClientPingManager.getActivePings().get(0);
        // A looks down at 45° and pings; B's client receives a ping at the looked-at spot (0.5,
        // 64.0, 1.5), and the sender is also sent one ping packet.
        assertEquals(List.of("A", 0.5, 64.0, 1.5), List.of(ping.playerName, ping.x, ping.y, ping.z));
        assertEquals(1, payloads("A", PingLocationPacket.class).size());
        host.move("B", 5, 64, 7, null);
        host.command("B", "/party ping");
        ping = ClientPingManager.getActivePings().get(1);
        // B's ping is placed at B's own position, (5, 64, 7), and appended after A's, which is
        // still active.
        assertEquals(List.of("B", 5.0, 64.0, 7.0), List.of(ping.playerName, ping.x, ping.y, ping.z));
    }

    @Test
    void settingsChangeParty() {
        party("A");
        host.command("A", "/party settings pvp on");
        host.command("A", "/party settings private on");
        host.command("A", "/party settings sharedexp off");
        // Each settings change replies with the same line, so only the last one is checked.
        assertEquals("[Party] Party settings updated!", lastMessage("A"));
        Party party = partyOf("A");
        assertEquals(List.of(true, true, false), List.of(party.isPvpEnabled(), party.isPrivate(), party.isSharedExpEnabled()));
    }

    @Test
    void partyChatReachesMembersInSenderColor() {
        party("A", "B");
        host.join("C");
        host.command("A", "/pc hello there");
        for (String member : List.of("A", "B")) {
            // The styled Component is read from the player's received messages at the index of the
            // last plain message, to check the colour as well as the text.
            Component line = host.player(member).getReceivedMessages().get(messages(member).size() - 1);
            assertEquals("[Party] A: hello there", line.getString());
            // Both recipients see the line in A's assigned member colour.
            assertEquals(partyOf("A").getMember(id("A")).getAssignedColor(), line.getStyle().getColor().getValue());
        }
        // The non-member C receives nothing, and /partychat reaches the party just as /pc does.
        assertTrue(messages("C").isEmpty());
        host.command("B", "/partychat hi all");
        assertEquals("[Party] B: hi all", lastMessage("A"));
    }

    @Test
    void bareCommandSyncsPartyAndOpensMenu() {
        party("A");
        int synced = payloads("A", SyncPartyDataPacket.class).size();
        host.command("A", "/party");
        assertEquals("[Party] Opening party menu...", lastMessage("A"));
        // A bare /party replies the same way to members and non-members, but only a member is sent
        // a new party sync.
        assertEquals(synced + 1, payloads("A", SyncPartyDataPacket.class).size());
        host.join("D");
        host.command("D", "/party");
        assertEquals("[Party] Opening party menu...", lastMessage("D"));
        assertTrue(payloads("D", SyncPartyDataPacket.class).isEmpty());
    }

    @Test
    void inviteAllFlagShownAndSetByOperatorsOnly() {
        List<Component> console = host.server().getConsoleMessages();
        host.console("/solsparty inviteall_feature");
        // The console reads and sets the flag, and each reply is checked as the latest console
        // message.
        assertEquals("[Party] Invite All feature is currently ENABLED.", console.get(console.size() - 1).getString());
        host.console("/solsparty inviteall_feature false");
        assertFalse(PartyConfig.SERVER.inviteAllFeatureEnabled.get());
        assertEquals("[Party] Invite All feature set to DISABLED. When disabled, only Server Admins can use Invite All.",
                console.get(console.size() - 1).getString());
        host.join("A");
        host.command("A", "/solsparty inviteall_feature true");
        // Before being made an operator, A gets the unknown-command reply and the flag stays off.
        assertTrue(lastMessage("A").startsWith("Unknown or incomplete command"));
        assertFalse(PartyConfig.SERVER.inviteAllFeatureEnabled.get());
        host.op("A");
        host.command("A", "/solsparty inviteall_feature true");
        assertTrue(PartyConfig.SERVER.inviteAllFeatureEnabled.get());
        String set = "[Party] Invite All feature set to ENABLED. When disabled, only Server Admins can use Invite All.";
        assertEquals(set, lastMessage("A"));
        // Once A is an operator, setting the flag replies identically to A and to the console.
        assertEquals(set, console.get(console.size() - 1).getString());
    }
}
