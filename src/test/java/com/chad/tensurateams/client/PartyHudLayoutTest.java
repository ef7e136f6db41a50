package com.chad.tensurateams.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PartyHudLayoutTest {
    @Test
    void rowsThatFitMakePagesAndPagesWrap() {
        // Seven members at six rows a page make two pages, and page -1 wraps to page 1.
        assertEquals(new PartyHudLayout(12, 42, 1, 6, 2, 1, 6, 1), PartyHudLayout.of(960, 540, 7, -1, Float.NaN));
        assertEquals(2, PartyHudLayout.of(960, 540, 7, 0, 200).capacity());
        assertEquals(0, PartyHudLayout.of(960, 540, 7, 0, 60).count());
        // Six rows of 52 plus 16 and 12 make 340.
        assertEquals(16 + 6 * 52 + 12, PartyHudLayout.of(960, 540, 7, 0, Float.NaN).height());
    }

    @Test
    void placedBesideTheQuestTracker() {
        // the tracker where the column would reach: fewer rows, on more pages, above the tracker
        assertEquals(new PartyHudLayout(12, 42, 1, 4, 2, 1, 4, 3), PartyHudLayout.placed(960, 540, 7, 1, new int[] {0, 300, 300, 240}));
        // a tracker elsewhere leaves the column as it is
        assertEquals(6, PartyHudLayout.placed(960, 540, 7, 0, new int[] {700, 0, 200, 300}).capacity());
        // A tracker covering the whole screen leaves room for no row.
        assertEquals(0, PartyHudLayout.placed(960, 540, 7, 0, new int[] {0, 0, 960, 540}).count());
    }
}
