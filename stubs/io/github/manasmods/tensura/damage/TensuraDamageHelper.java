// Stand-in for Tensura's io.github.manasmods.tensura.damage.TensuraDamageHelper: spiritual damage only.
package io.github.manasmods.tensura.damage;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class TensuraDamageHelper {
    private TensuraDamageHelper() {
    }

    /** Lowers the spiritual health by {@code amount} when it reaches {@code threshold}; true when it was applied. */
    public static boolean directSpiritualHurt(LivingEntity livingEntity, Entity attacker, DamageSource damageSource,
            float amount, float threshold) {
        IExistence existence = TensuraStorages.getExistenceFrom(livingEntity);
        if (existence == null || amount <= 0.0F || amount < threshold) return false;
        existence.setSpiritualHealth(existence.getSpiritualHealth() - amount);
        return true;
    }
}
