/*
 * Checks shared exploration from end to end. The local map draws chunks and uploads them as PNG
 * tiles. The server stores them under the world data and streams them back as a team overlay.
 * Hand-made uploads probe the server's checks and its rate limit. Ann joins once as the local
 * player, and each test leaves its team and stops mapping.
 */
package com.chad.tensurateams.map;

import static host.Session.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;

import host.Session;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 1: chunks the local map has drawn are uploaded, checked, stored and streamed back as shared overlays. */
class SharedExplorationTest {
    @BeforeAll
    static void localPlayer() { run("join Ann", "tick 1"); }

    @Test
    void mappedChunksComeBackAsSharedOverlaysUntilTheMemberLeaves() throws Exception {
        // 100 ticks give the map time to draw and upload the chunks around Ann.
        run("Ann /tteam create Scouts", "map start", "Ann move 40 10", "tick 100");
        String map = run("map");
        // [1-9]\d* rules out a count of zero, so at least one chunk came back.
        assertTrue(map.matches("(?s).*\\[map] overlay Shared team exploration 0, 0, -512 to 512, 0, 0 \\[Day, Night]: [1-9]\\d* chunks.*"),
                map);
        try (Stream<Path> files = Files.walk(Session.dir().resolve("world/data/tensura-teams/maps"))) {
            assertTrue(files.anyMatch(file -> file.toString().endsWith(".png")));
        }
        // Leaving the team removes the overlay.
        assertFalse(run("Ann /tteam leave", "tick 20", "map").contains("overlay"));
        run("map stop");
    }

    /** Sends a tile upload as a client would; the error the server answers with, "" when none. */
    private static String upload(String dimension, int x, int z, String type, int slice, byte[] png) {
        // Cleared first so an error left by an earlier request is not read as this answer.
        TeamsMapClient.lastError = "";
        MapNetwork.request("tile", new MapProtocol.Tile(dimension, x, z, type, slice), png);
        return TeamsMapClient.lastError;
    }

    @Test
    void uploadsMustComeFromAPersistentTeamAndAnObservedChunkAndAreRateLimited() throws Exception {
        NativeImage image = new NativeImage(16, 16, true);
        image.fillRect(0, 0, 16, 16, 0xFF336699);
        byte[] png = image.asByteArray();
        run("tick 20");
        // Ann is in no team yet, so the upload is refused.
        assertEquals("Only persistent teams share exploration", upload("minecraft:overworld", 0, 0, "Day", 0, png));
        run("Ann /tteam create Guards", "Ann move 0 0", "tick 20");
        assertEquals("Exploration must come from your current dimension", upload("minecraft:the_nether", 0, 0, "Day", 0, png));
        // Chunk 30, 0 lies far from Ann at the origin, so nobody observes it.
        assertEquals("Exploration chunk is not currently observed", upload("minecraft:overworld", 30, 0, "Day", 0, png));
        assertEquals("Invalid cave slice", upload("minecraft:overworld", 0, 0, "Underground", 30, png));
        // 40 zero bytes lack the PNG signature.
        assertEquals("Map image is not PNG", upload("minecraft:overworld", 0, 0, "Day", 0, new byte[40]));
        assertEquals("", upload("minecraft:overworld", 1, 1, "Day", 0, png));
        assertEquals("", upload("minecraft:overworld", 2, 1, "Underground", 3, png));
        // Six uploads came before this one since the last tick 20. This seventh is dropped
        // silently and returns no error, though the next call shows it would be refused.
        assertEquals("", upload("minecraft:overworld", 30, 0, "Day", 0, png), "the seventh upload of the second is dropped");
        run("tick 20");
        // In a new second the same upload is checked again and refused.
        assertEquals("Exploration chunk is not currently observed", upload("minecraft:overworld", 30, 0, "Day", 0, png));
        run("Ann /tteam leave");
    }
}
