/*
 * Gives Alice a party invite, a team invite and a duel challenge through player commands, then
 * drives the requests listing and its numbered answers. A listing fixes which request each number
 * means: an answer to a request that changed since the listing is refused, and listing again
 * renumbers. The sync output confirms the accepted invites on the server side.
 */
package com.chad.tensurateams.client;

import static host.Session.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Invitations and challenges listed for the companion inventory and answered through CompanionRequests. */
class CompanionRequestsTest {
    @Test
    void listAndAnswerRequests() {
        // Alice gets quest progress first, which is why the team entry warns that accepting resets
        // it.
        run("join Alice", "join Bob", "join Cara", "quest Alice", "Bob /tparty create Band", "Bob /tparty invite Alice",
                "Cara /tteam create Storm", "Cara /tteam invite Alice", "Bob /duel challenge Alice");
        String listed = run("requests");
        assertTrue(listed.contains("1. PARTY Band from Bob, 60 s left\n"));
        assertTrue(listed.contains("2. TEAM Storm from Cara, 60 s left (resets quest progress) · This team is behind you"));
        assertTrue(listed.contains("3. DUEL Duel challenge from Bob, 30 s left"));

        // answering what the listing showed: a newer invitation replaced it
        assertTrue(run("Cara /tteam invite Alice", "respond 2 accept").contains("[requests] refused"));
        // Listing again picks up the newer team invite, so answering 1 and 2 now accepts both. The
        // sync shows no invites left and both Storm and Band.
        assertTrue(run("requests", "respond 1 accept", "respond 2 accept").endsWith("[requests] answered\n"));
        String joined = run("Alice sync");
        assertTrue(joined.contains("\"invites\":[]") && joined.contains("\"name\":\"Storm\"") && joined.contains("\"name\":\"Band\""));
        // Number 3 still means the duel from the last listing, and declining it tells Bob.
        assertTrue(run("respond 3 decline").contains("[to Bob] The duel invitation was declined or withdrawn."));
        assertTrue(run("requests").contains("(no requests)"));
    }
}
