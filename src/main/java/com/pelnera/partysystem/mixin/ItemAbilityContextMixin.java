/*
 * Wraps ItemStack's use-related methods with PartyAbilityContext calls, so on the server anything
 * set off while a player uses, swings, consumes or carries an item is attributed to that player.
 * Every wrapped method has a HEAD injection that calls beginItemUse and a RETURN injection that
 * calls endItemUse with the same level and entity, so the two must stay paired when handlers are
 * added or changed. Client-side calls and users that are not server players skip both calls. If a
 * wrapped method throws, its RETURN injection does not run, so the matching end call is skipped
 * for that use.
 */
package com.pelnera.partysystem.mixin;

import com.pelnera.partysystem.combat.PartyAbilityContext;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStack.class)
public abstract class ItemAbilityContextMixin {
    /**
     * Only a server player on the logical server opens a context; mobs using items and client-side
     * calls stay unattributed, and end applies the same test so begin and end stay balanced.
     */
    private static void solspartysystem$begin(Level level, Entity user) {
        if (!level.isClientSide && user instanceof ServerPlayer player) {
            PartyAbilityContext.beginItemUse(player);
        }
    }

    private static void solspartysystem$end(Level level, Entity user) {
        if (!level.isClientSide && user instanceof ServerPlayer player) {
            PartyAbilityContext.endItemUse(player);
        }
    }

    /**
     * Right-click use of the stack, attributed to the player who holds it.
     */
    @Inject(method = "use", at = @At("HEAD"))
    private void solspartysystem$beginAbilityUse(Level level, Player player, InteractionHand hand,
                                                 CallbackInfoReturnable<InteractionResultHolder<ItemStack>> callback) {
        solspartysystem$begin(level, player);
    }

    @Inject(method = "use", at = @At("RETURN"))
    private void solspartysystem$endAbilityUse(Level level, Player player, InteractionHand hand,
                                               CallbackInfoReturnable<InteractionResultHolder<ItemStack>> callback) {
        solspartysystem$end(level, player);
    }

    /**
     * One handler covers both methods because each takes a UseOnContext and returns an
     * InteractionResult.
     */
    @Inject(method = {"useOn", "onItemUseFirst"}, at = @At("HEAD"))
    private void solspartysystem$beginBlockUse(UseOnContext context, CallbackInfoReturnable<InteractionResult> callback) {
        // A UseOnContext may carry no player; in that case neither begin nor end is called.
        if (context.getPlayer() != null) {
            solspartysystem$begin(context.getLevel(), context.getPlayer());
        }
    }

    @Inject(method = {"useOn", "onItemUseFirst"}, at = @At("RETURN"))
    private void solspartysystem$endBlockUse(UseOnContext context, CallbackInfoReturnable<InteractionResult> callback) {
        if (context.getPlayer() != null) {
            solspartysystem$end(context.getLevel(), context.getPlayer());
        }
    }

    /**
     * finishUsingItem completes a held use; the user can be any LivingEntity, and begin filters it
     * down to server players.
     */
    @Inject(method = "finishUsingItem", at = @At("HEAD"))
    private void solspartysystem$beginFinishUse(Level level, LivingEntity user, CallbackInfoReturnable<ItemStack> callback) {
        solspartysystem$begin(level, user);
    }

    @Inject(method = "finishUsingItem", at = @At("RETURN"))
    private void solspartysystem$endFinishUse(Level level, LivingEntity user, CallbackInfoReturnable<ItemStack> callback) {
        solspartysystem$end(level, user);
    }

    /**
     * releaseUsing and onUseTick share this parameter list; remainingTicks is not used here.
     */
    @Inject(method = {"releaseUsing", "onUseTick"}, at = @At("HEAD"))
    private void solspartysystem$beginContinuousUse(Level level, LivingEntity user, int remainingTicks, CallbackInfo callback) {
        solspartysystem$begin(level, user);
    }

    @Inject(method = {"releaseUsing", "onUseTick"}, at = @At("RETURN"))
    private void solspartysystem$endContinuousUse(Level level, LivingEntity user, int remainingTicks, CallbackInfo callback) {
        solspartysystem$end(level, user);
    }

    /**
     * Attributes effects from the item's melee hit to the attacking player; the context opens
     * before the item's own code runs.
     */
    @Inject(method = "hurtEnemy", at = @At("HEAD"))
    private void solspartysystem$beginHurtEnemy(LivingEntity target, Player player, CallbackInfoReturnable<Boolean> callback) {
        solspartysystem$begin(player.level(), player);
    }

    @Inject(method = "hurtEnemy", at = @At("RETURN"))
    private void solspartysystem$endHurtEnemy(LivingEntity target, Player player, CallbackInfoReturnable<Boolean> callback) {
        solspartysystem$end(player.level(), player);
    }

    /**
     * Same bracket for the follow-up call after a melee hit.
     */
    @Inject(method = "postHurtEnemy", at = @At("HEAD"))
    private void solspartysystem$beginPostHurtEnemy(LivingEntity target, Player player, CallbackInfo callback) {
        solspartysystem$begin(player.level(), player);
    }

    @Inject(method = "postHurtEnemy", at = @At("RETURN"))
    private void solspartysystem$endPostHurtEnemy(LivingEntity target, Player player, CallbackInfo callback) {
        solspartysystem$end(player.level(), player);
    }

    /**
     * Covers using the item directly on a living entity.
     */
    @Inject(method = "interactLivingEntity", at = @At("HEAD"))
    private void solspartysystem$beginEntityUse(Player player, LivingEntity target, InteractionHand hand,
                                                CallbackInfoReturnable<InteractionResult> callback) {
        solspartysystem$begin(player.level(), player);
    }

    @Inject(method = "interactLivingEntity", at = @At("RETURN"))
    private void solspartysystem$endEntityUse(Player player, LivingEntity target, InteractionHand hand,
                                              CallbackInfoReturnable<InteractionResult> callback) {
        solspartysystem$end(player.level(), player);
    }

    /**
     * inventoryTick runs for carried stacks and its holder can be any entity; only a server-player
     * holder opens a context, so effects an item applies while carried are attributed to the
     * player carrying it.
     */
    @Inject(method = "inventoryTick", at = @At("HEAD"))
    private void solspartysystem$beginInventoryTick(Level level, Entity holder, int slot, boolean selected,
                                                    CallbackInfo callback) {
        solspartysystem$begin(level, holder);
    }

    @Inject(method = "inventoryTick", at = @At("RETURN"))
    private void solspartysystem$endInventoryTick(Level level, Entity holder, int slot, boolean selected,
                                                  CallbackInfo callback) {
        solspartysystem$end(level, holder);
    }
}
