package com.chad.tensurateams.combat;

/** Finite square arena and grace calculation shared by every duel-boundary decision. */
public record DuelArena(double minX, double minZ, double maxX, double maxZ) {

    public static DuelArena between(double x1, double z1, double x2, double z2, double side) {
        if (!Double.isFinite(x1) || !Double.isFinite(z1) || !Double.isFinite(x2) || !Double.isFinite(z2)
                || !Double.isFinite(side) || side <= 0)
            throw new IllegalArgumentException("Invalid duel arena coordinates");
        double centerX = (x1 + x2) / 2, centerZ = (z1 + z2) / 2, half = side / 2;
        return new DuelArena(centerX - half, centerZ - half, centerX + half, centerZ + half);
    }

    public boolean contains(double x, double z) { return x >= minX && x <= maxX && z >= minZ && z <= maxZ; }

    /** Resets to zero when inside; otherwise counts one more tick outside. */
    public static int outside(int currentOutsideTicks, boolean inside) {
        return inside ? 0 : currentOutsideTicks + 1;
    }

    /** Non-lethal duel damage: the ordinary hit cannot take the target to zero or below. */
    public static float nonlethal(float currentHealth, float requestedDamage) {
        if (Float.isNaN(requestedDamage) || !Float.isFinite(currentHealth)) return 0;
        return Math.max(0, Math.min(requestedDamage, Math.max(0, currentHealth - 1)));
    }
}
