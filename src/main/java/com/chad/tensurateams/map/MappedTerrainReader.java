/*
 * Fetches JourneyMap tiles for 32×32-chunk regions and copies the needed parts into one image
 * covering a requested chunk rectangle of at most 33×33 chunks. request splits the rectangle into
 * region keys and opens a Window. region serves each key from a short-lived tile cache, a negative
 * cache of unmapped regions, an in-flight request it joins, or a new API call. receive hands a
 * finished tile to every waiter, and each Window copies its slice and calls the caller back once
 * all its regions have reported. The public mutating entry points re-post themselves to the client
 * thread, and a level change or clear bumps the epoch, closes cached images and cancels open
 * windows.
 */
package com.chad.tensurateams.map;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.display.Context;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

/** Reads mapped 32×32-chunk regions from JourneyMap and stitches them into chunk windows. */
public final class MappedTerrainReader {
    private static final int REGION_CHUNKS = 32;
    /**
     * A tile has 16 pixels per chunk, so a valid region image is 512×512.
     */
    private static final int REGION_PIXELS = REGION_CHUNKS * 16;
    private static final int MAX_REGIONS = 8;
    private static final int MAX_WINDOWS = 8;
    /**
     * One cap serves two uses: it bounds the number of distinct in-flight regions and the number
     * of waiters on any one of them.
     */
    private static final int MAX_PENDING = MAX_REGIONS;
    /**
     * Tiles are reused for 5 s, unmapped results suppress retries for 30 s, and tick treats
     * requests with no answer after 15 s as unmapped.
     */
    private static final long CACHE_MS = 5_000L;
    private static final long UNMAPPED_MS = 30_000L;
    private static final long TIMEOUT_MS = 15_000L;
    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Access order makes each get move the entry to the end, so the first key is the least
     * recently used one, which receive evicts.
     */
    private static final LinkedHashMap<RegionKey, Cached> CACHE = new LinkedHashMap<>(16, 0.75F, true);
    /**
     * Insertion-ordered, so rememberUnmapped trims the oldest marks from the front.
     */
    private static final LinkedHashMap<RegionKey, Long> UNMAPPED = new LinkedHashMap<>();
    private static final Map<RegionKey, Pending> PENDING = new HashMap<>();
    private static final Set<Window> WINDOWS = new HashSet<>();
    private static Level world;
    /**
     * Incremented by dispose; receive discards answers whose Pending carries an older epoch.
     */
    private static long epoch;
    private static long requests;
    private static long callbacks;
    private static long hits;
    private static long coalesced;
    private static long completed;
    private static long unmapped;
    private static long rejected;

    private MappedTerrainReader() {
    }

