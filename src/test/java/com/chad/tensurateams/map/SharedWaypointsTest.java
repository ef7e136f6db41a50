/*
 * Checks team waypoint sharing as the local player. Personal waypoints are copied into Team
 * discoveries while in a team and restored on leaving. Deletions spread to the team copy and stay
 * deleted, death waypoints stay private, and waypoint changes are rate limited.
 */
package com.chad.tensurateams.map;

import static host.Session.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 2: personal waypoints made in a team are shared as "Team · NAME" in the Team discoveries group. */
class SharedWaypointsTest {
    @BeforeAll
    static void localPlayer() { run("join Ann", "tick 1"); }

    @Test
    void waypointsAreSharedMovedDeletedAndPersonalOnesImportedThenRestored() {
        run("waypoint Home 5 64 5", "Ann /tteam create Scouts", "map start", "tick 20");
        // Setting Camp twice moves it, and only the second place is shared.
        String map = run("waypoint Camp 48 70 16", "waypoint Camp 50 70 20", "map");
        // While a team copy exists, the personal waypoint is hidden.
        assertTrue(map.contains("[map] waypoint Home at 5, 64, 5 in Default (hidden)\n"), map);
        assertTrue(map.contains("[map] waypoint Team · Home at 5, 64, 5 in Team discoveries\n"), map);
        assertTrue(map.contains("[map] waypoint Team · Camp at 50, 70, 20 in Team discoveries\n"), map);
        // Deleting the personal waypoint also removes its team copy.
        assertFalse(run("waypoint delete Camp", "map").contains("Camp"));
        // On leaving, Home is shown again and every team copy is gone.
        map = run("Ann /tteam leave", "tick 1", "map");
        assertTrue(map.contains("[map] waypoint Home at 5, 64, 5 in Default\n"), map);
        assertFalse(map.contains("Team ·"), map);
        run("waypoint delete Home", "map stop");
    }

    @Test
    void aDeletedTeamCopyIsNotImportedAgainAndDeathWaypointsStayPrivate() {
        // The team copy of Cave is deleted, then Ann dies and mapping restarts. The deletion must
        // survive the restart, and the death waypoint must not be shared.
        run("join Kim", "waypoint Cave 9 40 9", "Ann /tteam create Miners", "map start", "tick 20", "waypoint delete Team · Cave",
                "Kim hit Ann 1000", "map stop", "map start", "tick 40");
        String map = run("map");
        assertTrue(map.contains("[map] waypoint Death 0, 64, 0 at 0, 64, 0 in Deaths\n"), map);
        assertFalse(map.contains("Team ·"), map);
        run("Ann /tteam leave", "waypoint delete Cave", "waypoint delete Death 0, 64, 0", "map stop");
    }

    @Test
    void twelveMapActionsASecond() {
        run("Ann /tteam create Runners", "tick 20");
        // Fourteen moves fall in one second and only the first twelve apply, so Run stops at z 12.
        for (int z = 1; z <= 14; z++) run("waypoint Run 0 64 " + z);
        assertTrue(run("map").contains("[map] waypoint Team · Run at 0, 64, 12 in"));
        // After tick 20 a new second begins, so the move to 15 applies.
        assertTrue(run("tick 20", "waypoint Run 0 64 15", "map").contains("[map] waypoint Team · Run at 0, 64, 15 in"));
        run("Ann /tteam leave", "waypoint delete Run");
    }
}
