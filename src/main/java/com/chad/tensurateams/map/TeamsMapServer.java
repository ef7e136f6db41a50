/*
 * Server side of shared team maps. A per-player Session holds request rate counters, whether the
 * player has subscribed to terrain, the team last replayed to it and a queue of tiles to stream.
 * handle rate-limits and dispatches client requests. Uploaded tiles are stored in TeamMapStore and
 * queued for subscribed online teammates. tick sends at most two queued tiles per player each
 * tick, expires pings and resends frames every 20 ticks, and flushes the store every 100.
 * sendFrame notices a team change, then clears the client, queues the team's tiles nearest first
 * and resends its waypoints.
 */
package com.chad.tensurateams.map;

import com.chad.tensurateams.api.TeamsAPI;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

public final class TeamsMapServer {

    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Bound to the server in owner; store(server) rebuilds it for a different server instance, and
     * it is flushed and dropped when the server stops.
     */
    private static TeamMapStore store;
    private static MinecraftServer owner;
    private static final Map<UUID, Session> sessions = new HashMap<>();
    /**
     * Holds at most one ping per author: a new ping replaces the old one, and entries go on logout
     * or expiry.
     */
    private static final Map<UUID, MapProtocol.Ping> pings = new HashMap<>();
    private static final byte[] EMPTY = new byte[0];

    /**
     * Times are overworld game ticks. The -1000 starting values let the first ping, replay and
     * member request through at once.
     */
    private static final class Session {
        /**
         * The team whose clear and replay were last sent. Setting it to null makes the next
         * sendFrame replay everything when the player has a team.
         */
        UUID team;
        boolean terrain;
        long window;
        long tileCount;
        long actionCount;
        long lastPing = -1000, lastReplay = -1000;
        /**
         * The game time at which a deferred replay is due; 0 means no replay is pending.
         */
        long replayAfter;
        long lastMemberRequest = -1000;
        final Deque<MapProtocol.Tile> pending = new ArrayDeque<>();
        /**
         * Holds the keys of the tiles in pending, so the same tile is never queued twice; both are
         * always cleared together.
         */
        final Set<String> queued = new HashSet<>();
    }

    private TeamsMapServer() {
    }

