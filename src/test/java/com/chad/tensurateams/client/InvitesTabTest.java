/*
 * Sends Alice one team invite and three party invites, each from its own leader, after giving her
 * quest progress. It then drives the Invites tab: filter counts, paging, declining, accepting, and
 * a team join that must go through the reset review. Dan's sync and the final team page confirm
 * the joins happened.
 */
package com.chad.tensurateams.client;

import static host.Session.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The Invites tab: filters with their counts, paging, accept, decline, and a reset reviewed before joining. */
class InvitesTabTest {
    @Test
    void filterPageDeclineAcceptAndReviewAReset() {
        // Alice's quest progress is what makes the team invite need the reset review later on.
        run("join Alice", "join Bob", "join Cara", "join Dan", "join Eve", "quest Alice", "Bob /tteam create Storm",
                "Bob /tteam invite Alice", "Cara /tparty create Band", "Cara /tparty invite Alice", "Dan /tparty create Crew",
                "Dan /tparty invite Alice", "Eve /tparty create Pack", "Eve /tparty invite Alice");
        Steps.open();
        String all = run("press 4", "tick 20", "screen");
        // All counts 4 invites: 1 team and 3 party.
        assertTrue(all.contains("All [chosen] (4)") && all.contains("Team (1)") && all.contains("Party (3)"));
        // The fourth invite, Pack, is on the second page.
        assertTrue(run("click ›", "screen").contains("button \"Pack, from Eve\""));
        // "Party #1" is the first button labelled Party, the filter.
        assertTrue(run("click Party #1", "screen").contains("button \"Party\" active: Party [chosen] (3)"));

        String declined = run("click Band, from Cara", "click Decline", "tick 1", "screen");
        // Declining drops the party count to 2 and shows a notice.
        assertTrue(declined.contains("Party [chosen] (2)") && declined.contains("text: Notice: Invitation declined."));
        run("click Crew, from Dan", "click Accept invitation", "tick 1");
        // Accepting Crew puts Alice in Dan's party.
        assertTrue(run("Dan sync").contains("\"name\":\"Alice\""));

        run("press 4", "tick 20", "click Team #1", "tick 1");
        // The review shows how far the team is behind Alice's progress before she joins.
        assertTrue(run("click Review reset & join", "tick 5", "screen").contains("text: This team is behind you: 1 completed quest"));
        run("click Confirm", "tick 20");
        // Alice joins Storm after the review, even though she is already in Dan's party.
        assertTrue(run("screen").contains("text: TEAM / STORM"));
    }
}
