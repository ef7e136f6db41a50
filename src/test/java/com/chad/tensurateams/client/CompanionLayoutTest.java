/*
 * Checks how CompanionLayout fits its composition onto a 1920 by 540 screen, maps screen points
 * into composition coordinates, and where its hit areas end.
 */
package com.chad.tensurateams.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CompanionLayoutTest {
    @Test
    void screenPointsMapIntoTheLetterboxedComposition() {
        CompanionLayout layout = CompanionLayout.of(1920, 540);
        assertEquals(new CompanionLayout(576, 66, .8f), layout);
        // These values fit the offset 576 and scale 0.8 from the line above: (656 - 576) / 0.8 =
        // 100 and (46 - 66) / 0.8 = -25.
        assertEquals(100, layout.bx(656), 1e-4);
        assertEquals(-25, layout.by(46), 1e-4);
        // This line and the next bracket each edge: x 576 is inside and 575 outside, window y 40
        // is inside and 35 outside, and composition x 940 is in the close area while 930 is not.
        assertTrue(layout.contains(576, 66) && layout.windowContains(570, 40) && layout.closeContains(576 + 940 * .8, 50));
        assertFalse(layout.contains(575, 66) || layout.windowContains(570, 35) || layout.closeContains(576 + 930 * .8, 50));
    }
}
