/*
 * Immutable snapshot of one player's duel: its state string, opponent, dimension, arena bounds,
 * ticks spent outside, remaining invite ticks and the outside grace limit.
 */
package com.chad.tensurateams.combat;

public record DuelStatus(
        String state, String opponentId, String opponentName, String dimension,
        double minX, double minZ, double maxX, double maxZ,
        int outsideTicks, int remainingInviteTicks, int outsideGraceTicks) {

    /**
     * Ten-argument form takes the grace limit from CombatSettings.DEFAULTS.
     */
    public DuelStatus(String state, String opponentId, String opponentName, String dimension,
                      double minX, double minZ, double maxX, double maxZ,
                      int outsideTicks, int remainingInviteTicks) {
        this(state, opponentId, opponentName, dimension, minX, minZ, maxX, maxZ, outsideTicks,
                remainingInviteTicks, CombatSettings.DEFAULTS.outsideGraceTicks());
    }

    /**
     * Built through the shorter constructor, so its grace is the default value, not zero.
     */
    public static final DuelStatus NONE = new DuelStatus("none", "", "", "", 0, 0, 0, 0, 0, 0);
}
