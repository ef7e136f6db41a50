/*
 * Exercises LegacyTeamImporter.migrate on a fresh temporary game folder. A MinecraftServer and its
 * TeamSavedData are created lazily, party files are written in FTB Teams' layout under
 * world/ftbteams/party, and then the resulting ledger, status text and imported flag are
 * inspected. The tests cover membership conflicts that hold a team back until a rerun, how
 * imported names are cleaned, and bad or linked files. A bad or linked file must throw one wrapper
 * exception and leave both the files and the saved data as they were.
 */
package com.chad.tensurateams.migration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensurateams.model.TeamLedger;
import com.chad.tensurateams.server.TeamSavedData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of the one-time FTB Teams import, on a world folder as the server start hands it over. */
class LegacyTeamImporterTest {
    /**
     * JUnit supplies a new directory for each test, so servers and files never carry over between
     * tests.
     */
    @TempDir Path game;
    /**
     * Both are null until world() first runs; migrate() and names() rely on that call having come
     * first.
     */
    private MinecraftServer server;
    private TeamSavedData data;

    /** A party file as FTB Teams writes it: tabs, no commas, quoted property keys; ranks are UUID, rank pairs. */
    static Path party(Path world, String id, String name, String owner, String... ranks) throws IOException {
        StringBuilder rows = new StringBuilder();
        // Ranks are read as UUID, rank pairs, so an odd count would index past the array.
        for (int i = 0; i < ranks.length; i += 2) rows.append("\t\t").append(ranks[i]).append(": \"").append(ranks[i + 1]).append("\"\n");
        Path file = world.resolve("ftbteams/party/" + id + ".snbt");
        Files.createDirectories(file.getParent());
        // With a null owner the owner line is left out entirely. Quotes in the display name are
        // escaped so that the generated SNBT stays parseable.
        return Files.writeString(file, """
                {
                \tid: "%s"
                \ttype: "party"
                %s\tranks: {
                %s\t}
                \tproperties: {
                \t\t"ftbteams:display_name": "%s"
                \t\t"ftbteams:color": "#E8AB38"
                \t\t"ftbteams:free_to_join": false
                \t\t"ftbteams:max_msg_history_size": 1000
                \t}
                \textra: { }
                \tmessage_history: [
                \t\t{
                \t\t\tsender: [I; 277939464, -707248403, -1815965967, -1817188393]
                \t\t\tdate: 1717171717171L
                \t\t\ttext: "Welcome!"
                \t\t}
                \t]
                }
                """.formatted(id, owner == null ? "" : "\towner: \"" + owner + "\"\n", rows, name.replace("\"", "\\\"")));
    }

    /**
     * Only n from 0 to 9 yields a 12-digit final group, and so a well-formed UUID.
     */
    private static String id(int n) { return "00000000-0000-4000-8000-00000000000" + n; }

    private Path world() {
        // Builds the server before any file is written, so the test's files land under the folder
        // it owns.
        if (server == null) {
            server = new MinecraftServer(game);
            data = TeamSavedData.get(server);
        }
        return game.resolve("world");
    }

    /**
     * Returns the same ledger object each time, so a test may keep the result across reruns.
     */
    private TeamLedger migrate() {
        LegacyTeamImporter.migrate(server, data);
        return data.ledger();
    }

    /**
     * Names come in the ledger's iteration order, which the assertions compare directly.
     */
    private List<String> names() { return data.ledger().teams.values().stream().map(team -> team.name).toList(); }

