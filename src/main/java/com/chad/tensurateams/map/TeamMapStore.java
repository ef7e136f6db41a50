/*
 * Keeps each team's explored map tiles as PNG files under a root directory, alongside a JSON index
 * of tiles, waypoints, tile contributors and deleted waypoint ids. The index method loads and
 * filters a team's index once and caches it, and every other method then works on that cached
 * instance. Waypoint changes are saved at once. Tile and contributor changes only mark the team
 * dirty, and flush writes them later. Every write goes through a temporary sibling file that is
 * then moved over the target.
 */
package com.chad.tensurateams.map;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/** Bounded on-disk tile and waypoint store for the exploration data shared by a team. */
public final class TeamMapStore {
    /**
     * Serialized shape of index.json, read and written through MapProtocol.GSON; contributors maps
     * a tile key to the player id recorded for it.
     */
    public static final class Index {
        public Map<String, MapProtocol.Tile> tiles = new LinkedHashMap<>();
        public Map<UUID, MapProtocol.Waypoint> waypoints = new LinkedHashMap<>();
        public Map<String, UUID> contributors = new HashMap<>();
        public Set<UUID> deletedWaypoints = new LinkedHashSet<>();
    }

    private final Path root;
    /**
     * Per-team cache filled by index; entries are not removed anywhere in this class.
     */
    private final Map<UUID, Index> loaded = new HashMap<>();
    /**
     * Teams whose cached index has tile or contributor changes not yet written; put and
     * contributor add to it and flush drains it.
     */
    private final Set<UUID> dirty = new HashSet<>();

    public TeamMapStore(Path root) throws IOException {
        // Normalizing here lets the startsWith check in path compare paths of the same form.
        this.root = root.toAbsolutePath().normalize();
        Files.createDirectories(this.root);
    }

    public Path path(UUID teamId, MapProtocol.Tile tile) {
        // The dimension is SHA-256 hex, so any dimension string becomes one 64-character directory
        // name; a tile at x=3, z=-2 ends in "3_-2.png".
        Path candidate = root.resolve(teamId.toString()).resolve(hash(tile.dimension()))
                .resolve(tile.type() + "_" + tile.slice()).resolve(tile.x() + "_" + tile.z() + ".png").normalize();
        // After normalize, a type or slice containing ".." that climbs out of root fails this
        // check.
        if (!candidate.startsWith(root)) throw new IllegalArgumentException("Unsafe map path");
        return candidate;
    }

    public Index index(UUID teamId) throws IOException {
        Index cached = loaded.get(teamId);
        if (cached != null) return cached;
        Path file = root.resolve(teamId.toString()).resolve("index.json");
        Index result = new Index();
        // The size check comes before reading, so an oversized index is never loaded into memory.
        if (Files.isRegularFile(file) && Files.size(file) > 32_000_000L) {
            throw new IOException("Team map index exceeds storage bounds");
        }
        if (Files.isRegularFile(file)) {
            try {
                Index parsed = MapProtocol.GSON.fromJson(Files.readString(file), Index.class);
                if (parsed != null) {
                    if (parsed.tiles != null) for (MapProtocol.Tile tile : parsed.tiles.values()) {
                        if (result.tiles.size() >= MapProtocol.MAX_TILES) break;
                        // Each parsed tile is rebuilt through its constructor, and only up to
                        // MAX_TILES are kept.
                        MapProtocol.Tile safe = new MapProtocol.Tile(tile.dimension(), tile.x(), tile.z(), tile.type(), tile.slice());
                        // Index entries whose PNG is missing on disk are dropped.
                        if (Files.isRegularFile(path(teamId, safe))) result.tiles.put(safe.key(), safe);
                    }
                    if (parsed.waypoints != null) for (MapProtocol.Waypoint waypoint : parsed.waypoints.values()) {
                        if (result.waypoints.size() >= MapProtocol.MAX_WAYPOINTS) break;
                        MapProtocol.Waypoint safe = new MapProtocol.Waypoint(waypoint.id(), waypoint.name(),
                                waypoint.dimension(), waypoint.x(), waypoint.y(), waypoint.z(), waypoint.color(), waypoint.creator());
                        result.waypoints.put(safe.id(), safe);
                    }
                    if (parsed.contributors != null) for (var entry : parsed.contributors.entrySet()) {
                        // This must run after the tile loop, because contributors are kept only
                        // for tiles that survived it, and null player ids are skipped.
                        if (result.tiles.containsKey(entry.getKey()) && entry.getValue() != null) {
                            result.contributors.put(entry.getKey(), entry.getValue());
                        }
                    }
                    if (parsed.deletedWaypoints != null) {
                        if (parsed.deletedWaypoints.size() > 32_768) throw new IllegalArgumentException("Too many waypoint tombstones");
                        result.deletedWaypoints.addAll(parsed.deletedWaypoints);
                    }
                }
            } catch (RuntimeException exception) {
                throw new IOException("Invalid team map index", exception);
            }
        }
        // A team with no index file gets an empty Index cached.
        loaded.put(teamId, result);
        return result;
    }