    public static void init(IEventBus modBus) {
        MapNetwork.init(modBus);
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post tick) -> tick(tick.getServer()));
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            sessions.remove(event.getEntity().getUUID());
            pings.remove(event.getEntity().getUUID());
        });
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> {
            if (store != null) {
                try {
                    store.flush();
                } catch (IOException exception) {
                    LOG.error("Unable to save team maps", exception);
                }
            }
            store = null;
            owner = null;
            sessions.clear();
            pings.clear();
        });
    }

    private static TeamMapStore store(MinecraftServer server) throws IOException {
        if (store == null || owner != server) {
            // Maps are stored under data/tensura-teams/maps inside the world's root folder.
            store = new TeamMapStore(server.getWorldPath(LevelResource.ROOT).resolve("data/tensura-teams/maps"));
            owner = server;
        }
        return store;
    }

    public static void membershipChanged(ServerPlayer player) {
        syncAll(player.server);
    }

    public static List<MapProtocol.Waypoint> sharedWaypoints(ServerPlayer player) throws IOException {
        UUID team = team(player);
        return team == null ? List.of() : List.copyOf(store(player.server).index(team).waypoints.values());
    }

    public static byte[] exploredChunk(ServerPlayer requester, MapProtocol.Tile tile) throws IOException {
        UUID team = team(requester);
        return team == null ? null : store(requester.server).get(team, tile);
    }

    public static void save(MinecraftServer server) throws IOException {
        store(server).flush();
    }

    public static void handle(ServerPlayer player, MapNetwork.Request request) {
        var session = sessions.computeIfAbsent(player.getUUID(), ignored -> new Session());
        long now = player.server.overworld().getGameTime();
        // Per-second rate limits: 6 tile uploads and 12 other actions
        if (now - session.window >= 20) {
            session.window = now;
            session.tileCount = 0;
            session.actionCount = 0;
        }
        if (request.kind().equals("tile")) {
            // The count is incremented before the check, so exactly six tiles pass in each window;
            // requests over the limit are dropped with no error reply.
            if (++session.tileCount > 6) return;
        } else if (++session.actionCount > 12) return;
        try {
            switch (request.kind()) {
                case "members" -> {
                    // A separate throttle: a frame is sent at most once every 20 ticks, on top of
                    // the action limit.
                    if (now - session.lastMemberRequest >= 20) {
                        session.lastMemberRequest = now;
                        sendFrame(player, session);
                    }
                }
                case "subscribe" -> {
                    // If the last replay was at least 100 ticks ago, clearing session.team makes
                    // sendFrame treat the team as changed and replay everything. Otherwise tick
                    // replays later; with lastReplay=500 and a subscribe at 550, replayAfter
                    // becomes 600.
                    session.terrain = true;
                    if (now - session.lastReplay >= 100) {
                        session.lastReplay = now;
                        session.team = null;
                        sendFrame(player, session);
                    } else {
                        session.replayAfter = session.lastReplay + 100;
                    }
                }
                case "tile" -> upload(player, MapProtocol.GSON.fromJson(request.json(), MapProtocol.Tile.class), request.data());
                case "waypoint", "waypoint_import" -> waypoint(player,
                        MapProtocol.GSON.fromJson(request.json(), MapProtocol.Waypoint.class),
                        request.kind().equals("waypoint_import"));
                case "waypoint_delete" -> removeWaypoint(player,
                        UUID.fromString(MapProtocol.GSON.fromJson(request.json(), String.class)));
                case "ping" -> {
                    var ping = MapProtocol.GSON.fromJson(request.json(), MapProtocol.Location.class);
                    ping(player, ping.dimension(), ping.x(), ping.y(), ping.z());
                }
                // Unknown kinds fall into the catch below and go back to the client as an error.
                default -> throw new IllegalArgumentException("Unknown map request");
            }
        } catch (Exception exception) {
            LOG.debug("Rejected team map request {} from {}: {}", request.kind(), player.getUUID(), exception.toString());
            // Parse failures and every rejection end here; the exception message, such as the
            // IllegalArgumentException texts below, is shown to the player.
            MapNetwork.send(player, "error", exception.getMessage() == null ? "Map action failed" : exception.getMessage(), EMPTY);
        }
    }

    private static UUID team(ServerPlayer player) {
        return TeamsAPI.teamId(player).orElse(null);
    }

    private static String string(UUID value) {
        return value == null ? "" : value.toString();
    }

    private static void upload(ServerPlayer player, MapProtocol.Tile raw, byte[] data) throws IOException {
        var team = team(player);
        if (team == null) throw new IllegalArgumentException("Only persistent teams share exploration");
        // Only these five fields of the client's tile are copied into the stored tile.
        var tile = new MapProtocol.Tile(raw.dimension(), raw.x(), raw.z(), raw.type(), raw.slice());
        if (!player.level().dimension().location().toString().equals(tile.dimension())) {
            throw new IllegalArgumentException("Exploration must come from your current dimension");
        }
        // View distance plus one, capped at 12: view distance 10 allows 11 chunks, and 16 allows
        // 12. The casts to long keep the subtraction from overflowing at extreme coordinates.
        int distance = Math.min(12, player.server.getPlayerList().getViewDistance() + 1);
        if (Math.abs((long) tile.x() - player.chunkPosition().x) > distance
                || Math.abs((long) tile.z() - player.chunkPosition().z) > distance
                || !player.serverLevel().hasChunk(tile.x(), tile.z())) {
            throw new IllegalArgumentException("Exploration chunk is not currently observed");
        }
        // Allowed slices run from minBuildHeight/16 to maxBuildHeight/16 inclusive; for heights
        // -64 to 320 that is -4 to 20.
        if (tile.type().equals("Underground")
                && (tile.slice() < player.level().getMinBuildHeight() / 16
                || tile.slice() > player.level().getMaxBuildHeight() / 16)) {
            throw new IllegalArgumentException("Invalid cave slice");
        }
        boolean updated = store(player.server).put(team, tile, data);
        boolean contributor = store(player.server).contributor(team, tile, player.getUUID());
        // When neither store call returns true, no teammate gets the tile.
        if (!updated && !contributor) {
            return;
        }
        for (ServerPlayer member : TeamsAPI.onlineTeam(player)) {
            var session = sessions.get(member.getUUID());
            // Only teammates who have subscribed and are still on the same team get the tile
            // queued.
            if (session != null && session.terrain && team.equals(team(member))) enqueue(session, tile);
        }
    }

    private static void waypoint(ServerPlayer player, MapProtocol.Waypoint raw, boolean importing) throws IOException {
        var team = team(player);
        if (team == null) throw new IllegalArgumentException("Only persistent teams share waypoints");
        // The creator is always the sender, whatever the client put in.
        var waypoint = new MapProtocol.Waypoint(raw.id(), raw.name(), raw.dimension(), raw.x(), raw.y(), raw.z(), raw.color(), player.getUUID());
        // An import is skipped without error when the id was deleted or already exists, so it
        // neither brings back nor overwrites a team waypoint.
        if (importing && (store(player.server).index(team).deletedWaypoints.contains(waypoint.id())
                || store(player.server).index(team).waypoints.containsKey(waypoint.id()))) {
            return;
        }
        var dimension = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(waypoint.dimension()));
        if (player.server.getLevel(dimension) == null) throw new IllegalArgumentException("Waypoint dimension does not exist");
        var existing = store(player.server).index(team).waypoints.get(waypoint.id());
        // Editing an existing waypoint keeps its first creator.
        if (existing != null) {
            waypoint = new MapProtocol.Waypoint(waypoint.id(), waypoint.name(), waypoint.dimension(), waypoint.x(),
                    waypoint.y(), waypoint.z(), waypoint.color(), existing.creator());
        }
        store(player.server).waypoint(team, waypoint);
        for (ServerPlayer member : TeamsAPI.onlineTeam(player)) {
            // Sent as a one-element list to every online teammate, the sender included.
            MapNetwork.send(member, "waypoint", new MapProtocol.Waypoints(team.toString(), List.of(waypoint)), EMPTY);
        }
    }

    public static void removeWaypoint(ServerPlayer player, UUID id) throws IOException {
        var team = team(player);
        if (team == null) throw new IllegalArgumentException("No persistent team");
        store(player.server).removeWaypoint(team, id);
        for (ServerPlayer member : TeamsAPI.onlineTeam(player)) {
            MapNetwork.send(member, "waypoint_delete", Map.of("team", team.toString(), "id", id.toString()), EMPTY);
        }
    }

    public static void ping(ServerPlayer player, String dimensionId, int x, int y, int z) {
        // Being in a team or in a party is enough to ping.
        if (TeamsAPI.teamId(player).isEmpty() && TeamsAPI.partyId(player).isEmpty()) {
            throw new IllegalArgumentException("Join a team or party before pinging");
        }
        var session = sessions.computeIfAbsent(player.getUUID(), ignored -> new Session());
        long now = player.server.overworld().getGameTime();
        // 40 ticks is two seconds at 20 ticks a second. lastPing is set only when the ping
        // succeeds, so rejected pings do not restart the cooldown.
        if (now - session.lastPing < 40) throw new IllegalArgumentException("Wait two seconds between map pings");
        MapProtocol.validateDimension(dimensionId);
        ServerLevel level = player.server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dimensionId)));
        BlockPos position = new BlockPos(x, y, z);
        // y must lie in the range [minBuildHeight, maxBuildHeight).
        if (level == null || !level.getWorldBorder().isWithinBounds(position) || y < level.getMinBuildHeight() || y >= level.getMaxBuildHeight()) {
            throw new IllegalArgumentException("Ping is outside the world");
        }
        // The squared distance is compared with 512², so the player must be in the same dimension
        // and within 512 blocks of the block centre.
        boolean observing = player.level().dimension().location().toString().equals(dimensionId)
                && player.position().distanceToSqr(position.getCenter()) <= 512 * 512;
        boolean explored;
        try {
            var team = team(player);
            // A stored tile of any type in that chunk counts. floorDiv maps negative blocks
            // correctly: x=-1 gives chunk -1, not 0.
            explored = team != null && store(player.server).index(team).tiles.values().stream()
                    .anyMatch(tile -> tile.dimension().equals(dimensionId)
                            && tile.x() == Math.floorDiv(x, 16)
                            && tile.z() == Math.floorDiv(z, 16));
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to read team exploration", exception);
        }
        if (!observing && !explored) {
            throw new IllegalArgumentException("Ping an observed location or a shared explored chunk");
        }
        session.lastPing = now;
        // The expiry is wall-clock time, 30 seconds from now, unlike the tick-based session times.
        pings.put(player.getUUID(), new MapProtocol.Ping(UUID.randomUUID(), player.getUUID(),
                player.getGameProfile().getName(), dimensionId, x, y, z, System.currentTimeMillis() + 30_000L));
        // Pushes the new ping at once to every player who has a session.
        syncAll(player.server);
    }

    private static void tick(MinecraftServer server) {
        if (server.getTickCount() % 20 == 0) {
            // Expired pings are removed here once a second; frame() also filters out any that have
            // not been removed yet.
            pings.values().removeIf(ping -> ping.expiresAt() < System.currentTimeMillis());
            syncAll(server);
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            var session = sessions.get(player.getUUID());
            if (session == null || !session.terrain) continue;
            // Runs the replay that a throttled subscribe deferred.
            if (session.replayAfter > 0 && server.overworld().getGameTime() >= session.replayAfter) {
                session.replayAfter = 0;
                session.lastReplay = server.overworld().getGameTime();
                session.team = null;
                sendFrame(player, session);
            }
            if (session.pending.isEmpty()) continue;
            UUID team = team(player);
            // The player has left the team this queue was built for, so the queue is dropped; the
            // next sendFrame clears the client and queues again.
            if (team == null || !team.equals(session.team)) {
                session.pending.clear();
                session.queued.clear();
                continue;
            }
            // Stream at most two queued tiles per player each tick
            for (int sent = 0; sent < 2 && !session.pending.isEmpty(); sent++) {
                try {
                    // The tile is removed before it is read, so a failed read drops that tile
                    // rather than retrying it forever.
                    var tile = session.pending.removeFirst();
                    session.queued.remove(tile.key());
                    byte[] data = store(server).get(team, tile);
                    // Tiles that have no stored data anymore are skipped.
                    if (data != null) {
                        MapNetwork.send(player, "tile", new MapProtocol.TileMessage(team.toString(), tile,
                                store(server).index(team).contributors.get(tile.key())), data);
                    }
                } catch (IOException exception) {
                    LOG.debug("Unable to replay team map tile", exception);
                }
            }
        }
        // Flushes only when a store has been loaded.
        if (server.getTickCount() % 100 == 0 && store != null) {
            try {
                store.flush();
            } catch (IOException exception) {
                LOG.error("Unable to save shared team maps", exception);
            }
        }
    }

    private static void syncAll(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            var session = sessions.get(player.getUUID());
            // Only players who have sent at least one request have a session and so receive
            // frames.
            if (session != null) sendFrame(player, session);
        }
    }

    /**
     * The frame is always sent; the clear, tile queue and waypoint replay happen only when the
     * player's team differs from session.team.
     */
    private static void sendFrame(ServerPlayer player, Session session) {
        var team = team(player);
        if (!Objects.equals(team, session.team)) {
            session.team = team;
            session.pending.clear();
            session.queued.clear();
            MapNetwork.send(player, "clear", string(team), EMPTY);
            if (team != null) {
                try {
                    TeamMapStore.Index index = store(player.server).index(team);
                    if (session.terrain) {
                        // Queue tiles from the current dimension first, nearest chunks first
                        index.tiles.values().stream()
                .sorted(Comparator.comparingDouble(tile -> (tile.dimension().equals(player.level().dimension().location().toString()) ? 0.0 : 1e15)
                        + Math.pow((double) tile.x() - player.chunkPosition().x, 2)
                        + Math.pow((double) tile.z() - player.chunkPosition().z, 2)))
                .forEach(tile -> enqueue(session, tile));
                    }
                    List<MapProtocol.Waypoint> waypoints = new ArrayList<>(index.waypoints.values());
                    // Batches of 32: 70 waypoints go out as three messages of 32, 32 and 6.
                    for (int start = 0; start < waypoints.size(); start += 32) {
                        MapNetwork.send(player, "waypoint",
                                new MapProtocol.Waypoints(team.toString(), waypoints.subList(start, Math.min(waypoints.size(), start + 32))), EMPTY);
                    }
                } catch (IOException exception) {
                    LOG.error("Unable to load team map", exception);
                }
            }
        }
        MapNetwork.send(player, "frame", frame(player), EMPTY);
    }

    /**
     * Lists online related players except the subject, capped at MAX_MEMBERS. Pings are shown only
     * when unexpired and written by the subject or a listed member.
     */
    public static MapProtocol.Frame frame(ServerPlayer subject) {
        UUID team = team(subject);
        UUID party = TeamsAPI.partyId(subject).orElse(null);
        List<MapProtocol.Member> members = TeamsAPI.onlineRelated(subject).stream()
                .filter(player -> !player.getUUID().equals(subject.getUUID()))
                .limit(MapProtocol.MAX_MEMBERS)
                .map(player -> new MapProtocol.Member(player.getUUID(), player.getGameProfile().getName(),
                        player.level().dimension().location().toString(), player.getX(), player.getY(), player.getZ(),
                        player.getYRot(), player.getHealth(), player.getMaxHealth(),
                        TeamsAPI.sameTeam(subject.getUUID(), player.getUUID()),
                        TeamsAPI.sameParty(subject.getUUID(), player.getUUID())))
                .toList();
        Set<UUID> visible = new HashSet<>();
        visible.add(subject.getUUID());
        members.forEach(member -> visible.add(member.id()));
        List<MapProtocol.Ping> visiblePings = pings.values().stream()
                .filter(ping -> ping.expiresAt() > System.currentTimeMillis() && visible.contains(ping.author()))
                .toList();
        return new MapProtocol.Frame(string(team), string(party), members, visiblePings);
    }

    private static void enqueue(Session session, MapProtocol.Tile tile) {
        // The size check comes first, so a key is added to queued only when the tile really joins
        // pending; add returns false for duplicates.
        if (session.pending.size() < MapProtocol.MAX_TILES && session.queued.add(tile.key())) {
            session.pending.addLast(tile);
        }
    }
}
