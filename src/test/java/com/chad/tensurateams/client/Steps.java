package com.chad.tensurateams.client;

import static host.Session.run;

/** Steps the client tests share. */
final class Steps {
    private Steps() {}

    /** The client player presses the Teams key and waits out the opening motion. */
    static void open() {
        // Tests click at once after this, so 25 ticks must cover the whole opening.
        run("key open", "tick 25");
    }
}
