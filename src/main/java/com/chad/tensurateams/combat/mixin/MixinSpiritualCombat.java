/*
 * Runs at the head of the static directSpiritualHurt helper and forces a false result, skipping
 * the damage, when CombatService.targetingAllowed rejects the resolved attacker against the
 * victim; otherwise the helper runs unchanged.
 */
package com.chad.tensurateams.combat.mixin;

import com.chad.tensurateams.combat.CombatService;
import com.chad.tensurateams.combat.SpellScope;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Vetoes {@code directSpiritualHurt} when the attacker may not target the victim. Without an
 * explicit attacker, the damage source's entity, then its direct entity, then the current
 * {@link SpellScope#caster()} is taken as the attacker.
 */
@Pseudo
@Mixin(targets = "io.github.manasmods.tensura.damage.TensuraDamageHelper", remap = false)
public abstract class MixinSpiritualCombat {

    /**
     * The full descriptor pins one overload, and the handler is static because the hooked method
     * is static.
     */
    @Inject(method = "directSpiritualHurt(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/damagesource/DamageSource;FF)Z",
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void tensuraTeams$spiritual(LivingEntity livingEntity, Entity attacker, DamageSource damageSource,
                                               float amount, float threshold, CallbackInfoReturnable<Boolean> cir) {
        Entity actor = attacker;
        // Each fallback step runs only while actor is still null, so an earlier source always wins
        // over a later one.
        if (actor == null && damageSource != null) {
            actor = damageSource.getEntity();
        }
        // Reached only when getEntity gave null, which lets a source with just a direct entity
        // still name an attacker.
        if (actor == null && damageSource != null) {
            actor = damageSource.getDirectEntity();
        }
        if (actor == null) {
            // Whatever caster() returns is used as it stands; no further null check happens before
            // the targeting check.
            actor = SpellScope.caster();
        }
        if (!CombatService.targetingAllowed(actor, livingEntity)) {
            cir.setReturnValue(false);
        }
    }
}
