package com.chad.tensurateams.combat.mixin;

import com.chad.tensurateams.combat.CombatService;
import com.chad.tensurateams.combat.SpellScope;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Keeps spiritual health from dropping when the current caster may not target the owner,
 * and in an active duel floors a player's spiritual health at 1, knocking them out instead.
 */
@Pseudo
@Mixin(targets = "io.github.manasmods.tensura.storage.ep.ExistenceStorage", remap = false)
public abstract class MixinSpiritualHealth {

    @Shadow
    protected abstract LivingEntity getOwner();

    @Shadow
    public abstract double getSpiritualHealth();

    @ModifyVariable(
            method = "setSpiritualHealth",
            at = @At("HEAD"), argsOnly = true, ordinal = 0,
            remap = false
    )
    private double tensuraTeams$spiritualNonlethal(double spiritualHealth) {
        LivingEntity owner = getOwner();
        // a loss caused by a caster who may not target the owner is ignored
        if (owner != null && !owner.level().isClientSide() && spiritualHealth < getSpiritualHealth()
                && !CombatService.targetingAllowed(SpellScope.caster(), owner)) {
            return getSpiritualHealth();
        }
        if (owner instanceof ServerPlayer player && CombatService.activeDuel(player.getUUID())
                && spiritualHealth <= 1.0) {
            CombatService.spiritualKnockout(player);
            return 1.0;
        }
        return spiritualHealth;
    }
}
