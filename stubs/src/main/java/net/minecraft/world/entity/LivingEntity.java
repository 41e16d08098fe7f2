// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float maxHealth = 20.0F;
    private float health = 20.0F;
    private float absorption;

    protected LivingEntity(Level level) {
        super(level);
    }

    public float getHealth() { return health; }
    public float getMaxHealth() { return maxHealth; }
    public float getAbsorptionAmount() { return absorption; }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, maxHealth));
    }

    public boolean isDeadOrDying() { return health <= 0.0F; }

    public boolean isAlive() { return !isRemoved() && !isDeadOrDying(); }}
