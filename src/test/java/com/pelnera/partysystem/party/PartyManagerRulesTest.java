/*
 * Runs party slash commands through the shared test host and checks the refusal message each rule
 * produces, then checks the manager state left behind: party count, member counts, pending invites
 * and leader. Each test sends commands as named players and compares the newest chat line that
 * player received. The helpers below wrap that pattern and count pending invites. Limits are
 * changed through PartyConfig.SERVER inside the tests, so assertions such as a party count of
 * exactly one hold only if the manager and config start empty and at their defaults for each test.
 */
package com.pelnera.partysystem.party;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnera.partysystem.HostTestSupport;
import com.pelnera.partysystem.config.PartyConfig;
import com.pelnera.partysystem.network.packets.PingLocationPacket;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class PartyManagerRulesTest extends HostTestSupport {
    /**
     * The singleton is read once for the whole class, so every test works on the same manager and
     * depends on it holding only what that test created.
     */
    private static final PartyManager MANAGER = PartyManager.getInstance();

    /**
     * Runs the command as the named player and checks the newest message that player got; the
     * command line is also the assertion message, so a failure names the command that caused it.
     */
    private void says(String name, String line, String expected) {
        host.command(name, line);
        assertEquals(expected, lastMessage(name), line);
    }

    /**
     * Counts the invites still pending for the player, found by mapping the name to its id.
     */
    private int invites(String name) {
        return MANAGER.getPendingInvitesForPlayer(id(name)).size();
    }

    @Test
    void createRefusedWhenInPartyOrDisabled() {
        party("A");
        says("A", "/party create", "[Party] You are already in a party!");
        // With creation switched off, a player outside any party is refused; the count of 1 shows
        // that neither refusal created a party.
        PartyConfig.SERVER.allowPartyCreation.set(false);
        host.join("B");
        says("B", "/party create", "[Party] Party creation is disabled on this server.");
        assertEquals(1, MANAGER.getAllParties().size());
    }

    @Test
    void inviteRefusals() {
        host.join("T");
        host.join("X");
        says("X", "/party invite T", "[Party] You are not in a party!");
        party("A", "B");
        says("B", "/party invite T", "[Party] Only the party leader can invite players!");
        says("A", "/party invite B", "[Party] B is already in a party!");
        says("A", "/party invite T", "[Party] Invite sent to T!");
        says("A", "/party invite T", "[Party] An invite to T is already pending.");
        // After leadership passes to B, B gets the same pending message for T, so the duplicate
        // check does not depend on who sent the first invite.
        host.command("A", "/party promote B");
        says("B", "/party invite T", "[Party] An invite to T is already pending.");
        // Denying clears the invite but starts a cooldown; the pattern allows 29 or 30 so a second
        // ticking over between the deny and the new invite does not fail the test.
        host.command("T", "/party deny");
        host.command("B", "/party promote A");
        host.command("A", "/party invite T");
        assertTrue(lastMessage("A").matches("\\[Party] Please wait (29|30) seconds before inviting T again\\."), lastMessage("A"));
        assertEquals(0, invites("T"));
        // A size limit of 1 makes a new one-member party already full, so Y's invite is refused
        // and nothing is stored for T.
        PartyConfig.SERVER.maxPartySize.set(1);
        party("Y");
        says("Y", "/party invite T", "[Party] Party is full!");
        assertEquals(0, invites("T"));
    }

    @Test
    void targetHoldsAtMostTwelveInvites() {
        host.join("T");
        // Thirteen one-player parties each invite T; the first twelve invites are stored, and the
        // thirteenth leader, L12, is refused, which leaves the count at 12.
        for (int i = 0; i < 13; i++) {
            party("L" + i);
            host.command("L" + i, "/party invite T");
        }
        assertEquals("[Party] T already has too many pending invites.", lastMessage("L12"));
        assertEquals(12, invites("T"));
    }

    @Test
    void acceptTakesNewestOrNamedInvite() {
        host.join("B");
        says("B", "/party accept", "[Party] You don't have any pending invites!");
        party("A");
        party("C");
        host.command("A", "/party invite B");
        host.command("C", "/party invite B");
        says("B", "/party accept Z", "[Party] No pending invite found from Z.");
        // With no name given, B joins the party of the later invite, C's, over A's.
        says("B", "/party accept", "[Party] You have joined C's party!");
        host.join("E");
        host.command("A", "/party invite E");
        host.command("C", "/party invite E");
        // The inviter name matches without regard to case: "a" selects A's invite.
        says("E", "/party accept a", "[Party] You have joined A's party!");
        // Each party now has two members, and joining A's party also removed E's other pending
        // invite, the one from C.
        assertEquals(List.of(2, 2), List.of(partyOf("A").getMemberCount(), partyOf("C").getMemberCount()));
        assertEquals(0, invites("E"));
    }

    @Test
    void acceptRefusedForFullOrGoneParty() {
        // With a limit of 2, A's party is full once B joins, so C's still-pending invite is
        // refused with the full message.
        PartyConfig.SERVER.maxPartySize.set(2);
        party("A");
        host.join("B");
        host.join("C");
        host.command("A", "/party invite B");
        host.command("A", "/party invite C");
        host.command("B", "/party accept");
        says("C", "/party accept", "[Party] The party is now full!");
        assertNull(partyOf("C"));
        party("D");
        host.command("D", "/party invite C");
        // D leaving its one-member party removes the party, so C's invite now points to a party
        // that no longer exists.
        host.command("D", "/party leave");
        says("C", "/party accept", "[Party] The party no longer exists!");
        assertNull(partyOf("C"));
        // C held two invites and both accepts were refused, yet none remain, so a refused accept
        // still uses up the invite.
        assertEquals(0, invites("C"));
    }

    @Test
    void acceptRefusedWhenAlreadyInAParty() {
        party("A");
        party("C");
        host.join("D");
        // D asks to join both A's and C's parties; a leader accepts a request with /party accept
        // and the requester's name.
        host.command("D", "/party request A");
        host.command("D", "/party request C");
        host.command("A", "/party accept D");
        // Once D is in A's party, C accepting D's other request is refused.
        says("C", "/party accept D", "[Party] D is already in a party!");
        host.join("B");
        host.command("A", "/party invite B");
        // B creates its own party while A's invite is still pending, so accepting that invite is
        // then refused.
        host.command("B", "/party create");
        says("B", "/party accept A", "[Party] You are already in a party!");
        // The counts show that neither refused accept moved anyone, and B is still leader of its
        // own party.
        assertEquals(List.of(2, 1, 1), List.of(partyOf("A").getMemberCount(), partyOf("C").getMemberCount(), partyOf("B").getMemberCount()));
        assertTrue(partyOf("B").isLeader(id("B")));
        assertSame(partyOf("A"), partyOf("D"));
    }

    @Test
    void leaderLeavingHandsOverAndLastMemberDisbands() {
        host.join("X");
        says("X", "/party leave", "[Party] You are not in a party!");
        party("A", "B");
        Party party = partyOf("A");
        // The leader leaving a two-member party hands leadership to the one left, and each side
        // gets its own message.
        says("A", "/party leave", "[Party] You have left the party. Leadership transferred to B.");
        assertEquals("[Party] A has left the party. B is now the leader!", lastMessage("B"));
        assertTrue(party.isLeader(id("B")));
        assertEquals(1, party.getMemberCount());
        // When the last member leaves, the party is disbanded and the manager drops it.
        says("B", "/party leave", "[Party] Party disbanded - leader left.");
        assertNull(partyOf("B"));
        assertTrue(MANAGER.getAllParties().isEmpty());
    }

    @Test
    void kickRules() {
        party("A", "B", "C");
        host.join("D");
        says("B", "/party kick C", "[Party] You must be the party leader to kick!");
        says("A", "/party kick A", "[Party] You cannot kick yourself!");
        says("A", "/party kick D", "[Party] D is not in your party!");
        // A name that matches no player gets a different message from a known player who is
        // outside the party.
        says("A", "/party kick Z", "[Party] Player not found in party!");
        host.quit("C");
        // C has quit and is kicked by a lowercase name, so kick works on offline members and
        // matches names without case; the reply repeats the name as typed, and contains is used
        // because it need not be A's last line.
        host.command("A", "/party kick c");
        assertTrue(messages("A").contains("[Party] Kicked c from the party."));
        assertNull(partyOf("C"));
        assertEquals(2, partyOf("A").getMemberCount());
    }

    @Test
    void promoteRules() {
        party("A", "B", "C");
        host.join("D");
        says("B", "/party promote C", "[Party] You must be the party leader!");
        // Promoting oneself gets the general transfer failure, not a message of its own.
        says("A", "/party promote A", "[Party] Failed to transfer leadership!");
        says("A", "/party promote D", "[Party] D is not in your party!");
        host.quit("C");
        // Unlike kick, promote refuses a member who is offline.
        says("A", "/party promote C", "[Party] Player not found or offline!");
        assertTrue(partyOf("A").isLeader(id("A")));
    }

    @Test
    void joinRefusedWhenInPartyOrFull() {
        // A limit of 2 makes the A-B party full; a direct join and a join request are both
        // refused, and no request is stored.
        PartyConfig.SERVER.maxPartySize.set(2);
        party("A", "B");
        party("C");
        says("C", "/party join A", "[Party] You are already in a party!");
        host.join("D");
        says("D", "/party join A", "[Party] This party is full!");
        says("D", "/party request A", "[Party] This party is full!");
        assertNull(partyOf("D"));
        assertTrue(partyOf("A").getJoinRequests().isEmpty());
    }

    @Test
    void pingHasCooldownAndConfigGate() throws InterruptedException {
        // With a one-second cooldown, A's second ping right away reaches B as nothing, while a
        // ping after a full second goes through.
        PartyConfig.SERVER.pingCooldownSeconds.set(1);
        host.join("X");
        says("X", "/party ping", "[Party] You are not in a party!");
        party("A", "B");
        host.command("A", "/party ping");
        host.command("A", "/party ping");
        assertEquals(1, payloads("B", PingLocationPacket.class).size());
        // The wait must cover the whole cooldown; a shorter sleep would leave the third ping
        // refused and the count at 1.
        Thread.sleep(1_000);
        host.command("A", "/party ping");
        assertEquals(2, payloads("B", PingLocationPacket.class).size());
        PartyConfig.SERVER.allowPingSystem.set(false);
        says("B", "/party ping", "[Party] Ping system is disabled on this server.");
        // A also receives its own pings; its count is still 2, so B's refused ping sent nothing.
        assertEquals(2, payloads("A", PingLocationPacket.class).size());
    }

    @Test
    void settingsRefusedForMembersAndByConfigGates() {
        party("A", "B");
        says("B", "/party settings private on", "[Party] You must be the party leader to change settings!");
        // With both toggles disallowed, the leader's changes are refused and the party keeps PvP
        // off and shared EXP on; B's refused private setting leaves it public.
        PartyConfig.SERVER.allowPvpToggle.set(false);
        PartyConfig.SERVER.allowSharedExp.set(false);
        says("A", "/party settings pvp on", "[Party] PvP toggling is disabled on this server.");
        says("A", "/party settings sharedexp off", "[Party] Shared EXP is disabled on this server.");
        Party party = partyOf("A");
        assertEquals(List.of(false, false, true), List.of(party.isPvpEnabled(), party.isPrivate(), party.isSharedExpEnabled()));
    }

    @Test
    void partyChatRefusedOutsidePartyOrWhenDisabled() {
        host.join("X");
        says("X", "/pc hi", "[Party] You are not in a party!");
        party("A", "B");
        PartyConfig.SERVER.allowPartyChat.set(false);
        says("A", "/pc hi", "[Party] Party chat is disabled on this server.");
        // B's newest line is still the join message, so the refused chat reached no one.
        assertEquals("[Party] You have joined A's party!", lastMessage("B"));
    }
}
