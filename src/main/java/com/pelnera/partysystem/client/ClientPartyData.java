/*
 * Holds the client's mirror of its current party, filled from server sync packets and read through
 * static getters. updatePartyData replaces settings, members and join requests in one call.
 * updateMemberStats then patches one member's vitals, status and position in place. clearPartyData
 * resets everything to the values the fields start with. The list of all parties is kept
 * separately and is left untouched by clearPartyData, and membership is decided only by whether a
 * party id is set.
 */
package com.pelnera.partysystem.client;

import com.pelnera.partysystem.network.packets.PartyListPacket;
import com.pelnera.partysystem.network.packets.SyncPartyDataPacket;
import com.pelnera.partysystem.party.PartyMember;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Client-seitige Datenspeicherung für Party-Informationen
 */
public class ClientPartyData {

    private static UUID currentPartyId = null;
    private static UUID leaderId = null;
    private static String leaderName = "";
    private static boolean pvpEnabled = false;
    private static boolean isPrivate = false;
    private static boolean sharedExpEnabled = true;
    /**
     * Default size limit, used before any sync and restored by clearPartyData.
     */
    private static int maxSize = 10;
    /**
     * Copy-on-write lists let other code iterate without locking while the contents are being
     * replaced.
     */
    private static final List<ClientMember> members = new CopyOnWriteArrayList<>();
    private static final List<JoinRequestEntry> joinRequests = new CopyOnWriteArrayList<>();
    private static final List<PartyListPacket.PartyListEntry> partyList = new CopyOnWriteArrayList<>();

    /**
     * Prüft, ob der Spieler in einer Party ist
     */
    public static boolean isInParty() {
        return currentPartyId != null;
    }

    /**
     * Gibt die aktuelle Party-ID zurück
     */
    public static UUID getCurrentPartyId() {
        return currentPartyId;
    }

    /**
     * Gibt die ID des Leaders zurück
     */
    public static UUID getLeaderId() {
        return leaderId;
    }

    public static String getLeaderName() {
        return leaderName;
    }

    /**
     * Prüft, ob PvP in der Party aktiviert ist
     */
    public static boolean isPvpEnabled() {
        return pvpEnabled;
    }

    /**
     * Prüft, ob die Party privat ist
     */
    public static boolean isPrivate() {
        return isPrivate;
    }

    /**
     * Prüft, ob gemeinsame Erfahrungspunkte aktiviert sind
     */
    public static boolean isSharedExpEnabled() {
        return sharedExpEnabled;
    }

    public static int getMaxSize() {
        return maxSize;
    }

    /**
     * Gibt alle Party-Mitglieder zurück
     */
    public static List<ClientMember> getMembers() {
        // The returned list is new, but it holds the same ClientMember objects, whose public
        // fields updateMemberStats changes in place, so a caller's snapshot still shows later stat
        // updates.
        return new ArrayList<>(members);
    }

    public static List<JoinRequestEntry> getJoinRequests() {
        return new ArrayList<>(joinRequests);
    }

    /**
     * Gibt die Anzahl der Party-Mitglieder zurück
     */
    public static int getMemberCount() {
        return members.size();
    }

    /**
     * Prüft, ob der angegebene Spieler der Leader ist
     */
    public static boolean isLeader(UUID playerId) {
        // Returns false while no leader is known, and also for a null player id.
        return leaderId != null && leaderId.equals(playerId);
    }

    /**
     * Scans the members in order and returns null when the id is not in the party.
     */
    public static ClientMember getMember(UUID playerId) {
        for (ClientMember member : members) {
            if (member.playerId.equals(playerId)) {
                return member;
            }
        }
        return null;
    }

    /**
     * Aktualisiert alle Party-Daten
     */
    public static void updatePartyData(UUID partyId, UUID leaderId, String leaderName, boolean pvp, boolean privateParty,
                                       boolean sharedExp, int maxSize, List<SyncPartyDataPacket.MemberData> memberData,
                                       List<SyncPartyDataPacket.JoinRequestData> joinRequestData) {
        ClientPartyData.currentPartyId = partyId;
        ClientPartyData.leaderId = leaderId;
        ClientPartyData.leaderName = leaderName;
        ClientPartyData.pvpEnabled = pvp;
        ClientPartyData.isPrivate = privateParty;
        ClientPartyData.sharedExpEnabled = sharedExp;
        ClientPartyData.maxSize = maxSize;
        // Members are rebuilt from scratch, so anyone missing from the packet disappears on the
        // client.
        members.clear();

        // Mitglieder hinzufügen
        for (SyncPartyDataPacket.MemberData data : memberData) {
            // The status number is used as an index into PlayerStatus.values(), so server and
            // client must share the enum order; an index outside that range throws
            // ArrayIndexOutOfBoundsException.
            ClientMember member = new ClientMember(
                    data.playerId,
                    data.playerName,
                    data.color,
                    data.isLeader,
                    data.isOnline,
                    PartyMember.PlayerStatus.values()[data.status],
                    data.health,
                    data.maxHealth,
                    data.foodLevel,
                    data.experienceLevel,
                    data.experienceProgress,
                    data.markerVisible
            );
            members.add(member);
        }

        // Join requests are replaced the same way, keeping only the name and the request time.
        joinRequests.clear();
        for (SyncPartyDataPacket.JoinRequestData data : joinRequestData) {
            joinRequests.add(new JoinRequestEntry(data.playerName, data.requestedAt));
        }
    }

