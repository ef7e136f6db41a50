/*
 * Each hook runs at the head of a predator mist method and either forces a false result or cancels
 * the call when CombatService refuses; otherwise the original body runs unchanged. Entity hits
 * pick between a terrain check for dropped items and experience orbs and a targeting check for
 * living targets. The three devour methods share a plunder check of attacker against target. Block
 * breaking and fluid consumption share a terrain check on the owning player. The target class is
 * named by string and marked pseudo, so these hooks apply only where that class is present.
 */
package com.chad.tensurateams.combat.mixin;

import com.chad.tensurateams.combat.CombatService;

import io.github.manasmods.manascore.skill.api.EntityEvents;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Guards the predator mist projectile: its hits on entities, item and experience pickup,
 * EP and skill devouring, and block breaking or fluid consumption each get a check
 * against {@link CombatService}.
 */
@Pseudo
@Mixin(targets = "io.github.manasmods.tensura.entity.magic.beam.PredatorMistProjectile", remap = false)
public abstract class MixinPredationSafety {

    @Inject(method = "hitEntity", at = @At("HEAD"), cancellable = true, remap = false)
    private void tensuraTeams$noDuelLoot(Entity target, EntityEvents.ProjectileHitResult result,
                                         CallbackInfoReturnable<Boolean> cir) {
        // Here the projectile itself, not its owner, is what both checks receive.
        Entity projectile = (Entity) (Object) this;
        // items and experience orbs are only taken where terrain griefing is allowed
        if ((target instanceof ItemEntity || target instanceof ExperienceOrb)
                && !CombatService.terrainGriefAllowed(projectile)) {
            // Setting false skips the original hitEntity body; the return ends the handler once
            // the hit is vetoed.
            cir.setReturnValue(false);
            return;
        }
        // living targets need the projectile to be allowed to target them
        if (target instanceof LivingEntity living && !CombatService.targetingAllowed(projectile, living)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "devourEP", at = @At("HEAD"), cancellable = true, remap = false)
    private void tensuraTeams$noDuelPredation(LivingEntity target, LivingEntity attacker, float amount,
                                              CallbackInfo ci) {
        // Arguments go attacker first, then target, the reverse of the hooked method's own
        // parameter order.
        if (!CombatService.plunderAllowed(attacker, target)) {
            ci.cancel();
        }
    }

    @Inject(method = "devourAllSkills", at = @At("HEAD"), cancellable = true, remap = false)
    private void tensuraTeams$noDuelSkillTheft(LivingEntity target, LivingEntity attacker, CallbackInfo ci) {
        if (!CombatService.plunderAllowed(attacker, target)) {
            ci.cancel();
        }
    }

    @Inject(method = "devourRandomSkill", at = @At("HEAD"), cancellable = true, remap = false)
    private void tensuraTeams$noDuelRandomTheft(LivingEntity target, LivingEntity attacker, int amount,
                                                CallbackInfo ci) {
        if (!CombatService.plunderAllowed(attacker, target)) {
            ci.cancel();
        }
    }

    /**
     * One handler serves both methods, so they must share the (Player, Vec3) parameters; unlike
     * hitEntity, the check is keyed on the owner, not the projectile.
     */
    @Inject(method = {"breakBlocks", "consumeFluid"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void tensuraTeams$noDuelBlockLoot(Player owner, Vec3 position, CallbackInfo ci) {
        if (!CombatService.terrainGriefAllowed(owner)) {
            ci.cancel();
        }
    }
}
