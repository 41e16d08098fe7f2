/*
 * Brackets each non-passenger entity tick in ServerLevel with beginEntityTick and endEntityTick on
 * PartyAbilityContext, so effects an entity causes during its own tick can be attributed. Both
 * calls take the same entity and must stay paired.
 */
package com.pelnera.partysystem.mixin;

import com.pelnera.partysystem.combat.PartyAbilityContext;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public abstract class ServerLevelEntityTickMixin {
    /**
     * The mixin targets ServerLevel only, so no client-side check is needed before opening the
     * context.
     */
    @Inject(method = "tickNonPassenger", at = @At("HEAD"))
    private void solspartysystem$beginAttributedEntityTick(Entity entity, CallbackInfo callback) {
        PartyAbilityContext.beginEntityTick(entity);
    }

    @Inject(method = "tickNonPassenger", at = @At("RETURN"))
    private void solspartysystem$endAttributedEntityTick(Entity entity, CallbackInfo callback) {
        PartyAbilityContext.endEntityTick(entity);
    }
}
