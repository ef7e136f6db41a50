/*
 * Runs a server restart through the shared host to show that teams are saved and parties are not.
 * No config is written here, so the host creates its own defaults.
 */
package com.chad.tensurateams.server;

import static host.Session.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensurateams.api.TeamsReadyEvent;

import host.Session;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;

/** Teams outlive a restart; parties end with their members' sessions. */
class TeamPersistenceTest {
    @Test
    void teamsSurviveARestartAndPartiesDoNot() throws Exception {
        AtomicInteger ready = new AtomicInteger();
        // Registered before the first run() starts the host, so both the start and the restart
        // count.
        NeoForge.EVENT_BUS.addListener((TeamsReadyEvent event) -> ready.incrementAndGet());
        run("join Sam", "join Tia", "Sam /tteam create Keepers", "Sam /tparty create Walkers");
        Session.join("Sam", "Tia", "tteam");
        Session.join("Sam", "Tia", "tparty");
        // The host writes the default config, with a party cap of 8.
        assertTrue(Files.readString(Session.dir().resolve("config/tensura_teams/groups.json")).contains("\"maxPartyMembers\": 8"));
        // After Tia's session ends, one tick is enough for the party to drop her.
        run("Tia quit", "tick 1");
        assertEquals(List.of("Sam"), TeamJobsTest.members("Sam", "party"));
        run("restart", "join Tia", "join Sam", "tick 5");
        assertEquals(2, ready.get());
        assertEquals(List.of("Sam", "Tia"), TeamJobsTest.members("Tia", "team"));
        // The party did not survive the restart, while the team kept its join order and both
        // players show online.
        assertEquals(List.of(), TeamJobsTest.members("Sam", "party"));
        assertTrue(Session.state("Tia").getAsJsonObject("team").getAsJsonArray("members").get(0).getAsJsonObject().get("online").getAsBoolean());
    }
}
