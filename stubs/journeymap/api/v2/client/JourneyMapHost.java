// Stand-in for the JourneyMap mod itself, the part a game drives (not API): loads the @JourneyMapPlugin classes, keeps
// what they show, fires mapping, waypoint, radar and popup-menu events, reports its views and reads mapped tiles.
// The map it draws is the chunks the local world has loaded, each in a colour of its own.
package journeymap.api.v2.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import journeymap.api.v2.client.display.Context;
import journeymap.api.v2.client.display.Displayable;
import journeymap.api.v2.client.entity.WrappedEntity;
import journeymap.api.v2.client.event.EntityRadarUpdateEvent;
import journeymap.api.v2.client.event.MappingEvent;
import journeymap.api.v2.client.event.PopupMenuEvent;
import journeymap.api.v2.client.fullscreen.ModPopupMenu;
import journeymap.api.v2.client.util.UIState;
import journeymap.api.v2.common.JourneyMapPlugin;
import journeymap.api.v2.common.event.ClientEventRegistry;
import journeymap.api.v2.common.event.CommonEventRegistry;
import journeymap.api.v2.common.event.FullscreenEventRegistry;
import journeymap.api.v2.common.event.common.WaypointEvent;
import journeymap.api.v2.common.event.impl.CommonEvent;
import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.api.v2.common.waypoint.WaypointFactory;
import journeymap.api.v2.common.waypoint.WaypointGroup;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class JourneyMapHost implements IClientAPI {
    public static final String MOD_ID = "journeymap";
    public static final String DEATH_GROUP = "journeymap_death";
    private static final int MINIMAP_PIXELS = 256, SCREEN_WIDTH = 854, SCREEN_HEIGHT = 480, MAX_TILE_CHUNKS = 64;

    private final Path dataDir;
    private final List<IClientPlugin> plugins = new ArrayList<>();
    private final Set<Displayable> shown = new LinkedHashSet<>();
    private final Map<String, Waypoint> waypoints = new LinkedHashMap<>();
    private final Map<String, WaypointGroup> groups = new LinkedHashMap<>();
    private boolean mapping, minimap = true, fullscreen;
    private Context.MapType mapType = Context.MapType.Day;
    private Integer chunkY;
    private int zoom;

    /** JourneyMap keeps its data (and each plugin's) under gameDir/journeymap/data. */
    public JourneyMapHost(Path gameDir) {
        dataDir = gameDir.resolve("journeymap").resolve("data");
        addWaypointGroup(new WaypointFactory.ClientWaypointGroup(WaypointFactory.DEFAULT_GROUP, MOD_ID, "Default"));
        addWaypointGroup(new WaypointFactory.ClientWaypointGroup(DEATH_GROUP, MOD_ID, "Deaths"));
    }

    // ---- plugins ----

    /** Finds every class on the class path annotated @JourneyMapPlugin and loads it, as JourneyMap does at start. */
    public List<IClientPlugin> loadPlugins() throws IOException, ReflectiveOperationException {
        ClassLoader loader = JourneyMapHost.class.getClassLoader();
        for (String name : classesNaming("Ljourneymap/api/v2/common/JourneyMapPlugin;")) {
            Class<?> type;
            try {
                type = Class.forName(name, false, loader);
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            if (type.isAnnotationPresent(JourneyMapPlugin.class) && IClientPlugin.class.isAssignableFrom(type)) {
                loadPlugin(name);
            }
        }
        return List.copyOf(plugins);
    }

    /** Constructs the named plugin class and calls its initialize with this map's API. */
    public IClientPlugin loadPlugin(String className) throws ReflectiveOperationException {
        Class<?> type = Class.forName(className, true, JourneyMapHost.class.getClassLoader());
        if (!type.isAnnotationPresent(JourneyMapPlugin.class) || !IClientPlugin.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException(className + " is not a @JourneyMapPlugin client plugin");
        }
        IClientPlugin plugin = (IClientPlugin) type.getDeclaredConstructor().newInstance();
        plugins.add(plugin);
        plugin.initialize(this);
        return plugin;
    }

    public List<IClientPlugin> plugins() { return List.copyOf(plugins); }

    private static List<String> classesNaming(String descriptor) throws IOException {
        byte[] marker = descriptor.getBytes(StandardCharsets.UTF_8);
        List<String> found = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (entry.isEmpty()) continue;
            Path root = Path.of(entry);
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                        if (contains(Files.readAllBytes(file), marker)) found.add(className(root.relativize(file).toString()));
                    }
                }
            } else if (entry.endsWith(".jar") && Files.isRegularFile(root)) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (JarEntry e : Collections.list(jar.entries())) {
                        if (!e.getName().endsWith(".class") || e.getName().startsWith("META-INF")) continue;
                        try (InputStream in = jar.getInputStream(e)) {
                            if (contains(in.readAllBytes(), marker)) found.add(className(e.getName()));
                        }
                    }
                }
            }
        }
        return found;
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace(File.separatorChar, '.').replace('/', '.');
    }

    private static boolean contains(byte[] data, byte[] marker) {
        outer:
        for (int i = 0; i + marker.length <= data.length; i++) {
            for (int j = 0; j < marker.length; j++) if (data[i + j] != marker[j]) continue outer;
            return true;
        }
        return false;
    }

    // ---- what the player does ----

    /** Mapping starts in the current world: the stored waypoints are read, then MAPPING_STARTED fires. */
    public void startMapping() {
        ClientLevel level = Minecraft.getInstance().level;
        if (mapping || level == null) return;
        // Waypoints live only in memory here: READ fires for the persistent ones already held,
        // where JourneyMap reads its stored waypoints from disk.
        for (Waypoint waypoint : List.copyOf(waypoints.values())) {
            if (waypoint.isPersistent()) fire(waypoint, WaypointEvent.Context.READ);
        }
        mapping = true;
        ClientEventRegistry.MAPPING_EVENT.invoke(new MappingEvent(MappingEvent.Stage.MAPPING_STARTED, level.dimension()));
    }

    public void stopMapping() {
        if (!mapping) return;
        mapping = false;
        ClientLevel level = Minecraft.getInstance().level;
        ClientEventRegistry.MAPPING_EVENT.invoke(new MappingEvent(MappingEvent.Stage.MAPPING_STOPPED,
                level == null ? null : level.dimension()));
    }

    public boolean isMapping() { return mapping; }

    /** The player makes personal waypoint NAME at x y z in the current dimension (CREATED), or moves it there (UPDATED). */
    public Waypoint saveWaypoint(String name, int x, int y, int z) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) throw new IllegalStateException("no world is loaded");
        String dimension = level.dimension().location().toString();
        Waypoint waypoint = personal(name);
        if (waypoint == null) {
            waypoint = WaypointFactory.createClientWaypoint(MOD_ID, new BlockPos(x, y, z), name, dimension, true);
            waypoints.put(waypoint.getGuid(), waypoint);
            fire(waypoint, WaypointEvent.Context.CREATED);
        } else {
            waypoint.setPos(x, y, z);
            waypoint.setPrimaryDimension(dimension);
            fire(waypoint, WaypointEvent.Context.UPDATED);
        }
        return waypoint;
    }

    /** The player deletes waypoint NAME (a personal one first, else any the map lists); false when there is none. */
    public boolean deleteWaypoint(String name) {
        Waypoint waypoint = personal(name);
        if (waypoint == null) waypoint = waypoints.values().stream().filter(w -> name.equals(w.getName())).findFirst().orElse(null);
        if (waypoint == null) return false;
        waypoints.remove(waypoint.getGuid());
        fire(waypoint, WaypointEvent.Context.DELETED);
        return true;
    }

    /** The local player died at pos: JourneyMap makes a death waypoint there. */
    public Waypoint playerDied(BlockPos pos) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) throw new IllegalStateException("no world is loaded");
        Waypoint waypoint = WaypointFactory.createClientWaypoint(MOD_ID, pos,
                "Death " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ(), level.dimension().location().toString(), true);
        groups.get(DEATH_GROUP).addWaypoint(waypoint);
        waypoints.put(waypoint.getGuid(), waypoint);
        fire(waypoint, WaypointEvent.Context.CREATED);
        return waypoint;
    }

    private Waypoint personal(String name) {
        for (Waypoint waypoint : waypoints.values()) {
            if (MOD_ID.equals(waypoint.getModId()) && name.equals(waypoint.getName())) return waypoint;
        }
        return null;
    }

    /** The player right-clicks the fullscreen map at pos: the menu holds every item the plugins added. */
    public ModPopupMenu openPopupMenu(BlockPos pos) {
        ModPopupMenu menu = new ModPopupMenu(pos);
        FullscreenEventRegistry.FULLSCREEN_POPUP_MENU_EVENT.invoke(new PopupMenuEvent(menu,
                () -> state(Context.UI.Fullscreen, true)));
        return menu;
    }

    /** The radar would show these entities: each is offered to the plugins; those left enabled are returned. */
    public List<LivingEntity> radar(Collection<? extends LivingEntity> entities) {
        List<LivingEntity> visible = new ArrayList<>();
        for (LivingEntity entity : entities) {
            WrappedEntity wrapped = new WrappedEntity(entity);
            ClientEventRegistry.ENTITY_RADAR_UPDATE_EVENT.invoke(new EntityRadarUpdateEvent(
                    entity instanceof Player ? EntityRadarUpdateEvent.EntityType.PLAYER : EntityRadarUpdateEvent.EntityType.MOB,
                    wrapped));
            if (!wrapped.isDisabled()) visible.add(entity);
        }
        return visible;
    }

    public void showMinimap(boolean shown) { minimap = shown; }

    public void showFullscreen(boolean open) { fullscreen = open; }

    /** Day, Night, or Underground at a chunk slice (null: the player's own slice). */
    public void setMapType(Context.MapType type, Integer slice) {
        mapType = type;
        chunkY = type == Context.MapType.Underground ? slice : null;
    }

    /** Each zoom step doubles the pixels a block takes (0: one pixel a block). */
    public void setZoom(int zoom) { this.zoom = Math.clamp(zoom, -3, 5); }

    // ---- what the map holds ----

    public List<Displayable> overlays() { return List.copyOf(shown); }

    public List<WaypointGroup> waypointGroups() { return List.copyOf(groups.values()); }

    public WaypointGroup waypointGroup(String guid) { return groups.get(guid); }

    // ---- IClientAPI ----

    @Override public UIState getUIState(Context.UI ui) {
        return state(ui, mapping && (ui == Context.UI.Minimap ? minimap : fullscreen));
    }

    /** The view centred on the player; its block bounds follow from its pixel size and the zoom. */
    private UIState state(Context.UI ui, boolean active) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) return null;
        BlockPos center = BlockPos.containing(minecraft.player.getX(), minecraft.player.getY(), minecraft.player.getZ());
        double blockPixels = Math.pow(2.0, zoom);
        double halfWidth = (ui == Context.UI.Minimap ? MINIMAP_PIXELS : SCREEN_WIDTH) / 2.0 / blockPixels;
        double halfHeight = (ui == Context.UI.Minimap ? MINIMAP_PIXELS : SCREEN_HEIGHT) / 2.0 / blockPixels;
        Integer slice = mapType != Context.MapType.Underground ? null
                : chunkY != null ? chunkY : Integer.valueOf(Math.floorDiv(center.getY(), 16));
        AABB bounds = new AABB(center.getX() - halfWidth, center.getY(), center.getZ() - halfHeight,
                center.getX() + halfWidth, center.getY(), center.getZ() + halfHeight);
        return new UIState(ui, active, minecraft.level.dimension(), zoom, mapType, slice, center, bounds);
    }

    @Override public File getDataPath(String modId) {
        File dir = dataDir.resolve(modId).toFile();
        dir.mkdirs();
        return dir;
    }

    @Override public void show(Displayable displayable) { shown.add(displayable); }

    @Override public void remove(Displayable displayable) { shown.remove(displayable); }

    @Override public void removeAll(String modId) { shown.removeIf(d -> d.getModId().equals(modId)); }

    @Override public boolean exists(Displayable displayable) { return shown.contains(displayable); }

    @Override public void addWaypoint(String modId, Waypoint waypoint) {
        boolean known = waypoints.put(waypoint.getGuid(), waypoint) != null;
        fire(waypoint, known ? WaypointEvent.Context.UPDATED : WaypointEvent.Context.CREATED);
    }

    @Override public void removeWaypoint(String modId, Waypoint waypoint) {
        Waypoint removed = waypoints.remove(waypoint.getGuid());
        if (removed != null) fire(removed, WaypointEvent.Context.DELETED);
    }

    @Override public void removeAllWaypoints(String modId) {
        for (Waypoint waypoint : getWaypoints(modId)) removeWaypoint(modId, waypoint);
    }

    @Override public List<Waypoint> getWaypoints(String modId) {
        return waypoints.values().stream().filter(w -> modId.equals(w.getModId())).toList();
    }

    @Override public List<Waypoint> getAllWaypoints() { return List.copyOf(waypoints.values()); }

    @Override public void addWaypointGroup(WaypointGroup group) { groups.put(group.getGuid(), group); }

    /** Removes the mod's groups; their waypoints are deleted, or else go back to the default group. */
    @Override public void removeWaypointGroups(String modId, boolean deleteWaypoints) {
        WaypointGroup fallback = groups.get(WaypointFactory.DEFAULT_GROUP);
        for (WaypointGroup group : List.copyOf(groups.values())) {
            if (!group.getModId().equals(modId) || group == fallback) continue;
            groups.remove(group.getGuid());
            for (Waypoint waypoint : List.copyOf(waypoints.values())) {
                if (!group.getGuid().equals(waypoint.getGroupId())) continue;
                if (deleteWaypoints) removeWaypoint(waypoint.getModId(), waypoint);
                else fallback.addWaypoint(waypoint);
            }
        }
    }

    /** A 16-pixel-a-chunk image of the chunk range: chunks the local world has loaded in that dimension are filled
     *  with a colour of their own, the rest is transparent. This map has one zoom level and draws no grid. */
    @Override public void requestMapTile(String modId, ResourceKey<Level> dimension, Context.MapType mapType,
            ChunkPos startChunk, ChunkPos endChunk, Integer chunkY, int zoom, boolean showGrid,
            Consumer<NativeImage> callback) {
        int chunksX = endChunk.x - startChunk.x + 1, chunksZ = endChunk.z - startChunk.z + 1;
        if (chunksX < 1 || chunksZ < 1 || chunksX > MAX_TILE_CHUNKS || chunksZ > MAX_TILE_CHUNKS) {
            callback.accept(null);
            return;
        }
        NativeImage image = new NativeImage(chunksX * 16, chunksZ * 16, true);
        image.fillRect(0, 0, chunksX * 16, chunksZ * 16, 0);
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null && dimension != null
                && level.dimension().location().toString().equals(dimension.location().toString())) {
            for (int cz = 0; cz < chunksZ; cz++) {
                for (int cx = 0; cx < chunksX; cx++) {
                    int x = startChunk.x + cx, z = startChunk.z + cz;
                    if (level.hasChunk(x, z)) image.fillRect(cx * 16, cz * 16, 16, 16, chunkColour(x, z, mapType, chunkY));
                }
            }
        }
        callback.accept(image);
    }

    /** An opaque colour (NativeImage's ABGR order) that depends on the chunk, the map type and the slice. */
    private static int chunkColour(int x, int z, Context.MapType type, Integer slice) {
        int h = x * 0x1F1F1F1F ^ z * 0x5F356495 ^ (type == null ? 0 : type.ordinal() + 1) * 0x2545F491
                ^ (slice == null ? 0 : slice * 0x9E3779B9);
        h ^= h >>> 15;
        h *= 0x2C1B3C6D;
        h ^= h >>> 12;
        return 0xFF000000 | (h & 0xFFFFFF);
    }

    private static void fire(Waypoint waypoint, WaypointEvent.Context context) {
        CommonEventRegistry.WAYPOINT_EVENT.invoke(new WaypointEvent(waypoint, context, CommonEvent.Side.Client));
    }
}
