package com.chad.tensurateams.combat;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.world.entity.Entity;

/**
 * Spell caster scope. Cast hooks push a thread-local caster around their bodies so code deeper in
 * the call can find out who is acting without the caster being passed through every helper.
 */
public final class SpellScope {
    private static final ThreadLocal<Deque<Entity>> CASTERS =
            ThreadLocal.withInitial(ArrayDeque::new);

    private SpellScope() {
    }

    public static Entity caster() {
        return CASTERS.get().peek();
    }

    public static void enter(Entity caster) {
        CASTERS.get().push(caster);
    }

    public static void exit() {
        var stack = CASTERS.get();
        if (!stack.isEmpty()) {
            stack.pop();
        }
        if (stack.isEmpty()) {
            CASTERS.remove(); // no ThreadLocal residue on long-lived server threads
        }
    }

    /** True only when a caster is in scope and that caster may not grief terrain. */
    public static boolean blocksTerrain() {
        Entity caster = caster();
        return caster != null && !CombatService.terrainGriefAllowed(caster);
    }
}
