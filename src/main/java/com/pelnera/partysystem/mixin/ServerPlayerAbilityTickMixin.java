/*
 * Brackets ServerPlayer.doTick with beginEntityTick and endEntityTick for that player, so work
 * done during the player's own tick is attributed to the player in the same way
 * ServerLevelEntityTickMixin does for entities ticked by the level.
 */
package com.pelnera.partysystem.mixin;

import com.pelnera.partysystem.combat.PartyAbilityContext;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerAbilityTickMixin {
    @Inject(method = "doTick", at = @At("HEAD"))
    private void solspartysystem$beginPlayerAbilities(CallbackInfo ci) {
        // Begin and end receive the same player instance, keeping the context calls paired for
        // each tick.
        PartyAbilityContext.beginEntityTick((ServerPlayer) (Object) this);
    }

    @Inject(method = "doTick", at = @At("RETURN"))
    private void solspartysystem$endPlayerAbilities(CallbackInfo ci) {
        PartyAbilityContext.endEntityTick((ServerPlayer) (Object) this);
    }
}
