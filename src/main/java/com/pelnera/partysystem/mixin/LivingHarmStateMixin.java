/*
 * Guards direct changes to a living entity's health and absorption: a decrease is cancelled when
 * the active attacker may not harm the entity, and a heal or increase is cancelled when that
 * attacker may not support it. Both checks take the attacker id from PartyAbilityContext at the
 * moment of the call.
 */
package com.pelnera.partysystem.mixin;

import com.pelnera.partysystem.combat.PartyAbilityContext;
import com.pelnera.partysystem.combat.PartyCombatRelations;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class LivingHarmStateMixin {
    /**
     * Harm is blocked only on the server, never when the target is itself the active entity, and
     * only when the party rules forbid the active attacker acting on it.
     */
    private boolean solspartysystem$shouldBlockHarm() {
        LivingEntity target = (LivingEntity) (Object) this;
        return !target.level().isClientSide
            && !PartyAbilityContext.isActiveEntity(target)
            && PartyCombatRelations.shouldBlockPartyAction(PartyAbilityContext.getActiveAttackerId(), target);
    }

    /**
     * Unlike the harm check, this adds no client-side or active-entity exemption; whether support
     * is blocked there depends only on shouldBlockPartySupport.
     */
    private boolean solspartysystem$shouldBlockSupport() {
        return PartyCombatRelations.shouldBlockPartySupport(PartyAbilityContext.getActiveAttackerId(), (LivingEntity) (Object) this);
    }

    @Inject(method = "heal", at = @At("HEAD"), cancellable = true)
    private void solspartysystem$blockOutsidePartyHeal(float amount, CallbackInfo ci) {
        // Zero or negative heal amounts never reach the party check.
        if (amount > 0.0F && solspartysystem$shouldBlockSupport()) {
            ci.cancel();
        }
    }

    @Inject(method = "setHealth", at = @At("HEAD"), cancellable = true)
    private void solspartysystem$blockPartyHealthReduction(float health, CallbackInfo callback) {
        LivingEntity target = (LivingEntity) (Object) this;
        // Equal values match neither branch, so writing the current health back is never
        // cancelled; going from 20 to 15 checks harm and from 15 to 20 checks support.
        if ((health < target.getHealth() && solspartysystem$shouldBlockHarm())
            || (health > target.getHealth() && solspartysystem$shouldBlockSupport())) {
            callback.cancel();
        }
    }

    @Inject(method = "setAbsorptionAmount", at = @At("HEAD"), cancellable = true)
    private void solspartysystem$blockPartyAbsorptionReduction(float absorption, CallbackInfo callback) {
        LivingEntity target = (LivingEntity) (Object) this;
        // Same rule as health: a lower absorption value checks harm, a higher one checks support,
        // and an unchanged one is always allowed.
        if ((absorption < target.getAbsorptionAmount() && solspartysystem$shouldBlockHarm())
            || (absorption > target.getAbsorptionAmount() && solspartysystem$shouldBlockSupport())) {
            callback.cancel();
        }
    }
}
