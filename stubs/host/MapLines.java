// Part of the example host: the map lines (JourneyMap mapping, waypoints, pings), in the form of shared/host.md.
// JourneyMap is a client mod: it starts with the client (the first to join), loading its @JourneyMapPlugin classes,
// makes a death waypoint where the local player dies, and stops mapping when the client leaves the world.
package host;

import com.mojang.blaze3d.platform.NativeImage;

import journeymap.api.v2.client.JourneyMapHost;
import journeymap.api.v2.client.display.Displayable;
import journeymap.api.v2.client.display.ImageOverlay;
import journeymap.api.v2.client.display.MarkerOverlay;
import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.api.v2.common.waypoint.WaypointGroup;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

final class MapLines {
    private static JourneyMapHost journeyMap;

    private MapLines() {}

    static void register() {
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> journeyMap());
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> {
            if (journeyMap != null) journeyMap.stopMapping();
        });
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, (LivingDeathEvent event) -> {
            Minecraft client = Minecraft.getInstance();
            if (journeyMap != null && client != null && client.player != null
                    && event.getEntity().getUUID().equals(client.player.getUUID()))
                journeyMap.playerDied(event.getEntity().blockPosition());
        });
        Host.LINES.put("map", (host, words) -> {
            ClientLines.client(host);
            if (words.length == 1) print(host);
            else if (words[1].equals("start")) journeyMap().startMapping();
            else if (words[1].equals("stop")) journeyMap().stopMapping();
            else if (words[1].equals("ping")) {
                var menu = journeyMap().openPopupMenu(new BlockPos(Integer.parseInt(words[2]), Integer.parseInt(words[3]),
                        Integer.parseInt(words[4])));
                if (!menu.select("Ping team / party")) System.out.println("? the map menu has no ping item: " + menu.labels());
            } else throw new IllegalArgumentException("unknown line: map " + words[1]);
        });
        Host.LINES.put("waypoint", (host, words) -> {
            ClientLines.client(host);
            if (words[1].equals("delete")) {
                String name = String.join(" ", java.util.Arrays.copyOfRange(words, 2, words.length));
                if (!journeyMap().deleteWaypoint(name)) System.out.println("? no waypoint " + name);
            } else
                journeyMap().saveWaypoint(words[1], Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
        });
    }

    /** JourneyMap starts with the client: it finds and loads the plugins once. */
    private static JourneyMapHost journeyMap() {
        if (journeyMap == null) {
            journeyMap = new JourneyMapHost(FMLPaths.CONFIGDIR.get().getParent());
            try { journeyMap.loadPlugins(); }
            catch (Exception exception) { throw new IllegalStateException("JourneyMap could not load its plugins", exception); }
        }
        return journeyMap;
    }

    /** What the map shows: radar, markers, waypoints (name, group, hidden ones), then the image overlays. */
    private static void print(Host host) {
        JourneyMapHost map = journeyMap();
        Minecraft client = host.client;
        System.out.println("[map] mapping " + (map.isMapping() ? "on" : "off") + ", radar: " + String.join(", ", map.radar(
                host.server.getPlayerList().getPlayers().stream().filter(p -> p.level().dimension().equals(client.level.dimension())
                        && client.level.hasChunk(p.chunkPosition().x, p.chunkPosition().z)).toList())
                .stream().map(p -> p.getName().getString()).toList()));
        for (Displayable shown : map.overlays())
            if (shown instanceof MarkerOverlay marker)
                System.out.println("[map] marker " + marker.getLabel() + " (" + marker.getTitle() + ") at " + at(marker.getPoint()));
        for (Waypoint waypoint : map.getAllWaypoints()) {
            WaypointGroup group = map.waypointGroup(waypoint.getGroupId());
            System.out.println("[map] waypoint " + waypoint.getName() + " at " + at(new BlockPos(waypoint.getX(), waypoint.getY(),
                    waypoint.getZ())) + " in " + (group == null ? waypoint.getGroupId() : group.getName())
                    + (waypoint.isEnabled() ? "" : " (hidden)"));
        }
        for (Displayable shown : map.overlays())
            if (shown instanceof ImageOverlay overlay) {
                NativeImage image = overlay.getImage().getImage();
                int chunks = 0;
                for (int cz = 0; cz < image.getHeight() / 16; cz++)
                    for (int cx = 0; cx < image.getWidth() / 16; cx++) {
                        boolean drawn = false;
                        for (int i = 0; i < 256 && !drawn; i++)
                            drawn = image.getPixelRGBA(cx * 16 + i % 16, cz * 16 + i / 16) >>> 24 != 0;
                        if (drawn) chunks++;
                    }
                System.out.println("[map] overlay " + overlay.getTitle() + " " + at(overlay.getNorthWestPoint()) + " to "
                        + at(overlay.getSouthEastPoint()) + " " + overlay.getActiveMapTypes() + ": " + chunks + " chunks drawn");
            }
    }

    private static String at(BlockPos pos) { return pos.getX() + ", " + pos.getY() + ", " + pos.getZ(); }
}
