/*
 * Unit tests for the pure combat helpers: the duel square's bounds and edges, the out-of-square
 * counter, nonlethal damage, the EP share, and range checks in CombatSettings.validate.
 */
package com.chad.tensurateams.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CombatRulesTest {
    @Test
    void arenaIsASquareAroundTheMidpoint() {
        // The midpoint of (0, 0) and (10, -10) is (5, -5), and a 64 side gives half-width 32, so x
        // runs from -27 to 37 and z from -37 to 27.
        DuelArena arena = DuelArena.between(0, 0, 10, -10, 64);
        assertEquals(new DuelArena(-27, -37, 37, 27), arena);
        // The edges themselves are inside.
        assertTrue(arena.contains(37, 27));
        assertFalse(arena.contains(37.1, 0));
        assertThrows(IllegalArgumentException.class, () -> DuelArena.between(0, Double.NaN, 0, 0, 64));
        assertThrows(IllegalArgumentException.class, () -> DuelArena.between(0, 0, 0, 0, 0));
        // A counter of 7 becomes 0 or 8 depending on the flag.
        assertEquals(0, DuelArena.outside(7, true));
        assertEquals(8, DuelArena.outside(7, false));
    }

    @Test
    void nonlethalDamageLeavesOneHealth() {
        // Damage below the remaining health passes as is. 50 against 20 is cut to 19, leaving 1.
        assertEquals(4, DuelArena.nonlethal(20, 4));
        assertEquals(19, DuelArena.nonlethal(20, 50));
        // At 1 health no damage is left to deal, and NaN damage or infinite health give 0.
        assertEquals(0, DuelArena.nonlethal(1, 5));
        assertEquals(0, DuelArena.nonlethal(20, Float.NaN));
        assertEquals(0, DuelArena.nonlethal(Float.POSITIVE_INFINITY, 5));
    }

    @Test
    void epShareSplitsAndDecays() {
        // With the last flag false, 900 split among 3 gives 300 each.
        assertEquals(300, EpMath.share(900, 3, 500, 1000, 1000, false));
        // With the flag on and a fifth argument of 500 against a fourth of 1000, the share is 150.
        // A fourth argument of 0 leaves it at 300.
        assertEquals(150, EpMath.share(900, 3, 500, 1000, 500, true));
        assertEquals(300, EpMath.share(900, 3, 500, 0, 500, true));
        // No recipients, a NaN total or a negative total give 0.
        assertEquals(0, EpMath.share(900, 0, 500, 1000, 500, true));
        assertEquals(0, EpMath.share(Double.NaN, 1, 500, 1000, 500, true));
        assertEquals(0, EpMath.share(-5, 1, 500, 1000, 500, true));
    }

    /**
     * Only the six numeric settings vary. The share mode is SPLIT and the flags are fixed.
     */
    private static CombatSettings.Values values(double radius, int recipients, int recent, double side, int grace, int invite) {
        return new CombatSettings.Values(true, CombatSettings.ShareMode.SPLIT, radius, recipients, true, true, true, recent, false, true, side, grace, invite);
    }

    @Test
    void settingsOutsideTheirRangesAreRefused() {
        // Valid values come back as the same instance.
        assertSame(CombatSettings.DEFAULTS, CombatSettings.validate(CombatSettings.DEFAULTS));
        // Radius 0, 256 recipients, recent 6000, side 16, grace 600 and invite 2400 are all
        // accepted.
        assertEquals(values(0, 256, 6000, 16, 600, 2400), CombatSettings.validate(values(0, 256, 6000, 16, 600, 2400)));
        // Besides null, each bad set changes one field of the base 48, 0, 200, 64, 100, 600 to
        // just out of range: radius 1025 or NaN, recipients -1, recent 9, side 257, grace 19 or
        // invite 99. The last set has a null share mode.
        for (CombatSettings.Values bad : java.util.Arrays.asList(null, values(1025, 0, 200, 64, 100, 600), values(Double.NaN, 0, 200, 64, 100, 600),
                values(48, -1, 200, 64, 100, 600), values(48, 0, 9, 64, 100, 600), values(48, 0, 200, 257, 100, 600),
                values(48, 0, 200, 64, 19, 600), values(48, 0, 200, 64, 100, 99),
                new CombatSettings.Values(true, null, 48, 0, true, true, false, 200, false, true, 64, 100, 600)))
            assertThrows(IllegalArgumentException.class, () -> CombatSettings.validate(bad));
    }
}
