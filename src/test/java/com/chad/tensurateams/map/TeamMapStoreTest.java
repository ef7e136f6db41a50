/*
 * Checks TeamMapStore, which keeps each team's tiles, contributors, waypoints and waypoint
 * tombstones in an index, with tile PNGs beside it. Tests write through one store, flush, then
 * read through a fresh store on the same directory to see what persisted. They also check that
 * sharing a deleted waypoint again lifts its tombstone. The last test checks the limits on
 * waypoint count, tile size and index size.
 */
package com.chad.tensurateams.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TeamMapStoreTest {
    /**
     * A new temporary directory for each test, so stores never see each other's data.
     */
    @TempDir Path dir;
    private final UUID team = UUID.randomUUID(), player = UUID.randomUUID();
    private final MapProtocol.Tile kept = new MapProtocol.Tile("minecraft:overworld", 3, -2, "Day", 0),
            lost = new MapProtocol.Tile("minecraft:overworld", 4, -2, "Underground", 2);

    private static MapProtocol.Waypoint waypoint(UUID id) {
        return new MapProtocol.Waypoint(id, "Camp", "minecraft:overworld", 1, 64, 1, 0xFF00FF, null);
    }

    @Test
    void tilesWaypointsAndTombstonesSurviveAReloadOfTheIndex() throws IOException {
        TeamMapStore store = new TeamMapStore(dir);
        byte[] png = MapTileCodecTest.png(16, 0xFF336699, false);
        assertTrue(store.put(team, kept, png));
        // put answers false when the tile already holds the same image.
        assertFalse(store.put(team, kept, png), "an unchanged tile is not stored again");
        assertTrue(store.put(team, lost, png));
        assertTrue(store.contributor(team, kept, player));
        assertTrue(store.contributor(team, lost, player));
        UUID camp = UUID.randomUUID(), gone = UUID.randomUUID();
        store.waypoint(team, waypoint(camp));
        store.waypoint(team, waypoint(gone));
        // Removing a waypoint leaves its id as a tombstone in deletedWaypoints.
        store.removeWaypoint(team, gone);
        // Writes the index to disk before the image is deleted and the store reloaded.
        store.flush();
        // Removes the lost tile's image so the reload finds it missing.
        Files.delete(store.path(team, lost));

        // A fresh store must read the index from disk.
        TeamMapStore.Index index = new TeamMapStore(dir).index(team);
        assertEquals(java.util.Set.of(kept.key()), index.tiles.keySet(), "tiles whose image is missing are dropped");
        // The dropped tile's contributor is dropped along with it.
        assertEquals(java.util.Map.of(kept.key(), player), index.contributors);
        assertEquals(java.util.Set.of(camp), index.waypoints.keySet());
        assertEquals(java.util.Set.of(gone), index.deletedWaypoints);
    }

    @Test
    void sharingADeletedWaypointAgainLiftsItsTombstone() throws IOException {
        TeamMapStore store = new TeamMapStore(dir);
        UUID id = UUID.randomUUID();
        // The tombstone is made before the waypoint ever existed.
        store.removeWaypoint(team, id);
        store.waypoint(team, waypoint(id));
        assertTrue(store.index(team).deletedWaypoints.isEmpty());
        assertTrue(store.index(team).waypoints.containsKey(id));
    }

    @Test
    void theStoreIsBounded() throws IOException {
        TeamMapStore store = new TeamMapStore(dir);
        // Filling the index map directly skips the limit check and reaches 1,024 waypoints, so the
        // next one through waypoint() is refused.
        for (int i = 0; i < 1_024; i++) store.index(team).waypoints.put(new UUID(0, i), waypoint(new UUID(0, i)));
        assertEquals("Team waypoint limit reached",
                assertThrows(IOException.class, () -> store.waypoint(team, waypoint(UUID.randomUUID()))).getMessage());
        // A 32-pixel tile fails the codec's size check inside put.
        assertThrows(IOException.class, () -> store.put(team, kept, MapTileCodecTest.png(32, 0xFF336699, false)));
        Files.createDirectories(dir.resolve(team.toString()));
        // Writes an index with 32,769 tombstones, a count the loader refuses.
        Files.writeString(dir.resolve(team + "/index.json"), "{\"deletedWaypoints\":" + IntStream.range(0, 32_769)
                .mapToObj(i -> "\"" + new UUID(1, i) + "\"").collect(Collectors.joining(",", "[", "]}")));
        assertEquals("Invalid team map index", assertThrows(IOException.class, () -> new TeamMapStore(dir).index(team)).getMessage());
    }
}
