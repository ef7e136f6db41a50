package com.chad.tensurateams.combat.mixin;

import com.chad.tensurateams.combat.CombatService;

import java.util.UUID;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Iron's friendly-fire gate: when both entities have an owner, or either owner is in an active
 * duel, friendly fire is answered from {@code targetingAllowed}; otherwise Iron's own logic stands.
 */
@Pseudo
@Mixin(targets = "io.redspace.ironsspellbooks.damage.DamageSources", remap = false)
public abstract class MixinIronFriendlyCombat {
    @Inject(method = "isFriendlyFireBetween(Lnet/minecraft/world/entity/Entity;"
            + "Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true,
            remap = false)
    private static void tensuraTeams$ironFriendly(Entity attacker, Entity target,
            CallbackInfoReturnable<Boolean> cir) {
        if (attacker == null || target == null || attacker.level().isClientSide()) {
            return;
        }
        UUID attackerOwner = CombatService.ownerId(attacker);
        UUID targetOwner = CombatService.ownerId(target);
        // Decide only for owned pairs or when a duel is involved; otherwise Iron's own logic stands.
        if ((attackerOwner != null && targetOwner != null)
                || (attackerOwner != null && CombatService.activeDuel(attackerOwner))
                || (targetOwner != null && CombatService.activeDuel(targetOwner))) {
            cir.setReturnValue(!CombatService.targetingAllowed(attacker, target));
        }
    }
}
