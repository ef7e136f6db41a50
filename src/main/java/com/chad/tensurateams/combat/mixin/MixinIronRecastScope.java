/*
 * Wraps Iron's Spells recast completion so that it runs with the owning player entered into
 * SpellScope. The combat checks that read the scope then attribute the completion's effects to
 * that player.
 */
package com.chad.tensurateams.combat.mixin;

import com.chad.tensurateams.combat.SpellScope;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import io.redspace.ironsspellbooks.capabilities.magic.RecastInstance;
import io.redspace.ironsspellbooks.capabilities.magic.RecastResult;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;

/** Recast completions run inside the owning player's caster scope. */
@Pseudo
@Mixin(targets = "io.redspace.ironsspellbooks.capabilities.magic.PlayerRecasts", remap = false)
public abstract class MixinIronRecastScope {
    @Shadow
    @Final
    private ServerPlayer serverPlayer;

    @WrapMethod(method = "triggerRecastComplete", remap = false)
    private void tensuraTeams$recast(RecastInstance instance, RecastResult result,
            Operation<Void> original) {
        // Without a player there is no caster to enter, so the completion runs unscoped.
        if (serverPlayer == null) {
            original.call(instance, result);
            return;
        }
        SpellScope.enter(serverPlayer);
        try {
            original.call(instance, result);
        } finally {
            // Calling exit in finally keeps enter and exit paired even if the completion throws,
            // so the player does not stay recorded as caster afterwards.
            SpellScope.exit();
        }
    }
}
