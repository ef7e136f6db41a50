package com.chad.tensurateams.client;

import static host.Session.run;

/** Steps the client tests share. */
final class Steps {
    private Steps() {}

    /** LEADER invites MEMBER to the team ("tteam") or party ("tparty"); MEMBER accepts with the id from its state. */
    static void join(String leader, String member, String kind) {
        run(leader + " /" + kind + " invite " + member);
        String id = run(member + " sync").replaceAll("(?s).*?\"invites\":\\[\\{\"id\":\"([^\"]+)\".*", "$1");
        run(member + " /" + kind + " accept " + id);
    }

    /** The client player presses the Teams key and waits out the opening motion. */
    static void open() {
        run("key open", "tick 25");
    }
}
