// Stand-in for Iron's Spells' io.redspace.ironsspellbooks.capabilities.magic.MagicManager: the per-player magic tick
// whose lambda (lambda$tick$0(boolean, Player)) Tensura Teams wraps (combat/mixin/MixinIronManagerScope). Plain.
package io.redspace.ironsspellbooks.capabilities.magic;

import java.util.Collection;

import net.minecraft.world.entity.player.Player;

public class MagicManager {
    private int ticks;

    /** One server tick for the given players; every 20th tick also saves their magic data. */
    public void tick(Collection<? extends Player> players) {
        boolean persistData = ++ticks % 20 == 0;
        players.forEach(player -> tickPlayer(persistData, player));
    }

    private void tickPlayer(boolean persistData, Player player) {
    }
}
