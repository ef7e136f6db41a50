/*
 * Plays team and party commands through host.Session as typed lines, such as "Ana /tteam create
 * ...". Each test checks the "[to Player]" text printed and the JSON state synced to each client.
 * Every test in the class shares one running host, so each test uses its own player names to avoid
 * meeting earlier groups.
 */
package com.chad.tensurateams.server;

import static host.Session.invitation;
import static host.Session.join;
import static host.Session.run;
import static host.Session.state;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensurateams.api.TeamDeletedEvent;
import com.chad.tensurateams.api.TeamMembershipChangedEvent;
import com.chad.tensurateams.api.TeamsAPI;
import com.chad.tensurateams.client.TeamsScreen;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import host.Session;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The team and party jobs, typed by players into the example host. */
class TeamJobsTest {
    /**
     * The config must exist before the first run() starts the host; it caps teams at 3, parties at
     * 2 and invitations at 100 ticks.
     */
    @BeforeAll
    static void smallGroups() throws Exception {
        Files.createDirectories(Session.dir().resolve("config/tensura_teams"));
        Files.writeString(Session.dir().resolve("config/tensura_teams/groups.json"),
                "{\"maxTeamMembers\": 3, \"maxPartyMembers\": 2, \"inviteLifetimeTicks\": 100}");
        run("join Host");
    }

    /**
     * Returns an empty list when the player's state has no object for that group.
     */
    static List<String> members(String player, String group) {
        List<String> names = new ArrayList<>();
        JsonObject view = state(player).getAsJsonObject(group);
        if (view != null) for (JsonElement member : view.getAsJsonArray("members")) names.add(member.getAsJsonObject().get("name").getAsString());
        return names;
    }

    @Test
    void createNamesAndOpenTheScreen() {
        run("join Ana", "join Ben", "tick 1");
        assertEquals("[to Ana] Use a group name between 2 and 40 ordinary characters.\n", run("Ana /tteam create A"));
        // Empty output means success, and the stored name is trimmed.
        assertEquals("", run("Ana /tteam create   Ana's Crew  "));
        assertEquals("Ana's Crew", state("Ana").getAsJsonObject("team").get("name").getAsString());
        // The clash ignores case, and the host reports it with its own combined message.
        assertEquals("[to Ben] That name is taken or the server group limit was reached.\n", run("Ben /tteam create ana's crew"));
        // A party may reuse a team's name.
        assertEquals("", run("Ben /tparty create Ana's Crew"));
        run("Host /tteam");
        // "Host /tteam" with no subcommand opens the Teams screen on the client.
        assertTrue(Minecraft.getInstance().screen instanceof TeamsScreen);
    }

    @Test
    void invitationsFollowPrivilegesLimitsAndExpiry() {
        run("join Cid", "join Dee", "join Eve", "join Fay", "Cid /tteam create Cidlings", "Cid /tparty create Duo");
        assertEquals("[to Dee] Cid invited you to team Cidlings. Use /tteam or /tparty to review.\n", run("Cid /tteam invite Dee"));
        assertEquals("Invited to Cidlings. Open Teams to review.", state("Dee").get("message").getAsString());
        run("Dee /tteam accept " + invitation("Dee", false));
        assertEquals("[to Dee] You do not have invite privileges.\n", run("Dee /tteam invite Eve"));
        assertEquals("[to Cid] That player must be online.\n", run("Cid /tteam invite Nobody"));
        assertEquals("[to Cid] That player is already in this group.\n", run("Cid /tteam invite Dee"));
        join("Cid", "Eve", "tparty");
        // Cid and Eve already fill the two-slot party, so Fay is refused.
        assertEquals("[to Cid] This group is full.\n", run("Cid /tparty invite Fay"));
        // Dee receives invite rights only (true false), invites Fay, and after 101 ticks the
        // 100-tick invitation has lapsed.
        run("Cid /tteam privileges Dee true false", "Dee /tteam invite Fay", "tick 101");
        assertEquals(0, state("Fay").getAsJsonArray("invites").size());
    }

    @Test
    void acceptingATeamThatIsBehindNeedsTheResetConfirmed() {
        // After the host's quest line for Hal, the team invitation carries a regression flag.
        run("join Gil", "join Hal", "Gil /tteam create Guild", "quest Hal", "Gil /tteam invite Hal");
        String id = invitation("Hal", false);
        assertTrue(state("Hal").getAsJsonArray("invites").get(0).getAsJsonObject().get("regression").getAsBoolean());
        // A plain accept is refused and Hal stays out; only "confirm" completes the join.
        run("Hal /tteam accept " + id);
        assertEquals("Progress would be reset. Review the invitation and explicitly accept the reset.", state("Hal").get("message").getAsString());
        assertEquals(List.of("Gil"), members("Gil", "team"));
        run("Hal /tteam accept " + id + " confirm");
        assertEquals(List.of("Gil", "Hal"), members("Gil", "team"));
        run("Gil /tparty create Pair", "Gil /tparty invite Hal");
        run("Hal /tparty decline " + invitation("Hal", true));
        // The team invitation was used up by the accept, so reusing its id reports it as expired
        // or revoked.
        assertEquals("[to Hal] This invitation expired or was revoked.\n", run("Hal /tparty accept " + id));
        assertEquals(0, state("Hal").getAsJsonArray("invites").size());
    }

