/*
 * Holds one party's state in memory: members keyed by player id, pending invite ids, timed join
 * requests with requester names, and three on/off settings. Each member gets a display color that
 * differs from every other current member's. Colors come from a fixed palette first, then from
 * random 24-bit values, and they are freed when a member leaves. Adding a member clears that
 * player's invite and join request. Leadership moves through transferLeadership, which keeps the
 * member leader flags and leaderId/leaderName in step.
 */
package com.pelnera.partysystem.party;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * パーティーのメンバー・招待・参加申請・設定を保持するクラス
 */
public class Party {
    
    /**
     * Generated randomly when the party is created and never changed.
     */
    private final UUID partyId;
    private UUID leaderId;
    private String leaderName;
    
    private final Map<UUID, PartyMember> members;
    private final Set<UUID> pendingInvites;
    /**
     * Maps requester id to the time the request was made, in milliseconds since the epoch.
     * joinRequestNames uses the same keys, and both maps are updated together.
     */
    private final Map<UUID, Long> joinRequests;
    private final Map<UUID, String> joinRequestNames;
    
    private final int maxSize;
    
    private boolean pvpEnabled;
    private boolean isPrivate;
    private boolean sharedExpEnabled;
    
    // メンバーに割り当てる色の候補
    private static final int[] COLOR_PALETTE = {
        0xFF5555, // Red (Light)
        0x55FF55, // Green (Light)
        0x5555FF, // Blue (Light)
        0xFFFF55, // Yellow (Light)
        0xFF55FF, // Magenta
        0x55FFFF, // Cyan
        0xFFA500, // Orange
        0x800080, // Purple
        0x00CED1, // Turquoise
        0xFFD700  // Gold
    };
    
    /**
     * Holds the color of each current member, so no two members share a color.
     */
    private final Set<Integer> usedColors;
    private final Random random;
    
    /**
     * The leader becomes the first member and counts toward maxSize. The color set is empty at
     * this point, so the leader gets the first palette entry.
     */
    public Party(UUID leaderId, String leaderName, int maxSize, boolean pvpEnabled, boolean isPrivate, boolean sharedExpEnabled) {
        this.partyId = UUID.randomUUID();
        this.leaderId = leaderId;
        this.leaderName = leaderName;
        this.members = new ConcurrentHashMap<>();
        this.pendingInvites = ConcurrentHashMap.newKeySet();
        this.joinRequests = new ConcurrentHashMap<>();
        this.joinRequestNames = new ConcurrentHashMap<>();
        this.maxSize = maxSize;
        this.pvpEnabled = pvpEnabled;
        this.isPrivate = isPrivate;
        this.sharedExpEnabled = sharedExpEnabled;
        this.usedColors = ConcurrentHashMap.newKeySet();
        this.random = new Random();
        
        // リーダーをメンバーとして登録
        int leaderColor = assignColor();
        PartyMember leaderMember = new PartyMember(leaderId, leaderName, leaderColor, true);
        this.members.put(leaderId, leaderMember);
    }
    
    public UUID getPartyId() { return partyId; }
    public UUID getLeaderId() { return leaderId; }
    public String getLeaderName() { return leaderName; }
    public int getMaxSize() { return maxSize; }
    public int getMemberCount() { return members.size(); }
    /**
     * Counts all members, online or offline, leader included.
     */
    public boolean isFull() { return members.size() >= maxSize; }
    public boolean isPvpEnabled() { return pvpEnabled; }
    public void setPvpEnabled(boolean pvpEnabled) { this.pvpEnabled = pvpEnabled; }
    public boolean isPrivate() { return isPrivate; }
    public void setPrivate(boolean isPrivate) { this.isPrivate = isPrivate; }
    public boolean isSharedExpEnabled() { return sharedExpEnabled; }
    public void setSharedExpEnabled(boolean sharedExpEnabled) { this.sharedExpEnabled = sharedExpEnabled; }
    
    public Collection<PartyMember> getMembers() { return members.values(); }
    public PartyMember getMember(UUID playerId) { return members.get(playerId); }
    public boolean isMember(UUID playerId) { return members.containsKey(playerId); }
    public boolean isLeader(UUID playerId) { return leaderId.equals(playerId); }
    
    /**
     * Scans the palette in order and takes the first color not in use, so a color freed earlier is
     * reused before later palette colors. Example: if the first two palette colors are taken and
     * the first is released, the next member gets the first again. Once all ten palette colors are
     * in use, it draws random 0x000000–0xFFFFFF values until one is unused.
     */
    private int assignColor() {
        // パレットから未使用の色を探す
        for (int color : COLOR_PALETTE) {
            if (!usedColors.contains(color)) {
                usedColors.add(color);
                return color;
            }
        }
        
        // パレットを使い切った場合は未使用のランダムな色を生成
        int newColor;
        do {
            newColor = random.nextInt(0x1000000);
        } while (usedColors.contains(newColor));
        
        usedColors.add(newColor);
        return newColor;
    }
    
