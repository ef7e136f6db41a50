/*
 * Fills Alice's party with seven members and reads the HUD text, which is prefixed with draw
 * positions. The checks cover the paged member column, the page key, the incoming-duel banner, and
 * how that banner moves once a quest tracker is shown, then the active-duel label.
 */
package com.chad.tensurateams.client;

import static host.Session.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensuraquests.client.QuestHud;
import com.chad.tensuraquests.client.QuestHudLayout;

import org.junit.jupiter.api.Test;

/** The party column with its pages and the duel banner, placed clear of the quest tracker. */
class PartyHudTest {
    @Test
    void partyPagesAndDuelBanners() {
        run("join Alice", "Alice /tparty create Band");
        for (String member : new String[] {"Bob", "Cara", "Dan", "Eve", "Finn", "Gus", "Hal"}) {
            run("join " + member);
            host.Session.join("Alice", member, "tparty");
        }
        String first = run("hud");
        // Seven companions take two pages. The footer names the page and Right Alt.
        assertTrue(first.contains("] 7 COMPANIONS") && first.contains("] Bob") && first.contains("] HP 20 / 20")
                && first.contains("] MP 1.0K / 1.0K") && first.contains("] AURA 1.0K / 1.0K") && first.contains("] 1 / 2 · Right Alt"));
        String second = run("key page", "hud");
        // The page key moves to the second page, where Hal is shown and Bob is not.
        assertTrue(second.contains("] Hal") && second.contains("] 2 / 2 · Right Alt") && !second.contains("] Bob"));

        run("Bob /duel challenge Alice");
        // With no quest tracker the banner is drawn at [63,2].
        assertTrue(run("hud").contains("[63,2] Bob challenges you · /duel accept or /duel decline"));
        QuestHud.show(new QuestHudLayout(100, 0, 227, 40));
        // Once a tracker occupies the top, the same banner is drawn lower, at [63,61].
        assertTrue(run("hud").contains("[63,61] Bob challenges you"));
        run("Alice /duel accept");
        // After accepting, the banner gives way to the active-duel label.
        assertTrue(run("hud").contains("[183,48] DUEL · Bob"));
    }
}
