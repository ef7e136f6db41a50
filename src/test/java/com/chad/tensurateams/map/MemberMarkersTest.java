/*
 * Checks that the local player's team and party members appear on the map as markers that follow
 * them, while an ungrouped player does not and the radar lists only the local player.
 */
package com.chad.tensurateams.map;

import static host.Session.group;
import static host.Session.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 3: team and party members' places reach the local map as markers. */
class MemberMarkersTest {
    @Test
    void membersAreMarkersThatFollowThemAndTheRadarShowsOnlyTheLocalPlayer() {
        run("join Ann", "join Ben", "join Cid", "join Dot");
        group("tteam", "Scouts", "Ann", "Ben");
        group("tparty", "Walk", "Ann", "Cid");
        // Ann is the local player, Ben her teammate, Cid her party member, and Dot is in neither
        // group.
        String map = run("tick 20", "map");
        assertTrue(map.contains("[map] mapping off, radar: Ann\n"), map);
        assertTrue(map.contains("[map] marker Ben (Ben · Team) at 0, 64, 0"), map);
        assertTrue(map.contains("[map] marker Cid (Cid · Party) at 0, 64, 0"), map);
        assertFalse(map.contains("Dot"), map);
        // After Ben moves, 20 ticks let his marker catch up.
        map = run("Ben move 40 -25", "tick 20", "map");
        assertTrue(map.contains("[map] marker Ben (Ben · Team) at 40, 64, -25"), map);
        // A member who quits loses the marker.
        assertFalse(run("Cid quit", "tick 20", "map").contains("Cid"));
    }
}
