/*
 * Tests TeamLedger directly: naming rules, size limits, privileges, leader-only actions, leaving,
 * and friendly fire. The first boolean on ledger calls selects the party side (true) or the team
 * side (false), as the party calls in the last test show. Rule breaks are thrown as
 * IllegalArgumentException, whose message is the player-facing text checked here.
 */
package com.chad.tensurateams.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class TeamLedgerTest {
    /**
     * JUnit makes a new instance for each test, so every test gets an empty ledger and new ids.
     */
    private final TeamLedger ledger = new TeamLedger();
    private final String team = UUID.randomUUID().toString();
    private final String leader = UUID.randomUUID().toString();
    private final String member = UUID.randomUUID().toString();
    private final String officer = UUID.randomUUID().toString();

    /**
     * The padded name checks trimming. The final 8 passed to add is the size cap for that join,
     * giving a three-member team of leader, member and officer.
     */
    private TeamLedger.Group team() {
        TeamLedger.Group group = ledger.create(false, team, "  Tempest  ", leader, "Rimuru");
        ledger.add(false, team, member, "Gobta", 8);
        ledger.add(false, team, officer, "Benimaru", 8);
        return group;
    }

    private static String message(Runnable action) {
        return assertThrows(IllegalArgumentException.class, action::run).getMessage();
    }

    @Test
    void namesAreTrimmedBoundedAndUnique() {
        // "  Tempest  " is stored trimmed.
        assertEquals("Tempest", team().name);
        assertEquals("Use a group name between 2 and 40 ordinary characters.", message(() -> TeamLedger.title("x")));
        message(() -> TeamLedger.title("a".repeat(41)));
        // The § formatting character counts as not ordinary, so the name is refused.
        message(() -> TeamLedger.title("Red\u00a7cTeam"));
        String other = UUID.randomUUID().toString();
        // Team names are unique ignoring case, so "TEMPEST" clashes with "Tempest".
        assertEquals("That group name is already taken.",
                message(() -> ledger.create(false, UUID.randomUUID().toString(), "TEMPEST", other, "Shion")));
        assertEquals("Leave your current team first.",
                message(() -> ledger.create(false, UUID.randomUUID().toString(), "Other", member, "Gobta")));
        // A team member may still lead a party, and party names do not clash with team names.
        ledger.create(true, UUID.randomUUID().toString(), "Tempest", member, "Gobta");
        ledger.create(false, UUID.randomUUID().toString(), "Jura", other, "Shion");
        // Rename trims "jura " and compares it ignoring case; its message differs from create's.
        assertEquals("That name is taken.", message(() -> ledger.rename(false, team, leader, "jura ")));
    }

    @Test
    void joiningRespectsSizeAndExistingMembership() {
        team();
        // The team already has three members, so a cap of 3 refuses a fourth.
        assertEquals("This group is full.", message(() -> ledger.add(false, team, UUID.randomUUID().toString(), "Shion", 3)));
        assertEquals("Leave your current team first.", message(() -> ledger.add(false, team, member, "Gobta", 8)));
        assertEquals("That group no longer exists.",
                message(() -> ledger.add(false, UUID.randomUUID().toString(), UUID.randomUUID().toString(), "Shion", 8)));
    }

    @Test
    void inviteAndKickPrivileges() {
        TeamLedger.Group group = team();
        assertTrue(TeamLedger.mayInvite(group, leader));
        assertFalse(TeamLedger.mayInvite(group, member));
        assertEquals("Only the group leader can change that setting.",
                message(() -> ledger.privileges(false, team, member, officer, true, true)));
        ledger.privileges(false, team, leader, officer, true, true);
        assertTrue(TeamLedger.mayInvite(group, officer));
        // remove's last argument false means a kick; the acting member lacks kick rights.
        assertEquals("You do not have kick privileges.", message(() -> ledger.remove(false, team, member, officer, false)));
        assertEquals("The leader cannot be kicked.", message(() -> ledger.remove(false, team, officer, leader, false)));
        assertEquals("Use Leave instead.", message(() -> ledger.remove(false, team, officer, officer, false)));
        ledger.privileges(false, team, leader, member, false, true);
        // Once member holds kick rights, only the leader may kick it; after the grant is revoked,
        // officer's kick succeeds.
        assertEquals("Only the leader can kick another member with kick privileges.",
                message(() -> ledger.remove(false, team, officer, member, false)));
        ledger.privileges(false, team, leader, member, false, false);
        ledger.remove(false, team, officer, member, false);
        assertFalse(group.members.containsKey(member));
    }

    @Test
    void leaderOnlySettings() {
        TeamLedger.Group group = team();
        assertEquals("Only the group leader can change that setting.", message(() -> ledger.pvp(false, team, member, true)));
        message(() -> ledger.rename(false, team, member, "Jura"));
        message(() -> ledger.disband(false, team, member));
        message(() -> ledger.transfer(false, team, member, member));
        // A transfer to a player outside the group is refused before anything changes.
        assertEquals("The new leader must be a member.",
                message(() -> ledger.transfer(false, team, leader, UUID.randomUUID().toString())));
        ledger.rename(false, team, leader, "Jura");
        ledger.transfer(false, team, leader, member);
        assertEquals("Jura", group.name);
        assertEquals(member, group.leader);
        ledger.disband(false, team, member);
        // After the disband, the old leader belongs to no team.
        assertNull(ledger.groupOf(false, leader));
    }

    @Test
    void leavingHandsOverTheLeadAndTheLastMemberEndsTheGroup() {
        TeamLedger.Group group = team();
        // remove with true means leaving, so the actor and the target must be the same player.
        assertEquals("You can only leave for yourself.", message(() -> ledger.remove(false, team, leader, member, true)));
        assertEquals("That player is not a member.", message(() -> ledger.remove(false, team, leader, UUID.randomUUID().toString(), true)));
        ledger.remove(false, team, leader, leader, true);
        // When the leader leaves, the lead passes here to member, and the group lives on.
        assertEquals(member, group.leader);
        ledger.remove(false, team, member, member, true);
        ledger.remove(false, team, officer, officer, true);
        // The last member leaving deletes the team, so a later call finds no group.
        assertTrue(ledger.teams.isEmpty());
        assertEquals("That group no longer exists.", message(() -> ledger.remove(false, team, leader, leader, true)));
    }

    @Test
    void friendlyFireFollowsTeamAndPartyPvp() {
        team();
        String stranger = UUID.randomUUID().toString();
        // Teammates cannot hurt each other while team PvP is off, but strangers and oneself are
        // unaffected.
        assertFalse(ledger.friendlyFireAllowed(leader, member));
        assertTrue(ledger.friendlyFireAllowed(leader, stranger));
        assertTrue(ledger.friendlyFireAllowed(leader, leader));
        ledger.pvp(false, team, leader, true);
        assertTrue(ledger.friendlyFireAllowed(leader, member));
        String party = UUID.randomUUID().toString();
        ledger.create(true, party, "Raid", leader, "Rimuru");
        ledger.add(true, party, member, "Gobta", 4);
        // With team PvP on but a shared party's PvP off, damage is blocked again; any shared group
        // with PvP off decides it.
        assertFalse(ledger.friendlyFireAllowed(leader, member));
        ledger.pvp(true, party, leader, true);
        assertTrue(ledger.friendlyFireAllowed(member, leader));
        assertTrue(ledger.same(true, member, leader));
    }
}
