/*
 * Hooks the start of the server player's harm check: when the target is also a server player, the
 * answer comes from CombatService.damageAllowed and vanilla logic is skipped.
 */
package com.chad.tensurateams.combat.mixin;

import com.chad.tensurateams.combat.CombatService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets {@link CombatService#damageAllowed} decide whether one server player may harm another.
 */
@Mixin(ServerPlayer.class)
public abstract class MixinPlayerCombat {

    @Inject(method = "canHarmPlayer", at = @At("HEAD"), cancellable = true)
    private void tensuraTeams$pvp(Player target, CallbackInfoReturnable<Boolean> cir) {
        // The double cast is the usual mixin way to reach the patched ServerPlayer instance.
        ServerPlayer self = (ServerPlayer) (Object) this;
        // Any other kind of target leaves the callback untouched, so canHarmPlayer runs normally.
        if (target instanceof ServerPlayer targetPlayer) {
            cir.setReturnValue(CombatService.damageAllowed(self, targetPlayer));
        }
    }
}