    private void releaseColor(int color) {
        usedColors.remove(color);
    }
    
    public boolean addMember(UUID playerId, String playerName) {
        // Returns false for a full party or an existing member, and nothing changes in that case.
        if (isFull() || members.containsKey(playerId)) {
            return false;
        }
        
        int color = assignColor();
        PartyMember member = new PartyMember(playerId, playerName, color, false);
        members.put(playerId, member);
        // Joining clears any outstanding invite or join request this player had for this party.
        pendingInvites.remove(playerId);
        joinRequests.remove(playerId);
        joinRequestNames.remove(playerId);
        
        return true;
    }
    
    /**
     * Frees the member's color for reuse. leaderId and leaderName are left as they are, even when
     * the removed player is the leader.
     */
    public boolean removeMember(UUID playerId) {
        PartyMember member = members.remove(playerId);
        if (member != null) {
            releaseColor(member.getAssignedColor());
            return true;
        }
        return false;
    }
    
    /**
     * 指定したメンバーにリーダーを移譲する
     * @return 移譲できた場合true
     */
    public boolean transferLeadership(UUID newLeaderId) {
        // Fails if the target is not a member or is already the leader.
        if (!members.containsKey(newLeaderId) || newLeaderId.equals(leaderId)) {
            return false;
        }
        
        // 旧リーダーのフラグを外す
        PartyMember oldLeader = members.get(leaderId);
        // The current leader may have been removed already, so their entry can be missing.
        if (oldLeader != null) {
            oldLeader.setLeader(false);
        }
        
        // 新リーダーを設定
        PartyMember newLeader = members.get(newLeaderId);
        newLeader.setLeader(true);
        this.leaderId = newLeaderId;
        this.leaderName = newLeader.getPlayerName();
        
        return true;
    }
    
    /**
     * リーダー以外のメンバーから新リーダーをランダムに選ぶ
     * オンラインのメンバーを優先する
     * @return 移譲できた場合true
     */
    public boolean selectNewLeaderRandomly() {
        // Online non-leader members come first, so an offline member is chosen only when no other
        // member is online. Returns false when the leader is the only member.
        List<UUID> candidates = new ArrayList<>();
        
        // オンラインのメンバー（リーダー以外）を候補にする
        for (PartyMember member : members.values()) {
            if (!member.getPlayerId().equals(leaderId) && member.isOnline()) {
                candidates.add(member.getPlayerId());
            }
        }
        
        // オンラインの候補がいなければオフラインのメンバーも含める
        if (candidates.isEmpty()) {
            for (PartyMember member : members.values()) {
                if (!member.getPlayerId().equals(leaderId)) {
                    candidates.add(member.getPlayerId());
                }
            }
        }
        
        // 候補がいなければ失敗
        if (candidates.isEmpty()) {
            return false;
        }
        
        // Picks uniformly among the candidates with the party's shared Random.
        UUID newLeaderId = candidates.get(random.nextInt(candidates.size()));
        return transferLeadership(newLeaderId);
    }
    
    public void addPendingInvite(UUID playerId) {
        pendingInvites.add(playerId);
    }
    
    public void removePendingInvite(UUID playerId) {
        pendingInvites.remove(playerId);
    }
    
    public boolean hasPendingInvite(UUID playerId) {
        return pendingInvites.contains(playerId);
    }
    
    /**
     * The invite set and both join-request maps are returned as copies, so changes to them do not
     * reach the party.
     */
    public Set<UUID> getPendingInvites() {
        return new HashSet<>(pendingInvites);
    }
    
    public void addJoinRequest(UUID playerId, String playerName) {
        // The request time is when this method runs, and asking again resets it.
        joinRequests.put(playerId, System.currentTimeMillis());
        joinRequestNames.put(playerId, playerName);
    }
    
    public void removeJoinRequest(UUID playerId) {
        joinRequests.remove(playerId);
        joinRequestNames.remove(playerId);
    }
    
    public boolean hasJoinRequest(UUID playerId) {
        return joinRequests.containsKey(playerId);
    }
    
    public Map<UUID, Long> getJoinRequests() {
        return new HashMap<>(joinRequests);
    }
    
    public Map<UUID, String> getJoinRequestNames() {
        return new HashMap<>(joinRequestNames);
    }
    
    /**
     * オンラインのメンバー数を返す
     */
    public int getOnlineMemberCount() {
        int count = 0;
        for (PartyMember member : members.values()) {
            if (member.isOnline()) {
                count++;
            }
        }
        return count;
    }
    
    /**
     * 全メンバーのUUIDのコピーを返す
     */
    public Set<UUID> getMemberIds() {
        return new HashSet<>(members.keySet());
    }
}