    /** Returns {@code true} when the stored tile result actually changed. */
    public boolean put(UUID teamId, MapProtocol.Tile tile, byte[] incoming) throws IOException {
        Index index = index(teamId);
        Path file = path(teamId, tile);
        // A tile file over MAX_TILE_BYTES is treated as absent, so the merge starts from null.
        byte[] old = Files.isRegularFile(file) && Files.size(file) <= MapProtocol.MAX_TILE_BYTES ? Files.readAllBytes(file) : null;
        byte[] merged = MapTileCodec.merge(old, incoming);
        // When the merge leaves the bytes unchanged, nothing is written and false is returned.
        if (Arrays.equals(old, merged)) return false;
        // The limit applies only to new keys, so existing tiles can still be updated at the cap.
        if (!index.tiles.containsKey(tile.key()) && index.tiles.size() >= MapProtocol.MAX_TILES) {
            throw new IOException("Team exploration limit reached");
        }
        Files.createDirectories(file.getParent());
        atomic(file, merged);
        // Rewriting an existing key changes only the PNG, so the index is marked dirty only for a
        // new key.
        if (!index.tiles.containsKey(tile.key())) dirty.add(teamId);
        index.tiles.put(tile.key(), tile);
        return true;
    }

    public byte[] get(UUID teamId, MapProtocol.Tile tile) throws IOException {
        Path file = path(teamId, tile);
        if (!Files.isRegularFile(file) || Files.size(file) > MapProtocol.MAX_TILE_BYTES) return null;
        byte[] data = Files.readAllBytes(file);
        // The result of header is discarded; the call is made only for its checks on the bytes.
        MapTileCodec.header(data);
        return data;
    }

    public boolean contributor(UUID teamId, MapProtocol.Tile tile, UUID playerId) throws IOException {
        // Map.put returns the previous player, so recording the same player again changes nothing
        // and returns false.
        if (Objects.equals(index(teamId).contributors.put(tile.key(), playerId), playerId)) return false;
        dirty.add(teamId);
        return true;
    }

    public void waypoint(UUID teamId, MapProtocol.Waypoint waypoint) throws IOException {
        Index index = index(teamId);
        // Tombstones are capped at 32,768, the same limit as on load, but an id that is already
        // tombstoned can still be restored at the cap.
        if (index.deletedWaypoints.size() >= 32_768 && !index.deletedWaypoints.contains(waypoint.id())) {
            throw new IOException("Team waypoint history limit reached");
        }
        if (!index.waypoints.containsKey(waypoint.id()) && index.waypoints.size() >= MapProtocol.MAX_WAYPOINTS) {
            throw new IOException("Team waypoint limit reached");
        }
        // Re-adding a deleted waypoint clears its tombstone.
        index.deletedWaypoints.remove(waypoint.id());
        index.waypoints.put(waypoint.id(), waypoint);
        save(teamId);
    }

    public void removeWaypoint(UUID teamId, UUID waypointId) throws IOException {
        Index index = index(teamId);
        if (index.deletedWaypoints.size() >= 32_768 && !index.deletedWaypoints.contains(waypointId)) {
            throw new IOException("Team waypoint history limit reached");
        }
        index.waypoints.remove(waypointId);
        // The tombstone is recorded even if the waypoint never existed.
        index.deletedWaypoints.add(waypointId);
        save(teamId);
    }

    public void save(UUID teamId) throws IOException {
        Path file = root.resolve(teamId.toString()).resolve("index.json");
        Files.createDirectories(file.getParent());
        atomic(file, MapProtocol.GSON.toJson(index(teamId)).getBytes(StandardCharsets.UTF_8));
    }

    /** Persists index changes made by tile and contributor updates. */
    public void flush() throws IOException {
        // Iterating a copy lets entries be removed during the loop, and a team leaves dirty only
        // after its save succeeds.
        for (UUID teamId : new ArrayList<>(dirty)) {
            save(teamId);
            dirty.remove(teamId);
        }
    }

    private static void atomic(Path target, byte[] data) throws IOException {
        // The temporary file sits in the same directory, so the move stays on one file store; a
        // plain replacing move is the fallback.
        Path temp = target.resolveSibling(target.getFileName() + ".tmp");
        Files.write(temp, data);
        try {
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException exception) {
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static String hash(String value) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }
}
