// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float maxHealth = 20.0F;
    private float health = 20.0F;
    private float absorption;
    private final List<MobEffectInstance> effects = new ArrayList<>();

    protected LivingEntity(Level level) {
        super(level);
    }

    public float getHealth() { return health; }
    public float getMaxHealth() { return maxHealth; }
    public float getAbsorptionAmount() { return absorption; }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, maxHealth));
    }

    public void setAbsorptionAmount(float absorption) {
        this.absorption = Math.max(0.0F, absorption);
    }

    public boolean isDeadOrDying() { return health <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && !isDeadOrDying(); }

    public boolean addEffect(MobEffectInstance effect) {
        return effects.add(effect);
    }
}
