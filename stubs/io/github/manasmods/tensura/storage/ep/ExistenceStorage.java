// Stand-in for Tensura's io.github.manasmods.tensura.storage.ep.ExistenceStorage: the values one entity holds.
package io.github.manasmods.tensura.storage.ep;

import net.minecraft.world.entity.LivingEntity;

public class ExistenceStorage implements IExistence {
    private LivingEntity owner;
    private double magicule, maxMagicule, aura, maxAura, spiritualHealth, soulPoints;
    private boolean demonLordSeed;

    /** A new entity starts full, with 50 magicules and 50 aura per point of maximum health. */
    public ExistenceStorage(LivingEntity owner) {
        this.owner = owner;
        maxMagicule = maxAura = magicule = aura = owner.getMaxHealth() * 50.0;
        spiritualHealth = owner.getMaxHealth();
    }

    protected LivingEntity getOwner() { return owner; }

    public void setOwner(LivingEntity owner) { this.owner = owner; }

    @Override public double getMagicule() { return magicule; }

    @Override public void setMagicule(double magicule) { this.magicule = Math.clamp(magicule, 0.0, maxMagicule); }

    @Override public double getMaxMagicule() { return maxMagicule; }

    @Override public void setMaxMagicule(double maxMagicule) {
        this.maxMagicule = Math.max(0.0, maxMagicule);
        magicule = Math.min(magicule, this.maxMagicule);
    }

    @Override public double getAura() { return aura; }

    @Override public void setAura(double aura) { this.aura = Math.clamp(aura, 0.0, maxAura); }

    @Override public double getMaxAura() { return maxAura; }

    @Override public void setMaxAura(double maxAura) {
        this.maxAura = Math.max(0.0, maxAura);
        aura = Math.min(aura, this.maxAura);
    }

    @Override public double getSpiritualHealth() { return spiritualHealth; }

    @Override public void setSpiritualHealth(double spiritualHealth) { this.spiritualHealth = Math.max(0.0, spiritualHealth); }

    @Override public boolean isDemonLordSeed() { return demonLordSeed; }

    @Override public void setDemonLordSeed(boolean seed) { demonLordSeed = seed; }

    @Override public double getSoulPoints() { return soulPoints; }

    @Override public void setSoulPoints(double soulPoints) { this.soulPoints = Math.max(0.0, soulPoints); }
}