    @Test
    void membersAreManagedByTheirPermissions() {
        run("join Ivy", "join Jon", "join Kim", "Ivy /tteam create Ivies");
        join("Ivy", "Jon", "tteam");
        join("Ivy", "Kim", "tteam");
        // Jon has no kick rights yet; the leader then grants kick only (false true).
        assertEquals("[to Jon] You cannot kick that member.\n", run("Jon /tteam kick Kim"));
        assertEquals("[to Jon] Only the group leader can change that setting.\n", run("Jon /tteam pvp true"));
        run("Ivy /tteam privileges Jon false true");
        assertEquals("[to Kim] You were removed from Ivies.\n", run("Jon /tteam kick Kim"));
        // A multi-word name is accepted, and the lead passes to Jon, so Ivy loses leader-only
        // actions.
        run("Ivy /tteam pvp true", "Ivy /tteam rename Ivy League", "Ivy /tteam leader Jon");
        JsonObject team = state("Jon").getAsJsonObject("team");
        assertEquals("Ivy League", team.get("name").getAsString());
        assertTrue(team.get("pvp").getAsBoolean());
        assertEquals("[to Ivy] Only the group leader can change that setting.\n", run("Ivy /tteam disband"));
        run("Ivy /tteam leave");
        assertEquals(List.of("Jon"), members("Jon", "team"));
        run("Jon /tteam disband");
        assertEquals(List.of(), members("Jon", "team"));
    }

    @Test
    void chatReachesOnlyTheGroupAndChannels() {
        run("join Lea", "join Max", "join Ned", "Lea /tteam create Lions", "Lea /tparty create Cubs");
        join("Lea", "Max", "tteam");
        assertEquals("[to Lea] [Team · Lions] Lea: hello\n[to Max] [Team · Lions] Lea: hello\n", run("Lea /tc hello"));
        // A second message in the same tick hits the chat cooldown, and /tteam chat shares it with
        // /tc.
        assertEquals("[to Lea] Please wait before sending another message.\n", run("Lea /tteam chat again"));
        // Lea is alone in the party, so only Lea receives it; the ticks clear the cooldown.
        assertEquals("[to Lea] [Party · Cubs] Lea: alone\n", run("tick 5", "Lea /pc alone"));
        assertEquals("[to Max] You are not in a party.\n", run("Max /pc hi"));
        assertEquals("[to Ned] Choose team, party or global.\n", run("Ned /tteam channel guild"));
        run("Max /tteam channel team", "tick 5");
        // With channel set to team, plain chat goes only to team members.
        assertEquals("[to Lea] [Team · Lions] Max: quiet\n[to Max] [Team · Lions] Max: quiet\n", run("Max say quiet"));
        run("Max /tteam channel global");
        // The global channel restores ordinary chat, which Ned outside the team sees.
        assertTrue(run("Max say loud").contains("[to Ned] <Max> loud"));
    }

    @Test
    void stateIsRefreshedEveryFiveTicks() {
        run("join Oda", "join Pip", "Oda /tparty create Scouts");
        join("Oda", "Pip", "tparty");
        // Five ticks pass so the periodic refresh carries Pip's new position to Oda.
        run("Pip move 40 -12", "tick 5");
        JsonObject pip = state("Oda").getAsJsonArray("related").asList().stream().map(JsonElement::getAsJsonObject)
                .filter(vitals -> vitals.get("name").getAsString().equals("Pip")).findFirst().orElseThrow();
        assertEquals(40.0, pip.get("x").getAsDouble());
        assertTrue(pip.get("party").getAsBoolean());
        assertTrue(pip.get("ep").getAsDouble() > 0);
    }

    @Test
    void otherModsSeeTeamsThroughTheApiAndEvents() {
        List<String> events = new ArrayList<>();
        NeoForge.EVENT_BUS.addListener((TeamMembershipChangedEvent event) -> events.add("member " + event.newTeam()));
        NeoForge.EVENT_BUS.addListener((TeamDeletedEvent event) -> events.add("deleted " + event.team()));
        run("join Quin", "join Rex", "Quin /tteam create Quorum");
        join("Quin", "Rex", "tteam");
        var quin = TeamsAPI.server().getPlayerList().getPlayerByName("Quin");
        var rex = TeamsAPI.server().getPlayerList().getPlayerByName("Rex");
        UUID team = TeamsAPI.teamId(quin).orElseThrow();
        assertTrue(TeamsAPI.sameTeam(quin.getUUID(), rex.getUUID()));
        assertFalse(TeamsAPI.friendlyFireAllowed(quin, rex));
        assertEquals(List.of(quin, rex), TeamsAPI.onlineTeam(rex));
        run("Quin /tteam disband");
        // Creating and joining each fire a membership event with the team id. The disband fires
        // one null membership event per member, then a single deletion event.
        assertEquals(List.of("member " + team, "member " + team, "member null", "member null", "deleted " + team), events);
        assertTrue(TeamsAPI.teamId(quin).isEmpty());
    }
}
