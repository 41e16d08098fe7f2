package com.pelnera.partysystem.party;

import java.util.UUID;

public class PartyMember {
    
    private final UUID playerId;
    private String playerName;
    private int assignedColor; // Color value assigned to this player
    private boolean isLeader;
    private boolean isOnline;
    private PlayerStatus status; // Current status (online, AFK, in combat, dead, offline)
    private long lastActivityTime; // Last time player was active (not AFK) - for AFK detection
    private long lastCombatTime; // Last time player was in combat (with grace period after leaving combat)
    private double lastX;
    private double lastY;
    private double lastZ;
    private static final long COMBAT_TIMEOUT_MS = 10000; // 10 seconds after last combat activity
    
    // Player stats
    private float health;
    private float maxHealth;
    private int foodLevel;
    private int experienceLevel;
    private float experienceProgress; // Progress to next level
    
    // Marker visibility toggle
    private boolean markerVisible; // Whether this player's marker is visible
    
    public enum PlayerStatus {
        ONLINE,
        AFK,
        IN_COMBAT,
        DEAD,
        OFFLINE
    }
    
    public PartyMember(UUID playerId, String playerName, int assignedColor, boolean isLeader) {
        this.playerId = playerId;
        this.playerName = playerName;
        this.assignedColor = assignedColor;
        this.isLeader = isLeader;
        this.isOnline = true;
        this.status = PlayerStatus.ONLINE;
        this.lastActivityTime = System.currentTimeMillis();
        this.lastCombatTime = 0; // Not in combat initially
        // NaN marks "no position seen yet", so the first position update always counts as
        // activity.
        this.lastX = Double.NaN;
        this.lastY = Double.NaN;
        this.lastZ = Double.NaN;
        this.health = 20.0f;
        this.maxHealth = 20.0f;
        this.foodLevel = 20;
        this.experienceLevel = 0;
        this.experienceProgress = 0.0f;
        this.markerVisible = true; // Default to visible
    }
    
    public UUID getPlayerId() {
        return playerId;
    }
    
