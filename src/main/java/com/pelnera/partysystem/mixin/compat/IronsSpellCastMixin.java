/*
 * Wraps each Iron's Spells castSpell call for the casting player. It calls
 * PartyAbilityContext.beginItemUse at the head and endItemUse at each return, so whatever that
 * context tracks for the player covers the whole cast.
 */
package com.pelnera.partysystem.mixin.compat;

import com.pelnera.partysystem.combat.PartyAbilityContext;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "io.redspace.ironsspellbooks.api.spells.AbstractSpell", remap = false)
public abstract class IronsSpellCastMixin {
    /**
     * The method is matched by name only, and the handler parameters must line up with castSpell's
     * arguments for the injection to apply. require = 0 skips it silently otherwise.
     */
    @Inject(
            method = "castSpell",
            at = @At("HEAD"),
            remap = false,
            require = 0
    )
    private void solspartysystem$beginCast(Level level, int spellLevel, ServerPlayer player, @Coerce Object castSource, boolean triggerCooldown, CallbackInfo ci) {
        PartyAbilityContext.beginItemUse(player);
    }

    /**
     * RETURN fires before every normal return, so each early exit from castSpell also reaches
     * endItemUse.
     */
    @Inject(
            method = "castSpell",
            at = @At("RETURN"),
            remap = false,
            require = 0
    )
    private void solspartysystem$endCast(Level level, int spellLevel, ServerPlayer player, @Coerce Object castSource, boolean triggerCooldown, CallbackInfo ci) {
        PartyAbilityContext.endItemUse(player);
    }
}
