/*
 * Checks the validation MapProtocol applies to dimension ids, waypoints and map tiles, each of
 * which rejects bad input with an IllegalArgumentException whose message is compared.
 */
package com.chad.tensurateams.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class MapProtocolTest {
    /**
     * Requires the call to throw IllegalArgumentException and returns its message.
     */
    private static String invalid(Runnable made) {
        return assertThrows(IllegalArgumentException.class, made::run).getMessage();
    }

    @Test
    void dimensionsAreNamespacedLowercaseIds() {
        // A namespace plus a path with slash and underscore passes; a missing namespace, an empty
        // path or null fails.
        MapProtocol.validateDimension("tensura:labyrinth/floor_1");
        assertEquals("Invalid dimension identifier", invalid(() -> MapProtocol.validateDimension("Overworld")));
        invalid(() -> MapProtocol.validateDimension("minecraft:"));
        invalid(() -> MapProtocol.validateDimension(null));
    }

    @Test
    void waypointsNeedAnIdANameOfOneToEightyCharactersAndAPlaceInTheWorld() {
        UUID id = UUID.randomUUID();
        // The colour keeps only the low 24 bits, so 0xFF123456 becomes 0x123456.
        assertEquals(0x123456, new MapProtocol.Waypoint(id, "Camp", "minecraft:overworld", 0, 64, 0, 0xFF123456, null).color());
        assertEquals("Waypoint ID missing", invalid(() -> new MapProtocol.Waypoint(null, "Camp", "minecraft:overworld", 0, 64, 0, 0, null)));
        // A name of spaces alone counts as empty.
        assertEquals("Waypoint name must contain 1–80 characters",
                invalid(() -> new MapProtocol.Waypoint(id, " ", "minecraft:overworld", 0, 64, 0, 0, null)));
        invalid(() -> new MapProtocol.Waypoint(id, "x".repeat(81), "minecraft:overworld", 0, 64, 0, 0, null));
        // x 30,000,001 is rejected, and so is y 4097.
        assertEquals("Waypoint outside world bounds",
                invalid(() -> new MapProtocol.Waypoint(id, "Camp", "minecraft:overworld", 30_000_001, 64, 0, 0, null)));
        invalid(() -> new MapProtocol.Waypoint(id, "Camp", "minecraft:overworld", 0, 4097, 0, 0, null));
    }

    @Test
    void tilesAreChunksInsideTheWorldOnTheDayOrACaveLayer() {
        // Tile x and z are chunk coordinates, so ±1,875,000 (30,000,000 / 16) passes and 1,875,001
        // fails. Cave slice −128 passes while 256 fails.
        new MapProtocol.Tile("minecraft:overworld", -1_875_000, 1_875_000, "Underground", -128);
        assertEquals("Map chunk is outside world bounds", invalid(() -> new MapProtocol.Tile("minecraft:overworld", 1_875_001, 0, "Day", 0)));
        // Night is not an accepted layer for a tile.
        assertEquals("Invalid map layer", invalid(() -> new MapProtocol.Tile("minecraft:overworld", 0, 0, "Night", 0)));
        invalid(() -> new MapProtocol.Tile("minecraft:overworld", 0, 0, "Underground", 256));
    }
}
