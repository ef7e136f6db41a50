/*
 * Builds a five-member team and checks the roster's paging, its member search and three of the
 * leader's per-member toggles. The last toggle is confirmed through Bob's sync, so the change
 * reaches the server and not only the screen.
 */
package com.chad.tensurateams.client;

import static host.Session.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The team roster: paging, member search, and the leader's toggles. */
class GroupRosterTest {
    @Test
    void pageSearchAndToggle() {
        run("join Alice", "join Bob", "join Cara", "join Dan", "join Eve", "Alice /tteam create Tempest");
        for (String member : new String[] {"Bob", "Cara", "Dan", "Eve"}) host.Session.join("Alice", member, "tteam");
        Steps.open();
        // Five members on pages of four: the first page shows 1 to 4.
        assertTrue(run("screen").contains("text: MEMBERS 1–4 / 5"));
        // The second page holds Eve alone.
        String next = run("click ›", "screen");
        assertTrue(next.contains("button \"Eve, MEMBER\"") && next.contains("text: MEMBERS 5–5 / 5"));

        // Among Alice, Bob, Cara, Dan and Eve only Dan contains "an", so there is one result.
        assertTrue(run("click Search members", "type an", "tick 1", "screen").contains("text: RESULTS 1–1 / 1"));
        // The first × button clears the search and brings back the full roster.
        assertTrue(run("click × #1", "screen").contains("text: MEMBERS 1–4 / 5"));

        run("click Bob, MEMBER", "click May invite members", "tick 1", "click May remove members", "tick 1", "click Group PvP", "tick 1");
        String toggled = run("screen");
        assertTrue(toggled.contains("May invite members [on]") && toggled.contains("May remove members [on]")
                && toggled.contains("Group PvP [on]"));
        // The Group PvP toggle reaches the server and shows in Bob's synced data.
        assertTrue(run("Bob sync").contains("\"pvp\":true"));
    }
}
