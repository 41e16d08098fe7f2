/*
 * Stops party allies from damaging or targeting each other at the LivingEntity level: hurt is cut
 * short on the server when the party rules block the damage, and canAttack answers false between
 * allies.
 */
package com.pelnera.partysystem.mixin;

import com.pelnera.partysystem.combat.PartyCombatRelations;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingCombatMixin {
    @Inject(method = "hurt", at = @At("HEAD"), cancellable = true)
    private void solspartysystem$blockPartyDamage(DamageSource source, float amount, CallbackInfoReturnable<Boolean> callback) {
        LivingEntity target = (LivingEntity) (Object) this;
        // Setting a return value at HEAD cancels hurt before any of its body runs and reports to
        // the caller that no damage was dealt; client-side calls pass through untouched.
        if (!target.level().isClientSide && PartyCombatRelations.shouldBlockPartyDamage(source, target)) {
            callback.setReturnValue(false);
        }
    }

    @Inject(method = "canAttack(Lnet/minecraft/world/entity/LivingEntity;)Z", at = @At("HEAD"), cancellable = true)
    private void solspartysystem$preventTargetingPartyAlly(LivingEntity target, CallbackInfoReturnable<Boolean> callback) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Unlike hurt, this has no side check, so canAttack answers false for allies on both
        // client and server.
        if (PartyCombatRelations.arePartyAllies(self, target)) {
            callback.setReturnValue(false);
        }
    }
}
