// Stand-in for Iron's Spells' io.redspace.ironsspellbooks.api.spells.AbstractSpell: the two cast entry points that
// Tensura Teams wraps (combat/mixin/MixinIronSpellScope). A plain spell: casting does nothing of its own.
package io.redspace.ironsspellbooks.api.spells;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AbstractSpell {
    /** Starts a cast; on the server it is cast at once. */
    public boolean attemptInitiateCast(ItemStack stack, int castTime, Level level, Player player, CastSource source,
            boolean triggerCooldown, String castingMobId) {
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            castSpell(level, castTime, serverPlayer, source, triggerCooldown);
        }
        return true;
    }

    public void castSpell(Level level, int castTime, ServerPlayer player, CastSource source, boolean triggerCooldown) {
    }
}
