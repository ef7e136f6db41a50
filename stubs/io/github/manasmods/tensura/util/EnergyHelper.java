// Stand-in for Tensura's io.github.manasmods.tensura.util.EnergyHelper: EP read from and drained out of the stored existence.
package io.github.manasmods.tensura.util;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class EnergyHelper {
    /** Share of the victim's maximum EP that a kill yields. */
    private static final double KILL_GAIN = 0.5;

    private EnergyHelper() {
    }

    public enum DrainType { MAGICULE, AURA, EP, MAX_MAGICULE, MAX_AURA, MAX_EP }

    public enum GainType { NONE, CURRENT, MAX }

    public static double getMaxMagicule(LivingEntity entity) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        return existence == null ? 0.0 : existence.getMaxMagicule();
    }

    public static double getMaxAura(LivingEntity entity) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        return existence == null ? 0.0 : existence.getMaxAura();
    }

    public static double getMaxEP(LivingEntity entity) {
        return getMaxMagicule(entity) + getMaxAura(entity);
    }

    /** No attribute bonuses exist here, so the base maximum is the stored maximum. */
    public static double getBaseMaxEP(LivingEntity entity) {
        return getMaxEP(entity);
    }

    /** Half the victim's maximum EP; measured for a gainer stronger than the victim, scaled down by their ratio. */
    public static double getEPGain(LivingEntity victim, LivingEntity gainer, boolean measured) {
        double victimEp = getMaxEP(victim);
        double gain = victimEp * KILL_GAIN;
        if (measured && gainer != null) {
            double gainerEp = getMaxEP(gainer);
            if (gainerEp > victimEp && gainerEp > 0.0) gain *= victimEp / gainerEp;
        }
        return gain;
    }

    /** Takes up to {@code amount} of the drained kind from the target and gives it to a living receiver. */
    public static boolean drainEnergy(LivingEntity target, Entity receiver, double amount, boolean checkSoulPoints,
            DrainType drainType, GainType gainType) {
        IExistence from = TensuraStorages.getExistenceFrom(target);
        if (from == null || !(amount > 0.0)) return false;
        boolean max = drainType == DrainType.MAX_MAGICULE || drainType == DrainType.MAX_AURA || drainType == DrainType.MAX_EP;
        double magicule = 0.0, aura = 0.0;
        if (drainType != DrainType.AURA && drainType != DrainType.MAX_AURA) {
            magicule = Math.min(amount, max ? from.getMaxMagicule() : from.getMagicule());
            if (max) from.setMaxMagicule(from.getMaxMagicule() - magicule);
            else from.setMagicule(from.getMagicule() - magicule);
        }
        if (drainType != DrainType.MAGICULE && drainType != DrainType.MAX_MAGICULE) {
            aura = Math.min(amount - magicule, max ? from.getMaxAura() : from.getAura());
            if (max) from.setMaxAura(from.getMaxAura() - aura);
            else from.setAura(from.getAura() - aura);
        }
        if (magicule + aura <= 0.0) return false;
        IExistence to = receiver instanceof LivingEntity living && receiver != target
                ? TensuraStorages.getExistenceFrom(living) : null;
        if (to != null && gainType == GainType.MAX) {
            to.setMaxMagicule(to.getMaxMagicule() + magicule);
            to.setMaxAura(to.getMaxAura() + aura);
        }
        if (to != null && gainType != GainType.NONE) {
            to.setMagicule(to.getMagicule() + magicule);
            to.setAura(to.getAura() + aura);
        }
        return true;
    }
}
