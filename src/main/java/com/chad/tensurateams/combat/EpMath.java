package com.chad.tensurateams.combat;

/** Finite EP split math. */
public final class EpMath {
    private EpMath() {}

    public static double share(double xp, int recipients, double radius, double maxRadius,
                               double distance, boolean perRecipientDecay) {
        if (!Double.isFinite(xp) || xp <= 0 || recipients < 1) return 0;
        double base = xp / recipients;
        if (!perRecipientDecay || !Double.isFinite(radius) || radius <= 0
                || !Double.isFinite(maxRadius) || maxRadius <= 0
                || !Double.isFinite(distance) || distance < 0) return base;
        return base * distance / maxRadius;
    }
}
