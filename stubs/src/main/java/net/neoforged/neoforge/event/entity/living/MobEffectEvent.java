// Stand-in for the mod loader (NeoForge), not available here: only what the mod and the stand-in host call.
package net.neoforged.neoforge.event.entity.living;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public abstract class MobEffectEvent extends LivingEvent {
    private final MobEffectInstance effectInstance;

    protected MobEffectEvent(LivingEntity entity, MobEffectInstance effectInstance) {
        super(entity);
        this.effectInstance = effectInstance;
    }

    public MobEffectInstance getEffectInstance() { return effectInstance; }

    /** Asks whether an effect may be applied; DO_NOT_APPLY refuses it. */
    public static class Applicable extends MobEffectEvent {
        private final Entity source;
        private Result result = Result.DEFAULT;

        public Applicable(LivingEntity entity, MobEffectInstance effectInstance, @Nullable Entity source) {
            super(entity, effectInstance);
            this.source = source;
        }

        @Nullable public Entity getEffectSource() { return source; }
        public Result getResult() { return result; }
        public void setResult(Result result) { this.result = result; }

        public enum Result {
            DEFAULT,
            DO_NOT_APPLY
        }
    }
}
