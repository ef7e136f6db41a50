/*
 * Creates a team through the screen after first trying a name that is too short. It then invites
 * from the dialog, where an unknown name is refused and typing filters the online players.
 */
package com.chad.tensurateams.client;

import static host.Session.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Creating a team by typing and clicking, and inviting from the dialog. */
class TeamCreationTest {
    @Test
    void createWithAValidNameThenInviteAnOnlinePlayer() {
        run("join Alice", "join Bob", "join Cara");
        Steps.open();
        // A one-character name is refused with the 2–40 character rule.
        assertTrue(run("click Team name", "type X", "click Create team", "screen").contains("text: Use 2–40 ordinary characters."));
        // Backspace removes the refused X before the real name goes in.
        run("click Team name", "press backspace", "type Tempest", "press enter", "tick 1");
        assertTrue(run("screen").contains("text: TEAM / TEMPEST"));

        run("click Invite", "tick 5", "type Zed", "click Send");
        // Zed never joined, so the invite is refused.
        assertTrue(run("screen").contains("text: Choose a player who is currently online."));
        // Three backspaces clear "Zed", and "c" then narrows the list to Cara, leaving Bob out.
        String listed = run("click Player name", "press backspace", "press backspace", "press backspace", "type c", "tick 1", "screen");
        assertTrue(listed.contains("button \"Cara\" active"));
        assertFalse(listed.contains("button \"Bob\""));
        assertTrue(run("click Cara", "click Send").contains("[to Cara] Alice invited you to team Tempest."));
    }
}
