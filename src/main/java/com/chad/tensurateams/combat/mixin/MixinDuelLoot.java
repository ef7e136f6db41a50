/*
 * Stops a server-side player whose UUID has an active duel from collecting experience orbs or
 * arrows. It does this by cancelling, before it runs, the touch handler that both entity types
 * share.
 */
package com.chad.tensurateams.combat.mixin;

import com.chad.tensurateams.combat.CombatService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * A fighter in an active duel cannot pick up experience orbs or arrows.
 */
@Mixin({ExperienceOrb.class, AbstractArrow.class})
public abstract class MixinDuelLoot {
    @Inject(method = "playerTouch", at = @At("HEAD"), cancellable = true)
    private void tensuraTeams$noDuelPickup(Player player, CallbackInfo info) {
        // Client-side players never match the pattern, so only the server decides, and players
        // outside a duel pick up as usual.
        if (player instanceof ServerPlayer serverPlayer
                && CombatService.activeDuel(serverPlayer.getUUID())) {
            info.cancel();
        }
    }
}
