// Stand-in for Tensura's io.github.manasmods.tensura.storage.ep.IExistence: an entity's stored energy.
package io.github.manasmods.tensura.storage.ep;

public interface IExistence {
    double getMagicule();

    void setMagicule(double magicule);

    double getMaxMagicule();

    void setMaxMagicule(double maxMagicule);

    double getAura();

    void setAura(double aura);

    double getMaxAura();

    void setMaxAura(double maxAura);

    double getSpiritualHealth();

    void setSpiritualHealth(double spiritualHealth);

    boolean isDemonLordSeed();

    void setDemonLordSeed(boolean seed);

    double getSoulPoints();

    void setSoulPoints(double soulPoints);
}
