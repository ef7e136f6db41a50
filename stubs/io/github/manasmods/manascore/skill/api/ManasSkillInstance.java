// Stand-in for ManasCore's io.github.manasmods.manascore.skill.api.ManasSkillInstance: the skill callbacks that
// Tensura Teams wraps (combat/mixin/MixinSkillCasterScope). Plain hooks: a skill without behaviour of its own.
package io.github.manasmods.manascore.skill.api;

import io.github.manasmods.manascore.network.api.util.Changeable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileDeflection;
import net.minecraft.world.phys.EntityHitResult;

/**
 * Each hook here has an empty body or a fixed answer; ManasCore's instance passes each callback on
 * to its skill and returns the skill's answer.
 */
public class ManasSkillInstance {
    public void onTick(LivingEntity entity) { }

    public void onToggleOn(LivingEntity entity) { }

    public void onToggleOff(LivingEntity entity) { }

    public void onLearnSkill(LivingEntity entity) { }

    public void onForgetSkill(LivingEntity entity) { }

    public void onSkillMastered(LivingEntity entity) { }

    public void onPressed(LivingEntity entity, int mouseButton, int modifiers) { }

    /** True while holding keeps the skill going. */
    public boolean onHeld(LivingEntity entity, int ticksHeld, int modifiers) { return false; }

    public void onRelease(LivingEntity entity, int ticksHeld, int modifiers, int key) { }

    public void onScroll(LivingEntity entity, double delta, int key) { }

    /** The boolean callbacks answer whether the event goes on; a plain skill never stops it. */
    public boolean onDamageEntity(LivingEntity entity, LivingEntity target, DamageSource source, Changeable<Float> amount) { return true; }

    public boolean onTouchEntity(LivingEntity entity, LivingEntity target, DamageSource source, Changeable<Float> amount) { return true; }

    public boolean onTakenDamage(LivingEntity entity, DamageSource source, Changeable<Float> amount) { return true; }

    public boolean onBeingDamaged(LivingEntity entity, DamageSource source, float amount) { return true; }

    public boolean onDeath(LivingEntity entity, DamageSource source) { return true; }

    public boolean onEffectAdded(LivingEntity entity, Entity source, Changeable<MobEffectInstance> effect) { return true; }

    public boolean onBeingTargeted(Changeable<LivingEntity> target, LivingEntity entity) { return true; }

    public void onProjectileHit(LivingEntity entity, EntityHitResult hitResult, Projectile projectile,
            Changeable<ProjectileDeflection> deflection, Changeable<EntityEvents.ProjectileHitResult> result) { }
}
