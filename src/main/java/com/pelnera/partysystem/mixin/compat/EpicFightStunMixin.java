/*
 * Lets the party layer veto Epic Fight stuns. At the very start of LivingEntityPatch.applyStun it
 * asks PartyEpicFightCompat.shouldBlockStun about the entity patch, and cancels the call when the
 * answer is true.
 */
package com.pelnera.partysystem.mixin.compat;

import com.pelnera.partysystem.combat.PartyEpicFightCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch", remap = false)
public abstract class EpicFightStunMixin {
    @Inject(
            method = "applyStun(Lyesman/epicfight/world/damagesource/StunType;F)Z",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private void solspartysystem$blockAlliedStun(@Coerce Object stunType, float stunTime, CallbackInfoReturnable<Boolean> cir) {
        // this is the mixed-in LivingEntityPatch. setReturnValue cancels applyStun before its body
        // runs, so the caller sees false and no stun logic executes.
        if (PartyEpicFightCompat.shouldBlockStun(this)) {
            cir.setReturnValue(false);
        }
    }
}