    public String getPlayerName() {
        return playerName;
    }
    
    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }
    
    public int getAssignedColor() {
        return assignedColor;
    }
    
    public void setAssignedColor(int color) {
        this.assignedColor = color;
    }
    
    public boolean isLeader() {
        return isLeader;
    }
    
    public void setLeader(boolean leader) {
        isLeader = leader;
    }
    
    public boolean isOnline() {
        return isOnline;
    }
    
    public void setOnline(boolean online) {
        this.isOnline = online;
        if (!online) {
            this.status = PlayerStatus.OFFLINE;
        } else if (this.status == PlayerStatus.OFFLINE) {
            this.status = PlayerStatus.ONLINE;
        }
    }
    
    public PlayerStatus getStatus() {
        return status;
    }
    
    public void setStatus(PlayerStatus status) {
        // If setting to IN_COMBAT, update combat time
        if (status == PlayerStatus.IN_COMBAT) {
            this.lastCombatTime = System.currentTimeMillis();
        }
        this.status = status;
    }
    
    /**
     * Mark player as in combat and update combat time
     */
    public void markInCombat() {
        this.lastCombatTime = System.currentTimeMillis();
        // The combat time is refreshed even for DEAD or OFFLINE players, but their status is kept.
        if (this.status != PlayerStatus.DEAD && this.status != PlayerStatus.OFFLINE) {
            this.status = PlayerStatus.IN_COMBAT;
        }
    }
    
    /**
     * Check if player should still be marked as in combat based on timeout
     * If lastCombatTime is at least COMBAT_TIMEOUT_MS ago, set status back to ONLINE
     */
    public void checkCombatTimeout() {
        // Status stays IN_COMBAT until this is called. With combat at time t, the first call at or
        // after t + 10000 ms sets ONLINE.
        if (this.status == PlayerStatus.IN_COMBAT) {
            long timeSinceCombat = System.currentTimeMillis() - this.lastCombatTime;
            if (timeSinceCombat >= COMBAT_TIMEOUT_MS) {
                this.status = PlayerStatus.ONLINE;
            }
        }
    }
    
    /**
     * Get the last combat time timestamp
     */
    public long getLastCombatTime() {
        return lastCombatTime;
    }
    
    public long getLastActivityTime() {
        return lastActivityTime;
    }
    
    public void updateActivity() {
        this.lastActivityTime = System.currentTimeMillis();
        if (this.status == PlayerStatus.AFK) {
            this.status = PlayerStatus.ONLINE;
        }
    }
    
    public void updateActivityFromPosition(double x, double y, double z) {
        // Squared distance, so 0.0001 means moving more than 0.01 units. Smaller jitter does not
        // reset the AFK timer, but the stored position still moves on.
        if (Double.isNaN(this.lastX) || distanceToLastPositionSqr(x, y, z) > 0.0001) {
            updateActivity();
        }
        this.lastX = x;
        this.lastY = y;
        this.lastZ = z;
    }
    
    /**
     * Update AFK status based on configurable settings
     * @param afkEnabled Whether AFK detection is enabled
     * @param afkTimeoutMs AFK timeout in milliseconds
     */
    public void updateAfkStatus(boolean afkEnabled, long afkTimeoutMs) {
        // Turning detection off clears an existing AFK status but leaves every other status alone.
        if (!afkEnabled) {
            // If AFK detection is disabled, ensure player is not AFK
            if (this.status == PlayerStatus.AFK) {
                this.status = PlayerStatus.ONLINE;
            }
            return;
        }
        
        // AFK detection is enabled, check if player should be marked as AFK
        if (!isOnline || this.status == PlayerStatus.DEAD || this.status == PlayerStatus.OFFLINE) {
            // Don't mark offline or dead players as AFK
            return;
        }
        
        // If in combat, don't mark as AFK
        if (this.status == PlayerStatus.IN_COMBAT) {
            return;
        }
        
        long timeSinceActivity = System.currentTimeMillis() - this.lastActivityTime;
        // A timeout of 0 or less marks the player AFK on the first check.
        if (timeSinceActivity >= afkTimeoutMs) {
            this.status = PlayerStatus.AFK;
        }
    }
    
    private double distanceToLastPositionSqr(double x, double y, double z) {
        double dx = x - this.lastX;
        double dy = y - this.lastY;
        double dz = z - this.lastZ;
        return dx * dx + dy * dy + dz * dz;
    }
    
    public float getHealth() {
        return health;
    }
    
    public void setHealth(float health) {
        this.health = health;
    }
    
    public float getMaxHealth() {
        return maxHealth;
    }
    
    public void setMaxHealth(float maxHealth) {
        this.maxHealth = maxHealth;
    }
    
    public int getFoodLevel() {
        return foodLevel;
    }
    
    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }
    
    public int getExperienceLevel() {
        return experienceLevel;
    }
    
    public void setExperienceLevel(int experienceLevel) {
        this.experienceLevel = experienceLevel;
    }
    
    public float getExperienceProgress() {
        return experienceProgress;
    }
    
    public void setExperienceProgress(float experienceProgress) {
        this.experienceProgress = experienceProgress;
    }
    
    public boolean isMarkerVisible() {
        return markerVisible;
    }
    
    public void setMarkerVisible(boolean markerVisible) {
        this.markerVisible = markerVisible;
    }
    
    public void updateStats(float health, float maxHealth, int foodLevel, int experienceLevel, float experienceProgress) {
        this.health = health;
        this.maxHealth = maxHealth;
        this.foodLevel = foodLevel;
        this.experienceLevel = experienceLevel;
        this.experienceProgress = experienceProgress;
        
        // Update status based on health
        if (health <= 0.0f) {
            this.status = PlayerStatus.DEAD;
        } else if (this.status == PlayerStatus.DEAD) {
            this.status = PlayerStatus.ONLINE;
        }
    }
}
