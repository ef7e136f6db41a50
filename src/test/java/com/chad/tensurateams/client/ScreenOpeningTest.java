package com.chad.tensurateams.client;

import static host.Session.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Opening and closing the Teams screen (each test starts and ends with no screen). */
class ScreenOpeningTest {
    @BeforeAll
    static void join() {
        // Joined once for the class, so each test has to leave no screen behind.
        run("join Alice");
    }

    @Test
    void keyAndCommandOpenOneScreenThatClosesWithItsMotion() {
        assertTrue(run("key open", "screen").contains("TeamsScreen"));
        run("tick 25");
        // an open screen is kept, not opened anew: its page shows at once
        assertTrue(run("Alice /tteam", "screen").contains("button \"Create team\" active"));
        // the key turns a closing screen back
        assertTrue(run("press escape", "tick 2", "key open", "tick 20", "screen").contains("Create team"));
        // After 3 ticks of closing the screen is still there; 8 more remove it.
        assertTrue(run("click ×", "tick 3", "screen").contains("TeamsScreen"));
        assertTrue(run("tick 8", "screen").contains("(no screen)"));
        run("Alice /tparty", "tick 25");
        // Escape closes within 10 ticks.
        assertTrue(run("press escape", "tick 10", "screen").contains("(no screen)"));
    }

    @Test
    void questJournalTakesOverAndIsTheParentOfTheNextScreen() {
        Steps.open();
        assertTrue(run("click Quest journal", "tick 10").contains("[quests] Quest journal opened"));
        assertTrue(run("screen").contains("JournalScreen"));
        // Opened over the journal, the Teams screen goes back to it on escape.
        Steps.open();
        assertTrue(run("press escape", "tick 10", "screen").contains("JournalScreen"));
        assertTrue(run("press escape", "screen").contains("(no screen)"));
    }
}
