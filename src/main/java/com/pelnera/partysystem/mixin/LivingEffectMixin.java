/*
 * Filters mob effects added through addEffect(effect, source) on the server: a harmful effect is
 * refused when the party rules block an action from the attacker, and a beneficial one when they
 * block support from it. Neutral effects are never filtered. A refused effect returns false from
 * addEffect without running any of its body.
 */
package com.pelnera.partysystem.mixin;

import com.pelnera.partysystem.combat.PartyAbilityContext;
import com.pelnera.partysystem.combat.PartyCombatRelations;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEffectMixin {
    @Inject(method = "addEffect(Lnet/minecraft/world/effect/MobEffectInstance;Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true)
    private void solspartysystem$blockHostilePartyEffect(MobEffectInstance effect, @Nullable Entity source, CallbackInfoReturnable<Boolean> callback) {
        LivingEntity target = (LivingEntity) (Object) this;
        if (target.level().isClientSide) {
            return;
        }

        // With an explicit source, the attacker is the id of the player that owns that source;
        // with no source it falls back to whatever attacker id PartyAbilityContext reports active.
        UUID attackerId = source == null ? PartyAbilityContext.getActiveAttackerId() : PartyCombatRelations.findOwningPlayerId(source);
        // A harmful effect with no source, applied to the entity PartyAbilityContext marks as
        // active, is let through before any party check.
        if (effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL
            && source == null
            && PartyAbilityContext.isActiveEntity(target)) {
            return;
        }
        // An effect whose category is NEUTRAL matches neither branch and is always allowed.
        if ((effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL
                && PartyCombatRelations.shouldBlockPartyAction(attackerId, target))
            || (effect.getEffect().value().getCategory() == MobEffectCategory.BENEFICIAL
                && PartyCombatRelations.shouldBlockPartySupport(attackerId, target))) {
            callback.setReturnValue(false);
        }
    }
}
