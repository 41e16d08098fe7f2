/*
 * On the server, cancels state changes that leave an entity worse off (more freeze ticks, more
 * fire ticks, less air) when PartyCombatRelations says the attacker that PartyAbilityContext
 * currently reports active may not act on it. Each injection cancels the setter at its head, so
 * the entity keeps its old value.
 */
package com.pelnera.partysystem.mixin;

import com.pelnera.partysystem.combat.PartyAbilityContext;
import com.pelnera.partysystem.combat.PartyCombatRelations;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class EntityHarmStateMixin {
    private boolean solspartysystem$shouldBlockHarm() {
        Entity target = (Entity) (Object) this;
        // No block when the target is itself the entity PartyAbilityContext marks as active, so an
        // entity's own tick or item use can still change its own state.
        return !target.level().isClientSide
            && !PartyAbilityContext.isActiveEntity(target)
            && PartyCombatRelations.shouldBlockPartyAction(PartyAbilityContext.getActiveAttackerId(), target);
    }

    @Inject(method = "setTicksFrozen", at = @At("HEAD"), cancellable = true)
    private void solspartysystem$blockPartyFreezing(int ticks, CallbackInfo callback) {
        Entity target = (Entity) (Object) this;
        // Only increases are checked; thawing always goes through, so setting 40 frozen ticks down
        // to 0 is never cancelled.
        if (ticks > target.getTicksFrozen() && solspartysystem$shouldBlockHarm()) {
            callback.cancel();
        }
    }

    @Inject(method = "setRemainingFireTicks", at = @At("HEAD"), cancellable = true)
    private void solspartysystem$blockPartyIgnition(int ticks, CallbackInfo callback) {
        Entity target = (Entity) (Object) this;
        // As with freezing, lowering or keeping the fire ticks is never blocked; only raising them
        // can be.
        if (ticks > target.getRemainingFireTicks() && solspartysystem$shouldBlockHarm()) {
            callback.cancel();
        }
    }

    @Inject(method = "setAirSupply", at = @At("HEAD"), cancellable = true)
    private void solspartysystem$blockPartyAirDrain(int air, CallbackInfo callback) {
        Entity target = (Entity) (Object) this;
        // Here harm means a drop, so the comparison is reversed: refilling air is never cancelled.
        if (air < target.getAirSupply() && solspartysystem$shouldBlockHarm()) {
            callback.cancel();
        }
    }
}
