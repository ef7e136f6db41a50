package com.chad.tensurateams.combat.mixin;

import com.chad.tensurateams.combat.CombatService;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Answers Tensura's {@code isAlly} on the server when both entities have an owner known to
 * {@link CombatService}: they are allies exactly when targeting is not allowed. All other
 * cases, and client-side calls, fall through to the original check.
 */
@Pseudo
@Mixin(targets = "io.github.manasmods.tensura.util.SubordinateHelper", remap = false, priority = 900)
public abstract class MixinSubordinateAlly {

    @Inject(method = "isAlly", at = @At("HEAD"), cancellable = true, remap = false)
    private static void tensuraTeams$nativeAllies(LivingEntity entity, LivingEntity other,
                                                  CallbackInfoReturnable<Boolean> cir) {
        if (entity.level().isClientSide()) {
            return;
        }
        if (CombatService.ownerId(entity) != null && CombatService.ownerId(other) != null) {
            cir.setReturnValue(!CombatService.targetingAllowed(entity, other));
        }
    }
}
