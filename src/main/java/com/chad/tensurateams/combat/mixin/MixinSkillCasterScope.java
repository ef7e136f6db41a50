/*
 * Wraps the listed skill instance callbacks so that the entity each acts for is entered into
 * SpellScope before the original body runs and exited afterwards, whether the body returns or
 * throws. Code reached during a callback, such as the spiritual damage hook's attacker fallback,
 * can then read SpellScope.caster() to learn who is acting. The wrappers differ only in parameter
 * lists and in whether they pass back a boolean result; every argument reaches the original as
 * received. Each wrapper pairs one enter with one exit through try and finally, so scopes stay
 * balanced even when callbacks nest.
 */
package com.chad.tensurateams.combat.mixin;

import com.chad.tensurateams.combat.SpellScope;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.EntityEvents;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileDeflection;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

/**
 * Wraps the skill instance's lifecycle and event callbacks so that, while one of them runs,
 * {@link SpellScope#caster()} names the entity the skill is acting for.
 */
@Pseudo
@Mixin(targets = "io.github.manasmods.manascore.skill.api.ManasSkillInstance", remap = false)
public abstract class MixinSkillCasterScope {

    /**
     * One wrapper covers six callbacks that share a single LivingEntity parameter and return
     * nothing; a callback with a different signature needs its own wrapper.
     */
    @WrapMethod(method = {"onTick", "onToggleOn", "onToggleOff", "onLearnSkill", "onForgetSkill", "onSkillMastered"}, remap = false)
    private void tensuraTeams$tick(LivingEntity user, Operation<Void> original) {
        SpellScope.enter(user);
        try {
            original.call(user);
        } finally {
            // Running exit in finally means a callback that throws cannot leave its user in scope,
            // where unrelated damage later in the tick would pick it up as caster.
            SpellScope.exit();
        }
    }

    @WrapMethod(method = "onPressed", remap = false)
    private void tensuraTeams$pressed(LivingEntity user, int mouseButton, int modifiers, Operation<Void> original) {
        SpellScope.enter(user);
        try {
            original.call(user, mouseButton, modifiers);
        } finally {
            SpellScope.exit();
        }
    }

    @WrapMethod(method = "onHeld", remap = false)
    private boolean tensuraTeams$held(LivingEntity user, int ticksHeld, int modifiers, Operation<Boolean> original) {
        SpellScope.enter(user);
        try {
            // The held result is returned untouched, and exit still runs before it reaches the
            // caller.
            return original.call(user, ticksHeld, modifiers);
        } finally {
            SpellScope.exit();
        }
    }

    @WrapMethod(method = "onRelease", remap = false)
    private void tensuraTeams$release(LivingEntity user, int ticksHeld, int modifiers, int key, Operation<Void> original) {
        SpellScope.enter(user);
        try {
            original.call(user, ticksHeld, modifiers, key);
        } finally {
            SpellScope.exit();
        }
    }

    @WrapMethod(method = "onScroll", remap = false)
    private void tensuraTeams$scroll(LivingEntity user, double delta, int key, Operation<Void> original) {
        SpellScope.enter(user);
        try {
            original.call(user, delta, key);
        } finally {
            SpellScope.exit();
        }
    }

    /**
     * Both hit callbacks share this signature, and for each the first argument, named projectile
     * here, becomes the caster.
     */
    @WrapMethod(method = {"onDamageEntity", "onTouchEntity"}, remap = false)
    private boolean tensuraTeams$hit(LivingEntity projectile, LivingEntity target, DamageSource damageSource, Changeable<Float> baseDamage, Operation<Boolean> original) {
        SpellScope.enter(projectile);
        try {
            return original.call(projectile, target, damageSource, baseDamage);
        } finally {
            SpellScope.exit();
        }
    }

    @WrapMethod(method = "onTakenDamage", remap = false)
    private boolean tensuraTeams$taken(LivingEntity entity, DamageSource damageSource, Changeable<Float> baseDamage, Operation<Boolean> original) {
        // For damage taken, the scope names the entity receiving the damage, so anything triggered
        // inside sees that entity as caster.
        SpellScope.enter(entity);
        try {
            return original.call(entity, damageSource, baseDamage);
        } finally {
            SpellScope.exit();
        }
    }

    @WrapMethod(method = "onBeingDamaged", remap = false)
    private boolean tensuraTeams$damaged(LivingEntity entity, DamageSource damageSource, float baseDamage, Operation<Boolean> original) {
        // Same pattern as onTakenDamage, except the damage arrives as a plain float rather than a
        // Changeable.
        SpellScope.enter(entity);
        try {
            return original.call(entity, damageSource, baseDamage);
        } finally {
            SpellScope.exit();
        }
    }

    @WrapMethod(method = "onDeath", remap = false)
    private boolean tensuraTeams$death(LivingEntity entity, DamageSource damageSource, Operation<Boolean> original) {
        SpellScope.enter(entity);
        try {
            return original.call(entity, damageSource);
        } finally {
            SpellScope.exit();
        }
    }

    @WrapMethod(method = "onEffectAdded", remap = false)
    private boolean tensuraTeams$effect(LivingEntity entity, Entity source, Changeable<MobEffectInstance> effect, Operation<Boolean> original) {
        SpellScope.enter(entity);
        try {
            return original.call(entity, source, effect);
        } finally {
            SpellScope.exit();
        }
    }

    // the scope is opened for the second argument, not the changeable one
    @WrapMethod(method = "onBeingTargeted", remap = false)
    private boolean tensuraTeams$targeted(Changeable<LivingEntity> entity, LivingEntity target, Operation<Boolean> original) {
        SpellScope.enter(target);
        try {
            return original.call(entity, target);
        } finally {
            SpellScope.exit();
        }
    }

    @WrapMethod(method = "onProjectileHit", remap = false)
    private void tensuraTeams$projectile(LivingEntity owner, EntityHitResult target, Projectile projectile, Changeable<ProjectileDeflection> phase, Changeable<EntityEvents.ProjectileHitResult> result, Operation<Void> original) {
        // The owner, not the projectile or the hit entity, is put in scope, so spiritual damage
        // with no attacker triggered inside this callback falls back to the owner.
        SpellScope.enter(owner);
        try {
            original.call(owner, target, projectile, phase, result);
        } finally {
            SpellScope.exit();
        }
    }
}
