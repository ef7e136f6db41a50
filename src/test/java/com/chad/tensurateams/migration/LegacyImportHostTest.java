/*
 * Lays out legacy party files, a player file and a user cache in the shared session's world,
 * starts the host, and reads the resulting teams from each player's sync state. A new party file
 * is then added and the host restarted. That checks the import ran only once, its status was
 * saved, imported teams kept their ids and the source file is byte for byte unchanged. Members are
 * compared as name plus invite and kick rights, which covers both rank mapping and name lookup.
 */
package com.chad.tensurateams.migration;

import static com.chad.tensurateams.migration.LegacyTeamImporterTest.party;
import static host.Session.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.Host;
import host.Session;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

import org.junit.jupiter.api.Test;

/** A person puts an FTB Teams save under world/ftbteams/ and starts the host: its parties become teams, once. */
class LegacyImportHostTest {
    /**
     * The UUID the host gives a name, so files can refer to players before they join.
     */
    private static String id(String name) { return Host.uuid(name).toString(); }

    private static JsonObject team(String player) {
        // sync may print other lines too; the last JSON line is the latest state.
        String state = run(player + " sync").lines().filter(line -> line.startsWith("{")).reduce((a, b) -> b).orElseThrow();
        // Gson gives null when the state has no team, and the Milim check relies on that.
        return JsonParser.parseString(state).getAsJsonObject().getAsJsonObject("team");
    }

    /** The team's members as "name invite kick". */
    private static List<String> members(JsonObject team) {
        List<String> members = new ArrayList<>();
        for (JsonElement element : team.getAsJsonArray("members")) {
            JsonObject member = element.getAsJsonObject();
            // The rights are printed from their JSON elements, so they read true or false.
            members.add(member.get("name").getAsString() + " " + member.get("invite") + " " + member.get("kick"));
        }
        return members;
    }

    @Test
    void ftbPartiesBecomeTeamsOnTheFirstStartOnly() throws Exception {
        Path game = Session.dir(), world = game.resolve("world");
        // Fixed ids let the test check that imported teams keep them.
        String tempest = "3f6c2a10-7b1e-4c55-9d0a-1e2f3a4b5c6d", jura = "9a8b7c6d-5e4f-4a3b-8c2d-1e0f9a8b7c6d";
        // The party helper takes the world, id, name and owner, then pairs of member id and rank.
        Path file = party(world, tempest, "Tempest", id("Rimuru"),
                id("Rimuru"), "owner", id("Benimaru"), "officer", id("Shuna"), "member", id("Gobta"), "invited");
        party(world, jura, "Jura", id("Treyni"), id("Treyni"), "owner", id("Trya"), "officer");
        Files.createDirectories(world.resolve("ftbteams/player"));
        // A player file naming Benimaru owner of his own team does not keep him out of Tempest.
        Files.writeString(world.resolve("ftbteams/player/" + id("Benimaru") + ".snbt"), "{\n\tid: \"" + id("Benimaru")
                + "\"\n\ttype: \"player\"\n\tplayer_name: \"Benimaru\"\n\tranks: {\n\t\t" + id("Benimaru") + ": \"owner\"\n\t}\n}\n");
        // Supplies Shuna's name. Trya has no entry, so Trya shows as "Player" plus the first 8
        // characters of the UUID.
        Files.writeString(game.resolve("usercache.json"), "[{\"name\":\"Shuna\",\"uuid\":\"" + id("Shuna")
                + "\",\"expiresOn\":\"2024-07-01 12:00:00 +0000\"}]");
        // Kept so the end of the test can show the import never changes the source file.
        byte[] original = Files.readAllBytes(file);

        run("join Rimuru", "join Treyni");
        JsonObject team = team("Rimuru");
        assertEquals(List.of(tempest, "Tempest", id("Rimuru")), List.of(team.get("id").getAsString(),
                team.get("name").getAsString(), team.get("leader").getAsString()));
        // An officer gets invite and kick rights and a member gets neither; the leader's flags
        // read false.
        assertEquals(List.of("Rimuru false false", "Benimaru true true", "Shuna false false"), members(team));
        assertEquals(List.of("Treyni false false", "Player " + id("Trya").substring(0, 8) + " true true"), members(team("Treyni")));
        // Jura's id is written into the quest progress file.
        assertTrue(Files.readString(world.resolve("tensura_quests/progress.json")).contains(jura));

        // A party added after the first import must be ignored.
        party(world, "5d5d5d5d-0000-4000-8000-000000000000", "Late", id("Milim"), id("Milim"), "owner");
        run("restart", "join Milim", "join Rimuru");
        CompoundTag saved = NbtIo.read(world.resolve("data/tensura_teams.dat")).getCompound("data");
        assertTrue(saved.getBoolean("legacyTeamsImported"));
        // Two parties, Tempest and Jura, were imported, and Late is not counted.
        assertEquals("Imported 2 legacy team(s); 0 unresolved membership conflict(s).", saved.getString("legacyMigrationStatus"));
        assertNull(team("Milim"));
        assertEquals(tempest, team("Rimuru").get("id").getAsString());
        assertArrayEquals(original, Files.readAllBytes(file));
    }
}