    /**
     * Aktualisiert nur die Status-Daten eines Mitglieds
     */
    public static void updateMemberStats(UUID playerId, float health, float maxHealth, int foodLevel,
                                         int experienceLevel, float experienceProgress, int status,
                                         double posX, double posY, double posZ, String dimensionId) {
        // Only the first member with a matching id is updated; if none matches the call does
        // nothing, so stats for an unknown player are dropped.
        for (ClientMember member : members) {
            if (member.playerId.equals(playerId)) {
                member.health = health;
                member.maxHealth = maxHealth;
                member.foodLevel = foodLevel;
                member.experienceLevel = experienceLevel;
                member.experienceProgress = experienceProgress;
                member.status = PartyMember.PlayerStatus.values()[status];
                // Position and dimension are only set here. A member built by updatePartyData
                // keeps position 0,0,0 until its first stats update, and every full sync resets
                // this because it recreates the members.
                member.posX = posX;
                member.posY = posY;
                member.posZ = posZ;
                member.dimensionId = dimensionId;
                break;
            }
        }
    }

    /**
     * Löscht alle Party-Daten (z.B. beim Verlassen der Party)
     */
    public static void clearPartyData() {
        currentPartyId = null;
        leaderId = null;
        leaderName = "";
        pvpEnabled = false;
        isPrivate = false;
        // Shared experience resets to enabled, matching its initial value, while the other flags
        // reset to false.
        sharedExpEnabled = true;
        maxSize = 10;
        members.clear();
        joinRequests.clear();
    }

    /**
     * Aktualisiert die Liste aller aktiven Parties
     */
    public static void updatePartyList(List<PartyListPacket.PartyListEntry> entries) {
        // The list is replaced as a whole, so parties absent from the new entries vanish.
        partyList.clear();
        partyList.addAll(entries);
    }

    /**
     * Gibt die Liste aller aktiven Parties zurück
     */
    public static List<PartyListPacket.PartyListEntry> getPartyList() {
        return new ArrayList<>(partyList);
    }

    /**
     * Repräsentiert ein Party-Mitglied auf der Client-Seite
     */
    public static class ClientMember {
        /**
         * Only playerId is final; the other fields are public and mutable so that stats updates
         * can write them directly.
         */
        public final UUID playerId;
        public String playerName;
        public int color;
        public boolean isLeader;
        public boolean isOnline;
        public PartyMember.PlayerStatus status;
        public float health;
        public float maxHealth;
        public int foodLevel;
        public int experienceLevel;
        public float experienceProgress;
        public double posX;
        public double posY;
        public double posZ;
        public String dimensionId;
        public boolean markerVisible;

        public ClientMember(UUID playerId, String playerName, int color, boolean isLeader, boolean isOnline,
                            PartyMember.PlayerStatus status, float health, float maxHealth, int foodLevel,
                            int experienceLevel, float experienceProgress, boolean markerVisible) {
            this.playerId = playerId;
            this.playerName = playerName;
            this.color = color;
            this.isLeader = isLeader;
            this.isOnline = isOnline;
            this.status = status;
            this.health = health;
            this.maxHealth = maxHealth;
            this.foodLevel = foodLevel;
            this.experienceLevel = experienceLevel;
            this.experienceProgress = experienceProgress;
            this.markerVisible = markerVisible;
            // Set to an empty string so that the field is not null before the first stats update.
            this.dimensionId = "";
        }

        public String getStatusString() {
            // Any status without a case here gets an empty tag, and a null status would throw
            // NullPointerException.
            switch (status) {
                case AFK: return "[AFK]";
                case IN_COMBAT: return "[Combat]";
                case DEAD: return "[Dead]";
                case OFFLINE: return "[Offline]";
                default: return "";
            }
        }
    }

    /**
     * Client view of a pending join request: the requester's name and the request time as sent by
     * the server.
     */
    public static class JoinRequestEntry {
        public final String playerName;
        public final long requestedAt;

        public JoinRequestEntry(String playerName, long requestedAt) {
            this.playerName = playerName;
            this.requestedAt = requestedAt;
        }
    }
}
