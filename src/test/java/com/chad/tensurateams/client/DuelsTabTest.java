/*
 * Drives the Duels tab through screen clicks and typing in a scripted session, checking that each
 * button's effect reaches the other player as the matching duel message. Ticks between steps let
 * the screen catch up before the next click.
 */
package com.chad.tensurateams.client;

import static host.Session.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The Duels tab: challenge, cancel, accept, forfeit and decline reach the duel commands' logic. */
class DuelsTabTest {
    @Test
    void everyDuelButtonReachesTheServer() {
        run("join Alice", "join Bob");
        Steps.open();
        // Pressing 3 picks the Duels tab, and the typed name goes into the challenge dialog.
        run("press 3", "tick 20", "click Challenge player", "tick 5", "type Bob");
        assertTrue(run("click Send").contains("[to Bob] Alice challenged you to a nonlethal duel."));
        assertTrue(run("tick 1", "click Cancel challenge").contains("[to Bob] The duel invitation was declined or withdrawn."));

        run("Bob /duel challenge Alice", "tick 1");
        // An incoming challenge puts a count of 1 on the Duels tab.
        assertTrue(run("screen").contains("button \"Duels\" active: 03 Duels [chosen] (1)"));
        assertTrue(run("click Accept duel").contains("[to Alice] Duel started against Bob."));
        run("tick 1", "click Forfeit duel", "tick 5");
        // Forfeit takes effect only once its dialog is confirmed, and Bob is told he won.
        assertTrue(run("click Confirm").contains("[to Bob] You won the duel. Your opponent forfeited."));

        run("Bob /duel challenge Alice", "tick 1");
        assertTrue(run("click Decline").contains("[to Bob] The duel invitation was declined or withdrawn."));
    }
}
