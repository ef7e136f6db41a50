/*
 * Surrounds the two Iron's Spells cast entry points, initiation and the cast itself, with
 * SpellScope.enter and exit for the casting player. Code that runs during the cast and reads
 * SpellScope.caster(), such as the living-entity combat hooks, then sees this player as the
 * source.
 */
package com.chad.tensurateams.combat.mixin;

import com.chad.tensurateams.combat.SpellScope;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import io.redspace.ironsspellbooks.api.spells.CastSource;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

/**
 * Wraps the Iron's Spells cast entry points with the caster scope, so combat effects, block edits
 * and world-grief done by a cast are attributed to — and gated against — the caster.
 */
@Pseudo
@Mixin(targets = "io.redspace.ironsspellbooks.api.spells.AbstractSpell", remap = false)
public abstract class MixinIronSpellScope {
    @WrapMethod(method = "attemptInitiateCast", remap = false)
    private boolean tensuraTeams$initiate(ItemStack stack, int castTime, Level level, Player player,
            CastSource source, boolean triggerCooldown, String castingMobId,
            Operation<Boolean> original) {
        // Client-side initiation runs without entering the scope, and its result is returned
        // unchanged either way.
        if (level.isClientSide()) {
            return original.call(stack, castTime, level, player, source, triggerCooldown,
                    castingMobId);
        }
        SpellScope.enter(player);
        try {
            return original.call(stack, castTime, level, player, source, triggerCooldown,
                    castingMobId);
        } finally {
            SpellScope.exit();
        }
    }

    /**
     * There is no side check here, because the method receives a ServerPlayer. The scope is
     * entered unconditionally, and exit in finally keeps it paired if the cast throws.
     */
    @WrapMethod(method = "castSpell", remap = false)
    private void tensuraTeams$cast(Level level, int castTime, ServerPlayer player,
            CastSource source, boolean applyCooldown, Operation<Void> original) {
        SpellScope.enter(player);
        try {
            original.call(level, castTime, player, source, applyCooldown);
        } finally {
            SpellScope.exit();
        }
    }
}
