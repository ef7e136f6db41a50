package com.chad.tensurateams.combat.mixin;

import com.chad.tensurateams.combat.CombatService;
import com.chad.tensurateams.combat.SpellScope;

import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Objects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gates every Tensura energy drain at one chokepoint. Draining maximum values needs plunder
 * permission; any other drain needs targeting permission. Draining oneself or an entity with the
 * same owner is always allowed.
 */
@Mixin(value = EnergyHelper.class, remap = false)
public abstract class MixinEnergyPlunder {
    @Inject(method = "drainEnergy", at = @At("HEAD"), cancellable = true, remap = false)
    private static void tensuraTeams$noPermanentTheft(LivingEntity target, Entity receiver,
            double amount, boolean checkSoulPoints, EnergyHelper.DrainType drainType,
            EnergyHelper.GainType gainType, CallbackInfoReturnable<Boolean> cir) {
        Entity actor = receiver == null ? SpellScope.caster() : receiver;
        boolean permanent = drainType == EnergyHelper.DrainType.MAX_EP
                || drainType == EnergyHelper.DrainType.MAX_AURA
                || drainType == EnergyHelper.DrainType.MAX_MAGICULE
                || gainType == EnergyHelper.GainType.MAX;
        // The actor drains itself or something that shares its owner.
        boolean friendlySummon = actor == target || (actor != null
                && CombatService.ownerId(actor) != null
                && Objects.equals(CombatService.ownerId(actor),
                        CombatService.ownerId(target)));
        if (permanent && !friendlySummon
                && !CombatService.plunderAllowed(actor, target)) {
            cir.setReturnValue(false);
            return;
        }
        if (friendlySummon) {
            return;
        }
        if (!CombatService.targetingAllowed(actor, target)) {
            cir.setReturnValue(false);
        }
    }
}
