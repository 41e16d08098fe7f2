/*
 * Reroutes the event firing inside Epic Fight's AnimationEvent execute and executeWithNewParams
 * methods. Each event's fire call is replaced by a call to PartyEpicFightCompat.fireAnimationEvent
 * with the same event, entity patch, animation and parameters. @Pseudo and remap = false let the
 * target be named as a string without being remapped.
 */
package com.pelnera.partysystem.mixin.compat;

import com.pelnera.partysystem.combat.PartyEpicFightCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Routes Epic Fight animation event firing through the party compat layer.
 */
@Pseudo
@Mixin(targets = "yesman.epicfight.api.animation.property.AnimationEvent", remap = false)
public abstract class EpicFightAnimationContextMixin {
    /**
     * Both overloads are listed so events fired through either path are rerouted. Because this is
     * a redirect, the original fire call no longer runs here. require = 0 lets the game load when
     * either target is absent.
     */
    @Redirect(
            method = {
                    "execute(Lyesman/epicfight/world/capabilities/entitypatch/LivingEntityPatch;Lyesman/epicfight/api/asset/AssetAccessor;FF)V",
                    "executeWithNewParams(Lyesman/epicfight/world/capabilities/entitypatch/LivingEntityPatch;Lyesman/epicfight/api/asset/AssetAccessor;FFLyesman/epicfight/api/animation/property/AnimationParameters;)V"
            },
            at = @At(
                    value = "INVOKE",
                    target = "Lyesman/epicfight/api/animation/property/AnimationEvent$Event;fire(Lyesman/epicfight/world/capabilities/entitypatch/LivingEntityPatch;Lyesman/epicfight/api/asset/AssetAccessor;Lyesman/epicfight/api/animation/property/AnimationParameters;)V"
            ),
            remap = false,
            require = 0
    )
    private void solspartysystem$scopeAnimation(@Coerce Object event, @Coerce Object patch, @Coerce Object animation, @Coerce Object params) {
        // @Coerce lets the Epic Fight types arrive as Object, so this class needs no Epic Fight
        // classes at compile time.
        PartyEpicFightCompat.fireAnimationEvent(event, patch, animation, params);
    }
}
