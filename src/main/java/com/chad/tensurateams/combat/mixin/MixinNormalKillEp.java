/*
 * Wraps the EP gain from a normal kill in Tensura's death handler so that EpSharing decides the
 * amount passed to the original gainEPEntity call. Inside gainEPEntity, EpSharing can make both
 * isDemonLordSeed checks read false.
 */
package com.chad.tensurateams.combat.mixin;

import com.chad.tensurateams.combat.EpSharing;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import io.github.manasmods.tensura.handler.DeathHandler;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes the EP gain of a normal kill in Tensura's {@code DeathHandler} through
 * {@link EpSharing#shareNormalKill}, and lets {@link EpSharing#suppressSouls} hide the
 * {@code isDemonLordSeed} checks inside {@code gainEPEntity}.
 */
@Mixin(value = DeathHandler.class, remap = false, priority = 1050)
public abstract class MixinNormalKillEp {

    /**
     * Exactly one gainEPEntity call must match in the death lambda, or the mixin fails to apply.
     */
    @WrapOperation(
            method = "lambda$init$1(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/damagesource/DamageSource;)Ldev/architectury/event/EventResult;",
            at = @At(value = "INVOKE",
                    target = "Lio/github/manasmods/tensura/handler/DeathHandler;gainEPEntity(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/LivingEntity;D)V",
                    remap = false),
            require = 1, allow = 1, remap = false)
    private static void tensuraTeams$normalKill(LivingEntity killer, LivingEntity victim, double amount,
                                                Operation<Void> original) {
        // The callback keeps the same killer and victim but takes whatever amount EpSharing
        // supplies.
        EpSharing.shareNormalKill(killer, victim, amount, modified -> original.call(killer, victim, modified));
    }

    /**
     * Exactly two isDemonLordSeed call sites must match inside gainEPEntity.
     */
    @WrapOperation(
            method = "gainEPEntity(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/LivingEntity;D)V",
            at = @At(value = "INVOKE",
                    target = "Lio/github/manasmods/tensura/storage/ep/IExistence;isDemonLordSeed()Z",
                    remap = false),
            require = 2, allow = 2, remap = false)
    private static boolean tensuraTeams$souls(IExistence existence, Operation<Boolean> original) {
        // While souls are suppressed, the original check is skipped and the result is false.
        return !EpSharing.suppressSouls() && original.call(existence);
    }
}
