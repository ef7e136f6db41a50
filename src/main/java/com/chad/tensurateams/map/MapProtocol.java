/*
 * Defines the JSON message records for the team map and their size caps, serialised with the
 * shared Gson instance. HTML escaping is off, so characters such as < and ' are kept literally in
 * the JSON. Waypoint and Tile check their fields in compact constructors and throw
 * IllegalArgumentException on bad input. MAX_TILE_BYTES also bounds PNG length in MapTileCodec.
 */
package com.chad.tensurateams.map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.UUID;

public final class MapProtocol {
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    public static final int MAX_JSON = 384_000;
    public static final int MAX_TILE_BYTES = 4_096;
    public static final int MAX_MEMBERS = 288;
    public static final int MAX_WAYPOINTS = 1_024;
    public static final int MAX_TILES = 32_768;
    private MapProtocol() {}

    public static void validateDimension(String id) {
        // Requires a lowercase namespace, a colon, and a 1–200 character path, so
        // "minecraft:the_nether" passes while null or "Minecraft:overworld" fails.
        if (id == null || !id.matches("[a-z0-9_.-]+:[a-z0-9_./-]{1,200}"))
            throw new IllegalArgumentException("Invalid dimension identifier");
    }

    public record Location(String dimension, int x, int y, int z) {}
    public record Waypoint(UUID id, String name, String dimension, int x, int y, int z, int color, UUID creator) {
        public Waypoint {
            if (id == null) throw new IllegalArgumentException("Waypoint ID missing");
            validateDimension(dimension);
            if (name == null || name.isBlank() || name.length() > 80) throw new IllegalArgumentException("Waypoint name must contain 1–80 characters");
            // The widening to long keeps Math.abs correct for Integer.MIN_VALUE, which would
            // otherwise stay negative and pass the check.
            if (Math.abs((long) x) > 30_000_000 || Math.abs((long) z) > 30_000_000 || y < -2048 || y > 4096)
                throw new IllegalArgumentException("Waypoint outside world bounds");
            // Only the low 24 RGB bits are kept, so 0xFF112233 becomes 0x112233.
            color &= 0xFFFFFF;
        }
    }
    /**
     * expiresAt is epoch milliseconds, compared against System.currentTimeMillis by the renderer.
     */
    public record Ping(UUID id, UUID author, String name, String dimension, int x, int y, int z, long expiresAt) {}
    public record Member(UUID id, String name, String dimension, double x, double y, double z, float yaw, float health, float maxHealth, boolean team, boolean party) {}
    public record Tile(String dimension, int x, int z, String type, int slice) {
        public Tile {
            validateDimension(dimension);
            // Bounds are in chunks: 30,000,000 blocks / 16 = 1,875,000.
            if (Math.abs((long) x) > 1_875_000 || Math.abs((long) z) > 1_875_000)
                throw new IllegalArgumentException("Map chunk is outside world bounds");
            // The type match is exact and case-sensitive; slice must lie within -128..255.
            if (!List.of("Day", "Underground").contains(type) || slice < -128 || slice > 255)
                throw new IllegalArgumentException("Invalid map layer");
        }
        /**
         * The dimension regex forbids '|', so keys such as "minecraft:overworld|Day|64|3|-2"
         * cannot collide.
         */
        public String key() { return dimension + "|" + type + "|" + slice + "|" + x + "|" + z; }
    }
    public record TileMessage(String team, Tile tile, UUID contributor) {
        public TileMessage(String team, Tile tile) { this(team, tile, null); }
    }
    public record Waypoints(String team, List<Waypoint> waypoints) {}
    public record Frame(String team, String party, List<Member> members, List<Ping> pings) {}
}