    public static Stats stats() {
        return new Stats(epoch, requests, callbacks, hits, coalesced, completed, unmapped, rejected, CACHE.size(),
                PENDING.size(), WINDOWS.size());
    }

    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        if (!minecraft.isSameThread()) {
            minecraft.execute(MappedTerrainReader::tick);
            return;
        }
        ensureSession();
        long now = System.currentTimeMillis();
        for (Map.Entry<RegionKey, Pending> entry : new ArrayList<>(PENDING.entrySet())) {
            // The loop runs over a copy so removal is allowed, and remove(key, value) only
            // succeeds if that same Pending is still registered.
            if (now - entry.getValue().startedAt > TIMEOUT_MS && PENDING.remove(entry.getKey(), entry.getValue())) {
                rememberUnmapped(entry.getKey(), now);
                deliver(entry.getValue(), null);
            }
        }
    }

    public static void clear() {
        Minecraft minecraft = Minecraft.getInstance();
        if (!minecraft.isSameThread()) {
            minecraft.execute(MappedTerrainReader::clear);
            return;
        }
        // Recording the current level first keeps the next ensureSession from disposing a second
        // time.
        world = minecraft.level;
        dispose();
    }

    private static void ensureSession() {
        ClientLevel active = Minecraft.getInstance().level;
        if (active != world) {
            world = active;
            dispose();
        }
    }

    private static void dispose() {
        epoch++;
        // Copies are taken because cancel removes windows from WINDOWS, and the collections are
        // emptied before any callback runs so callbacks see the reset state.
        List<Window> windows = new ArrayList<>(WINDOWS);
        List<Cached> cached = new ArrayList<>(CACHE.values());
        WINDOWS.clear();
        PENDING.clear();
        CACHE.clear();
        UNMAPPED.clear();
        for (Cached image : cached) image.image.close();
        for (Window window : windows) window.cancel();
    }

    /**
     * Bounds are inclusive chunk coordinates; callback receives the stitched image, or null on
     * refusal, failure, cancellation or when no region was mapped.
     */
    public static void request(String modId, IClientAPI api, ResourceKey<Level> dimension, Context.MapType type,
                               Integer slice, int minX, int minZ, int maxX, int maxZ, Consumer<NativeImage> callback) {
        Objects.requireNonNull(callback);
        Minecraft minecraft = Minecraft.getInstance();
        if (!minecraft.isSameThread()) {
            minecraft.execute(() -> request(modId, api, dimension, type, slice, minX, minZ, maxX, maxZ, callback));
            return;
        }
        // Running tick first applies a level change and expires stale requests before the checks
        // below read world and WINDOWS.
        tick();
        long width = (long) maxX - minX + 1L;
        long height = (long) maxZ - minZ + 1L;
        // Widths are computed in long so extreme int bounds cannot wrap; refused requests are
        // answered synchronously with null.
        if (world == null || api == null || dimension == null || type == null || modId == null || modId.isBlank()
                || width < 1L || height < 1L || width > 33L || height > 33L
                || Math.abs((long) minX) > 2_000_000L || Math.abs((long) minZ) > 2_000_000L
                || Math.abs((long) maxX) > 2_000_000L || Math.abs((long) maxZ) > 2_000_000L
                || WINDOWS.size() >= MAX_WINDOWS) {
            callback.accept(null);
            return;
        }
        List<RegionKey> needed = new ArrayList<>(4);
        // Example: minX 30 and maxX 40 give region columns 0 and 1; a span of at most 33 chunks
        // touches at most two regions per axis, so at most four keys.
        for (int z = Math.floorDiv(minZ, REGION_CHUNKS); z <= Math.floorDiv(maxZ, REGION_CHUNKS); z++) {
            for (int x = Math.floorDiv(minX, REGION_CHUNKS); x <= Math.floorDiv(maxX, REGION_CHUNKS); x++) {
                needed.add(new RegionKey(dimension, type, slice, x, z));
            }
        }
        // The window is registered before any region call because cache hits and refusals answer
        // synchronously and can finish it, and finishing removes it from WINDOWS.
        Window window = new Window(minX, minZ, maxX, maxZ, needed.size(), callback);
        WINDOWS.add(window);
        for (RegionKey key : needed) {
            region(modId, api, key, image -> window.accept(key, image));
        }
    }

    private static void region(String modId, IClientAPI api, RegionKey key, Consumer<NativeImage> callback) {
        long now = System.currentTimeMillis();
        Cached cached = CACHE.get(key);
        if (cached != null) {
            if (now - cached.loadedAt < CACHE_MS) {
                hits++;
                callback.accept(cached.image);
                return;
            }
            // An expired tile is closed here, so an image handed out earlier must not be kept by a
            // waiter.
            CACHE.remove(key);
            cached.image.close();
        }
        Long missing = UNMAPPED.get(key);
        if (missing != null && now - missing < UNMAPPED_MS) {
            callback.accept(null);
            return;
        }
        UNMAPPED.remove(key);
        Pending pending = PENDING.get(key);
        if (pending != null) {
            // A waiter beyond the cap gets null right away instead of joining.
            if (pending.waiters.size() < MAX_PENDING) {
                coalesced++;
                pending.waiters.add(callback);
            } else {
                callback.accept(null);
            }
            return;
        }
        if (PENDING.size() >= MAX_PENDING) {
            callback.accept(null);
            return;
        }
        Pending created = new Pending(epoch, now);
        created.waiters.add(callback);
        PENDING.put(key, created);
        requests++;
        // Region index to first chunk: key.x of -1 covers chunks -32 to -1.
        int startX = key.x * REGION_CHUNKS;
        int startZ = key.z * REGION_CHUNKS;
        try {
            // The answer is posted to the client thread before receive touches the shared maps.
            api.requestMapTile(modId, key.dimension, key.type, new ChunkPos(startX, startZ),
                    new ChunkPos(startX + REGION_CHUNKS - 1, startZ + REGION_CHUNKS - 1), key.slice, 0, false,
                    image -> Minecraft.getInstance().execute(() -> receive(key, created, image)));
        } catch (RuntimeException exception) {
            // A failing call marks the region unmapped for 30 s and answers every waiter with
            // null.
            PENDING.remove(key, created);
            rememberUnmapped(key, now);
            deliver(created, null);
            LOG.debug("JourneyMap mapped-region read is unavailable", exception);
        }
    }

    private static void receive(RegionKey key, Pending pending, NativeImage image) {
        callbacks++;
        ensureSession();
        // A stale epoch or a Pending already removed by a timeout means no one owns the image, so
        // it is closed.
        if (pending.epoch != epoch || !PENDING.remove(key, pending)) {
            if (image != null) image.close();
            return;
        }
        if (image == null) {
            unmapped++;
            rememberUnmapped(key, System.currentTimeMillis());
            deliver(pending, null);
            return;
        }
        // Window copies assume the 512-pixel layout, so other sizes are closed and treated as
        // unmapped.
        if (image.getWidth() != REGION_PIXELS || image.getHeight() != REGION_PIXELS) {
            rejected++;
            image.close();
            rememberUnmapped(key, System.currentTimeMillis());
            deliver(pending, null);
            return;
        }
        // The cache now owns the image and closes it on replacement or LRU eviction; waiters copy
        // pixels during deliver.
        Cached previous = CACHE.put(key, new Cached(image, System.currentTimeMillis()));
        if (previous != null) previous.image.close();
        while (CACHE.size() > MAX_REGIONS) {
            RegionKey eldest = CACHE.keySet().iterator().next();
            CACHE.remove(eldest).image.close();
        }
        deliver(pending, image);
    }

    /**
     * Keeps at most 32 marks; re-marking an existing key updates its time without moving its
     * position.
     */
    private static void rememberUnmapped(RegionKey key, long timestamp) {
        UNMAPPED.put(key, timestamp);
        while (UNMAPPED.size() > MAX_REGIONS * 4) UNMAPPED.remove(UNMAPPED.keySet().iterator().next());
    }

    /**
     * Each waiter runs in its own try so one failure does not stop the rest.
     */
    private static void deliver(Pending pending, NativeImage image) {
        for (Consumer<NativeImage> waiter : pending.waiters) {
            try {
                waiter.accept(image);
            } catch (RuntimeException exception) {
                LOG.debug("Mapped-terrain callback failed", exception);
            }
        }
        pending.waiters.clear();
    }

    /**
     * x and z are region indexes in 32-chunk units; slice may be null.
     */
    private record RegionKey(ResourceKey<Level> dimension, Context.MapType type, Integer slice, int x, int z) {
    }

    private record Cached(NativeImage image, long loadedAt) {
    }

    private static final class Pending {
        final long epoch;
        final long startedAt;
        final List<Consumer<NativeImage>> waiters = new ArrayList<>();

        Pending(long epoch, long startedAt) {
            this.epoch = epoch;
            this.startedAt = startedAt;
        }
    }

    public record Stats(long epoch, long regionRequests, long regionCallbacks, long cacheHits, long coalescedRequests,
                        long windowCompletions, long unmappedRegions, long rejectedImages, int cachedRegions,
                        int pendingRegions, int activeWindows) {
    }

    /**
     * remaining counts regions still to report, and output belongs to the window until passed to
     * the callback.
     */
    private static final class Window {
        final int minX;
        final int minZ;
        final int maxX;
        final int maxZ;
        final Consumer<NativeImage> callback;
        NativeImage output;
        int remaining;
        boolean finished;
        boolean hasRegion;

        Window(int minX, int minZ, int maxX, int maxZ, int remaining, Consumer<NativeImage> callback) {
            this.minX = minX;
            this.minZ = minZ;
            this.maxX = maxX;
            this.maxZ = maxZ;
            this.remaining = remaining;
            this.callback = callback;
            // Example: a 33-chunk-wide window is 528 pixels wide; zero-filled so unmapped areas
            // stay fully transparent.
            output = new NativeImage((maxX - minX + 1) * 16, (maxZ - minZ + 1) * 16, true);
            output.fillRect(0, 0, output.getWidth(), output.getHeight(), 0);
        }

        void accept(RegionKey key, NativeImage tile) {
            if (finished) return;
            if (tile != null) {
                try {
                    int tileStartX = key.x * REGION_CHUNKS;
                    int tileStartZ = key.z * REGION_CHUNKS;
                    int tileEndX = tileStartX + REGION_CHUNKS - 1;
                    int tileEndZ = tileStartZ + REGION_CHUNKS - 1;
                    // Example: window 30..40 with key.x 1 gives tile chunks 32..63, overlap
                    // 32..40, sourceX 0, targetX 32 and width 144 pixels.
                    int intersectionMinX = Math.max(minX, tileStartX);
                    int intersectionMinZ = Math.max(minZ, tileStartZ);
                    int intersectionMaxX = Math.min(maxX, tileEndX);
                    int intersectionMaxZ = Math.min(maxZ, tileEndZ);
                    int sourceX = (intersectionMinX - tileStartX) * 16;
                    int sourceZ = (intersectionMinZ - tileStartZ) * 16;
                    int targetX = (intersectionMinX - minX) * 16;
                    int targetZ = (intersectionMinZ - minZ) * 16;
                    int width = (intersectionMaxX - intersectionMinX + 1) * 16;
                    int height = (intersectionMaxZ - intersectionMinZ + 1) * 16;
                    for (int z = 0; z < height; z++) {
                        for (int x = 0; x < width; x++) {
                            output.setPixelRGBA(targetX + x, targetZ + z, tile.getPixelRGBA(sourceX + x, sourceZ + z));
                        }
                    }
                    hasRegion = true;
                } catch (RuntimeException exception) {
                    // A bad tile that is still the cached image is evicted and closed, then the
                    // whole window is cancelled with a null answer.
                    Cached cached = CACHE.get(key);
                    if (cached != null && cached.image == tile) {
                        CACHE.remove(key);
                        tile.close();
                    }
                    rejected++;
                    rememberUnmapped(key, System.currentTimeMillis());
                    cancel();
                    LOG.debug("Ignoring an invalid JourneyMap mapped-region image", exception);
                    return;
                }
            }
            // Null tiles still count down, so unmapped regions do not stall the window.
            if (--remaining != 0) return;
            finished = true;
            WINDOWS.remove(this);
            NativeImage result = output;
            output = null;
            completed++;
            // When no region contributed, the caller gets null rather than a blank image.
            if (!hasRegion) {
                result.close();
                result = null;
            }
            try {
                callback.accept(result);
            } catch (RuntimeException exception) {
                // If the callback throws, the result is closed here; otherwise ownership passes to
                // the callback.
                if (result != null) result.close();
                LOG.debug("Mapped-terrain window callback failed", exception);
            }
        }

        /**
         * The finished flag makes cancel a no-op after completion or an earlier cancel.
         */
        void cancel() {
            if (finished) return;
            finished = true;
            WINDOWS.remove(this);
            if (output != null) {
                output.close();
                output = null;
            }
            try {
                callback.accept(null);
            } catch (RuntimeException exception) {
                LOG.debug("Mapped-terrain cancellation callback failed", exception);
            }
        }
    }
}
