// Stand-in for ManasCore's io.github.manasmods.manascore.skill.api.EntityEvents: only ProjectileHitResult.
package io.github.manasmods.manascore.skill.api;

public interface EntityEvents {
    enum ProjectileHitResult { DEFAULT, HIT, HIT_NO_DAMAGE, PASS }
}
