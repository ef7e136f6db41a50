// Stand-in for Iron's Spells' io.redspace.ironsspellbooks.damage.DamageSources: only the friendly-fire check.
package io.redspace.ironsspellbooks.damage;

import net.minecraft.world.entity.Entity;

public final class DamageSources {
    private DamageSources() {
    }

    /** Iron's asks the scoreboard team; this world has no scoreboard teams, so only an entity and itself are friendly. */
    public static boolean isFriendlyFireBetween(Entity attacker, Entity target) {
        return attacker != null && attacker == target;
    }
}
