package com.chad.tensurateams.map;

import static host.Session.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 3: team and party members' places reach the local map as markers. */
class MemberMarkersTest {
    /** LEADER makes group NAME (tteam or tparty) and each member accepts the invitation read from their state. */
    static void group(String root, String name, String leader, String... members) {
        run(leader + " /" + root + " create " + name);
        for (String member : members) {
            run(leader + " /" + root + " invite " + member);
            String id = run(member + " sync").replaceAll("(?s).*\"invites\":\\[\\{\"id\":\"([^\"]+)\".*", "$1").strip();
            run(member + " /" + root + " accept " + id);
        }
    }

    @Test
    void membersAreMarkersThatFollowThemAndTheRadarShowsOnlyTheLocalPlayer() {
        run("join Ann", "join Ben", "join Cid", "join Dot");
        group("tteam", "Scouts", "Ann", "Ben");
        group("tparty", "Walk", "Ann", "Cid");
        String map = run("tick 20", "map");
        assertTrue(map.contains("[map] mapping off, radar: Ann\n"), map);
        assertTrue(map.contains("[map] marker Ben (Ben · Team) at 0, 64, 0"), map);
        assertTrue(map.contains("[map] marker Cid (Cid · Party) at 0, 64, 0"), map);
        assertFalse(map.contains("Dot"), map);
        map = run("Ben move 40 -25", "tick 20", "map");
        assertTrue(map.contains("[map] marker Ben (Ben · Team) at 40, 64, -25"), map);
        assertFalse(run("Cid quit", "tick 20", "map").contains("Cid"));
    }
}
