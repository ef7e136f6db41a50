/*
 * Client-side state for the shared team map: it takes updates from MapNetwork, keeps the latest
 * member frame and some counters, and hands every update on to a replaceable plugin receiver. init
 * must run once to make accept the MapNetwork receiver and to register tick, logout and render
 * listeners. The first client tick that has a player sends one "members" request and then runs
 * pluginTick each tick. Logging out resets the frame and peer counts and sends a synthetic "clear"
 * update to the plugin. Outgoing pings and waypoint changes go out as MapNetwork requests with an
 * empty byte payload.
 */
package com.chad.tensurateams.map;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class TeamsMapClient {

    /**
     * An empty placeholder until the server sends a frame; related() reads its member list, so no
     * tile contributor is counted before then.
     */
    public static MapProtocol.Frame frame = new MapProtocol.Frame("", "", List.of(), List.of());
    /**
     * A no-op by default; it receives every update after the built-in handling, including the
     * synthetic "clear" sent on logout.
     */
    public static Consumer<MapNetwork.Update> pluginReceiver = update -> {
    };
    public static Runnable pluginTick = () -> {
    };

    /**
     * Set back to false while there is no player or on logout, so the next tick that has a player
     * asks for the member frame again.
     */
    private static boolean connected;
    public static String lastError = "";
    public static boolean journeyMapReady;
    public static long sharedTilesReceived;
    public static long capturedTiles;
    public static final Map<UUID, Long> peerTileCounts = new HashMap<>();
    public static int lastCaptureWidth;
    public static int lastCaptureHeight;
    public static long waypointEvents;
    public static long waypointsSent;
    public static long waypointsApplied;
    public static int memberMarkerCount;
    public static int sharedWaypointCount;
    public static int sharedRegionCount;

    private TeamsMapClient() {
    }

    public static void init() {
        MapNetwork.receiver = TeamsMapClient::accept;
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> {
            if (Minecraft.getInstance().player == null) {
                connected = false;
                return;
            }
            // Ask for the member frame once after joining a world
            if (!connected) {
                connected = true;
                MapNetwork.request("members", null, new byte[0]);
            }
            pluginTick.run();
        });
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> {
            connected = false;
            peerTileCounts.clear();
            frame = new MapProtocol.Frame("", "", List.of(), List.of());
            pluginReceiver.accept(new MapNetwork.Update("clear", "\"\"", new byte[0]));
        });
        NeoForge.EVENT_BUS.addListener(MapPingRenderer::renderWorld);
        NeoForge.EVENT_BUS.addListener((RenderGuiEvent.Post event) -> MapPingRenderer.renderCompass(event.getGuiGraphics()));
    }

    public static void accept(String kind, String json) {
        accept(new MapNetwork.Update(kind, json, new byte[0]));
    }

    public static void accept(MapNetwork.Update update) {
        try {
            if (update.kind().equals("frame")) {
                frame = MapProtocol.GSON.fromJson(update.json(), MapProtocol.Frame.class);
            }
            if (update.kind().equals("tile")) {
                sharedTilesReceived++;
                var message = MapProtocol.GSON.fromJson(update.json(), MapProtocol.TileMessage.class);
                // Counts a tile for a peer only when it belongs to the current frame's team and
                // its contributor is a listed member; a null team in the message throws and is
                // logged below.
                if (message.team().equals(frame.team())
                        && message.contributor() != null
                        && related(message.contributor())) {
                    peerTileCounts.merge(message.contributor(), 1L, Long::sum);
                }
            }
            if (update.kind().equals("error")) {
                // The error payload is a JSON string; passing true shows it on the action bar
                // rather than in chat.
                lastError = MapProtocol.GSON.fromJson(update.json(), String.class);
                var minecraft = Minecraft.getInstance();
                if (minecraft.player != null) {
                    minecraft.player.displayClientMessage(Component.literal(lastError), true);
                }
            }
            pluginReceiver.accept(update);
        } catch (RuntimeException exception) {
            LogUtils.getLogger().warn("Ignoring invalid team map update", exception);
        }
    }

    public static void ping(String dimension, int x, int y, int z) {
        MapNetwork.request("ping", new MapProtocol.Location(dimension, x, y, z), new byte[0]);
    }

    public static void waypoint(UUID id, String name, String dimension, int x, int y, int z, int color) {
        MapNetwork.request("waypoint", new MapProtocol.Waypoint(id, name, dimension, x, y, z, color, null), new byte[0]);
    }

    public static void removeWaypoint(UUID id) {
        MapNetwork.request("waypoint_delete", id.toString(), new byte[0]);
    }

    /**
     * A linear scan of the current frame's members; on the server the frame excludes the receiving
     * player, so this is false for the player's own id.
     */
    public static boolean related(UUID id) {
        return frame.members().stream().anyMatch(member -> member.id().equals(id));
    }
}
