/*
 * Hooks LivingEntity so that, on the server, health drops, kills, harmful effects and attack
 * checks first ask CombatService.targetingAllowed whether the acting entity may affect this one.
 * The acting entity is the explicit cause or attacker when one is given, and otherwise
 * SpellScope.caster(), the player a surrounding cast entered into the scope. Client-side calls are
 * not intercepted. Kill also becomes a 1 HP floor for players in an active duel.
 */
package com.chad.tensurateams.combat.mixin;

import com.chad.tensurateams.combat.CombatService;
import com.chad.tensurateams.combat.SpellScope;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies the combat targeting rules to health writes, kills, harmful effects and attack checks,
 * and keeps duel fighters from being killed.
 */
@Mixin(LivingEntity.class)
public abstract class MixinLivingCombat {
    /**
     * Refuses any health reduction while the current caster may not target this entity; every
     * other value is passed through {@code CombatService.guardHealth}.
     */
    @ModifyVariable(method = "setHealth", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private float tensuraTeams$nonlethal(float health) {
        LivingEntity subject = (LivingEntity) (Object) this;
        // Only a drop below current health is checked. For example, a write from 20 to 15 while
        // targeting is refused returns 20, while healing or an equal value goes straight to
        // guardHealth.
        if (!subject.level().isClientSide() && health < subject.getHealth()
                && !CombatService.targetingAllowed(SpellScope.caster(), subject)) {
            return subject.getHealth(); // no lethal write at all
        }
        return CombatService.guardHealth(subject, health);
    }

    @Inject(method = "kill", at = @At("HEAD"), cancellable = true)
    private void tensuraTeams$noExecution(CallbackInfo callback) {
        LivingEntity subject = (LivingEntity) (Object) this;
        // A refused kill is cancelled before the duel check, so health is left untouched.
        if (!subject.level().isClientSide()
                && !CombatService.targetingAllowed(SpellScope.caster(), subject)) {
            callback.cancel();
            return;
        }
        if (subject instanceof ServerPlayer player && CombatService.activeDuel(player.getUUID())) {
            // A duel fighter is left at 1 HP instead of being killed.
            player.setHealth(1.0F);
            callback.cancel();
        }
    }

    @Inject(method = "forceAddEffect", at = @At("HEAD"), cancellable = true)
    private void tensuraTeams$forcedEffect(MobEffectInstance effect, Entity cause, CallbackInfo cir) {
        LivingEntity subject = (LivingEntity) (Object) this;
        // When no cause entity is given, the scoped caster stands in as the source; beneficial and
        // neutral effects are never blocked.
        if (!subject.level().isClientSide() && effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL
                && !CombatService.targetingAllowed(cause == null ? SpellScope.caster() : cause, subject)) {
            cir.cancel();
        }
    }

    @Inject(method = "addEffect(Lnet/minecraft/world/effect/MobEffectInstance;"
            + "Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true)
    private void tensuraTeams$harmfulEffect(MobEffectInstance effect, Entity cause, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity subject = (LivingEntity) (Object) this;
        if (!subject.level().isClientSide() && effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL
                && !CombatService.targetingAllowed(cause == null ? SpellScope.caster() : cause, subject)) {
            // Returning false reports the effect as not applied, whereas forceAddEffect has no
            // result and is simply cancelled.
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "canAttack(Lnet/minecraft/world/entity/LivingEntity;)Z",
            at = @At("HEAD"), cancellable = true)
    private void tensuraTeams$target(LivingEntity target, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity subject = (LivingEntity) (Object) this;
        // Here this entity is the attacker and the argument is the target, the reverse of the
        // other hooks.
        if (!subject.level().isClientSide() && !CombatService.targetingAllowed(subject, target)) {
            cir.setReturnValue(false);
        }
    }
}
