/*
 * Drives pings through the host and reads the map, HUD and action-bar lines that result. It covers
 * the group ping command, the map's own ping action and the checks a ping must pass. Ann joins
 * once for the class and stays the local player. Each test leaves its group so the next one starts
 * ungrouped.
 */
package com.chad.tensurateams.map;

import static host.Session.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 4: pings from the command and the fullscreen menu, shown on the map, in the world and on the compass. */
class MapPingTest {
    @BeforeAll
    static void localPlayer() { run("join Ann", "tick 1"); }

    @Test
    void commandAndPopupPingsShowAsMarkerWorldLabelAndCompassLine() {
        run("join Ben");
        host.Session.group("tparty", "Walk", "Ann", "Ben");
        // tick 40 passes the two-second ping wait. The ping lands where Ann stands, so it shows
        // 1m.
        String shown = run("Ann move 40 10", "tick 40", "Ann /tparty ping", "map", "hud");
        assertTrue(shown.contains("[map] marker Ann's ping (Ann · team / party ping) at 40, 64, 10"), shown);
        assertTrue(shown.contains("] ◇ 1m"), shown);
        assertTrue(shown.contains("\"◇ Ann · 1m\" at"), shown);
        // Ann stands at 40, 10, so the ping at 100, −30 is √(60² + 40²) ≈ 72.1 away, shown as 72m.
        shown = run("tick 40", "map ping 100 64 -30", "map", "hud");
        assertTrue(shown.contains("[map] marker Ann's ping (Ann · team / party ping) at 100, 64, -30"), shown);
        assertTrue(shown.contains("] ‹ 72m"), shown);
        assertTrue(shown.contains("\"◇ Ann · 72m\" at"), shown);
        run("Ann /tparty leave");
    }

    @Test
    void pingsNeedAGroupTwoSecondsAPlaceInTheWorldThatIsObservedAndCountAsMapActions() {
        assertEquals("[bar Ann] Join a team or party before pinging\n", run("tick 40", "map ping 0 64 0"));
        run("Ann /tteam create Scouts", "tick 40");
        // x 40,000,000 is past the world's horizontal edge, and y 400 is refused the same way.
        assertEquals("[bar Ann] Ping is outside the world\n", run("map ping 40000000 64 0"));
        assertEquals("[bar Ann] Ping is outside the world\n", run("map ping 0 400 0"));
        assertEquals("[bar Ann] Ping an observed location or a shared explored chunk\n", run("map ping 9000 64 9000"));
        assertEquals("", run("map ping 10 64 10"));
        assertEquals("[bar Ann] Wait two seconds between map pings\n", run("map ping 10 64 10"));
        String burst = "";
        for (int i = 0; i < 9; i++) burst += run("map ping 10 64 10");
        // Map actions in this second add up to twelve: five before the loop plus seven answered
        // here. The last two are dropped without a reply.
        assertEquals(7, burst.lines().count(), "twelve map actions a second; the rest are dropped");
        run("Ann /tteam leave");
    }
}
