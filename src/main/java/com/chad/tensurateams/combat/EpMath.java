/*
 * Splits an XP amount evenly among recipients, optionally scaling each share by recipientGain over
 * killerGain.
 */
package com.chad.tensurateams.combat;

/** Finite EP split math. */
public final class EpMath {
    private EpMath() {}

    public static double share(double xp, int recipients, double baseMax, double killerGain,
                               double recipientGain, boolean perRecipientDecay) {
        // Non-finite or non-positive XP, or no recipients, gives 0.
        if (!Double.isFinite(xp) || xp <= 0 || recipients < 1) return 0;
        double base = xp / recipients;
        if (!perRecipientDecay || !Double.isFinite(baseMax) || baseMax <= 0
                || !Double.isFinite(killerGain) || killerGain <= 0
                || !Double.isFinite(recipientGain) || recipientGain < 0) return base;
        // For example, 90 XP over 3 recipients gives 30, and with gains 2 over 4 this becomes 15.
        return base * recipientGain / killerGain;
    }
}
