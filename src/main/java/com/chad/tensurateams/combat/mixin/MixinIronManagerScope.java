package com.chad.tensurateams.combat.mixin;

import com.chad.tensurateams.combat.SpellScope;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

/**
 * The per-player magic tick runs inside the player's caster scope on the server, so effects it
 * emits are credited to that player.
 */
@Pseudo
@Mixin(targets = "io.redspace.ironsspellbooks.capabilities.magic.MagicManager", remap = false)
public abstract class MixinIronManagerScope {
    @WrapMethod(method = "lambda$tick$0", remap = false)
    private void tensuraTeams$channel(boolean persistData, Player player, Operation<Void> original) {
        if (!(player instanceof ServerPlayer)) {
            original.call(persistData, player);
            return;
        }
        SpellScope.enter(player);
        try {
            original.call(persistData, player);
        } finally {
            SpellScope.exit();
        }
    }
}