    @Test
    void conflictsLeaveTheirTeamOutUntilResolvedAndNoTeamComesTwice() throws IOException {
        Path world = world();
        data.ledger().create(false, UUID.randomUUID().toString(), "Tempest", id(9), "Shion");
        party(world, id(1), "Ogres", null, id(8), "member", id(7), "owner", id(9), "officer");
        party(world, id(2), "Goblins", id(6), id(6), "owner", id(5), "ally");
        TeamLedger ledger = migrate();
        assertEquals(List.of("Tempest", "Goblins"), names());
        assertEquals("Imported 1 legacy team(s); 1 unresolved membership conflict(s).", data.legacyMigrationStatus());
        assertFalse(data.legacyTeamsImported());
        assertEquals(List.of(id(6)), List.copyOf(ledger.teams.get(id(2)).members.keySet()));

        ledger.teams.clear(); // Shion's team and the imported Goblins are disbanded before the next start
        // On the rerun id(9) is free, so Ogres imports. Goblins, already imported once, is not
        // recreated even though it was cleared.
        migrate();
        assertEquals("Imported 1 legacy team(s); 0 unresolved membership conflict(s).", data.legacyMigrationStatus());
        assertTrue(data.legacyTeamsImported());
        TeamLedger.Group ogres = ledger.teams.get(id(1));
        assertEquals(List.of("Ogres"), names());
        assertEquals(id(7), ogres.leader);
        assertEquals(List.of(id(7), id(8), id(9)), List.copyOf(ogres.members.keySet()));
        // The legacy "officer" rank maps to invite and kick rights, while a plain "member" gets
        // neither.
        assertTrue(ogres.members.get(id(9)).invite && ogres.members.get(id(9)).kick && !ogres.members.get(id(8)).invite);
    }

    @Test
    void namesAreCleanedShortenedAndMadeUnique() throws IOException {
        Path world = world();
        data.ledger().create(false, UUID.randomUUID().toString(), "Tempest", id(9), "Shion");
        party(world, id(1), "\u00a7bTEMPEST", id(1), id(1), "owner");
        party(world, id(2), "L".repeat(45), id(2), id(2), "owner");
        party(world, id(3), "l".repeat(41), id(3), id(3), "owner");
        party(world, id(4), "\u00a7c \t", id(4), id(4), "owner");
        party(world, id(5), "The \"Jura\" Forest", id(5), id(5), "owner");
        migrate();
        assertEquals(List.of("Tempest", "TEMPEST 2", "L".repeat(40), "l".repeat(38) + " 2",
                "Legacy team 00000000", "The \"Jura\" Forest"), names());
    }

    @Test
    void brokenOrUnsafeFilesStopTheStartAndChangeNothing() throws IOException {
        Path world = world(), dir = world.resolve("ftbteams/party");
        Path file = party(world, id(1), "Ogres", null, id(1), "member");
        assertEquals("Legacy team has no owner", failure(file));
        Files.writeString(file, "{\n\tid: \"" + id(1) + "\"\n\ttype: \"party\"\n\tranks: {\n");
        // The file stops inside ranks, so the parser reports a missing key at the end of the text.
        assertEquals("Missing key at character 71", failure(file));
        Files.writeString(file, "{type: \"player\"}");
        assertEquals("Unexpected legacy team type in " + file.getFileName(), failure(file));
        // An oversized file gets the same message as a linked or missing one.
        Files.write(file, new byte[2_000_001]);
        assertEquals("Legacy SNBT is linked, missing or exceeds its size limit: " + file.getFileName(), failure(file));
        Files.delete(file);
        // This writes under game/ftbteams, outside the world folder, as a link target.
        Path outside = party(game, id(2), "Goblins", id(2), id(2), "owner");
        Files.createSymbolicLink(file, outside);
        // The target's bytes are the ones checked, proving the importer did not write through the
        // link.
        assertEquals("Legacy SNBT is linked, missing or exceeds its size limit: " + file.getFileName(), failure(outside));
        Files.delete(file);
        Files.delete(dir);
        // The party folder itself becomes a link to outside the world, which is refused before any
        // file is read.
        Files.createSymbolicLink(dir, outside.getParent());
        assertEquals("Legacy team directory escapes the world", failure(outside));
    }

    /**
     * Snapshots the file, expects the fixed wrapper message, then confirms the bytes, the pending
     * status, the empty ledger and the unset flag. It returns the cause's message for the specific
     * check.
     */
    private String failure(Path file) throws IOException {
        byte[] original = Files.readAllBytes(file);
        IllegalStateException error = assertThrows(IllegalStateException.class, this::migrate);
        assertEquals("Cannot safely migrate legacy team data; originals are untouched.", error.getMessage());
        assertArrayEquals(original, Files.readAllBytes(file));
        assertEquals("Pending legacy team check.", data.legacyMigrationStatus());
        assertTrue(data.ledger().teams.isEmpty() && !data.legacyTeamsImported());
        return error.getCause().getMessage();
    }
}
