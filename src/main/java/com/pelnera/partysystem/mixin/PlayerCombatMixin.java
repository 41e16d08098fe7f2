/*
 * Player-level party protection: canHarmPlayer answers false between allies, and a player's attack
 * is cancelled when the party rules block that player acting on the target, which also covers
 * non-player entities.
 */
package com.pelnera.partysystem.mixin;

import com.pelnera.partysystem.combat.PartyCombatRelations;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class PlayerCombatMixin {
    @Inject(method = "canHarmPlayer", at = @At("HEAD"), cancellable = true)
    private void solspartysystem$preventHarmingPartyMember(Player target, CallbackInfoReturnable<Boolean> callback) {
        Player self = (Player) (Object) this;
        // Returning false here covers player-versus-player harm between allies, alongside the
        // broader damage check in LivingCombatMixin.
        if (PartyCombatRelations.arePartyAllies(self, target)) {
            callback.setReturnValue(false);
        }
    }

    @Inject(method = "attack", at = @At("HEAD"), cancellable = true)
    private void solspartysystem$preventAttackingPartyOwnedEntity(Entity target, CallbackInfo callback) {
        Player self = (Player) (Object) this;
        // The attacker id here is the attacking player itself rather than PartyAbilityContext, so
        // melee is checked even when no ability context is open; cancelling at HEAD skips the rest
        // of attack for that target.
        if (PartyCombatRelations.shouldBlockPartyAction(self.getUUID(), target)) {
            callback.cancel();
        }
    }
}
