// Stand-in for Iron's Spells' io.redspace.ironsspellbooks.capabilities.magic.PlayerRecasts: a player's recasts, with
// the completion hook Tensura Teams wraps (combat/mixin/MixinIronRecastScope). Plain: completing does nothing else.
package io.redspace.ironsspellbooks.capabilities.magic;

import net.minecraft.server.level.ServerPlayer;

public class PlayerRecasts {
    private final ServerPlayer serverPlayer;

    public PlayerRecasts(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    public void triggerRecastComplete(RecastInstance instance, RecastResult result) {
    }
}
