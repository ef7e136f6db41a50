/*
 * Builds a three-member team with host.Session.join and drives the management buttons from Alice's
 * screen. Each action is checked through the message the other player gets or the text the screen
 * then shows. The party part is created by command afterwards, so one screen session covers both
 * group kinds.
 */
package com.chad.tensurateams.client;

import static host.Session.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Inspect, remove, rename, pass the lead, leave and disband from the screen, each behind its dialog. */
class GroupManagementTest {
    @Test
    void manageTheTeamThenDisbandTheParty() {
        run("join Alice", "join Bob", "join Cara", "Alice /tteam create Tempest");
        host.Session.join("Alice", "Bob", "tteam");
        host.Session.join("Alice", "Cara", "tteam");
        Steps.open();
        // The removal dialog states that Cara keeps her team quest progress.
        assertTrue(run("click Cara, MEMBER", "click Inspect", "tick 5", "click Remove member", "tick 5", "screen")
                .contains("text: Remove Cara from Tempest? Their team quest progress will be retained."));
        assertTrue(run("click Confirm").contains("[to Cara] You were removed from Tempest."));

        // The typed "ia" is appended to the existing name, giving Tempestia, which the screen
        // shows in capitals.
        run("tick 1", "click Rename", "tick 5", "type ia", "press enter", "tick 1");
        assertTrue(run("screen").contains("text: TEAM / TEMPESTIA"));

        run("click Bob, MEMBER", "click Inspect", "tick 5", "click Pass leader", "tick 5", "click Confirm", "tick 1");
        assertTrue(run("screen").contains("button \"Bob, LEADER\""));
        // After passing the lead Alice can leave, and with no team the tab returns to the creation
        // page.
        run("click Leave", "tick 5", "click Confirm", "tick 1");
        assertTrue(run("screen").contains("text: Form a Team"));

        // Pressing 2 switches to the party tab, and 20 ticks let it settle before Disband.
        run("Alice /tparty create Band", "press 2", "tick 20", "click Disband", "tick 5", "click Confirm", "tick 1");
        assertTrue(run("screen").contains("text: Form a Party"));
    }
}
