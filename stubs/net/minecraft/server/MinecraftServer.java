// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: the world folder, three dimensions, the player list and the tick loop.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Path worldDir;
    private final Thread serverThread = Thread.currentThread();
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {};
    private final Map<String, ServerLevel> levels = new LinkedHashMap<>();
    private final GameProfileCache profileCache;
    private final PlayerList playerList;
    private int tickCount;
    private boolean pvp = true;

    /** A server on gameDir/world (created if missing); its profile cache is gameDir/usercache.json. */
    public MinecraftServer(Path gameDir) {
        this.worldDir = gameDir.resolve("world");
        try {
            Files.createDirectories(worldDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.profileCache = new GameProfileCache(gameDir.resolve("usercache.json"));
        this.playerList = new PlayerList(this);
        addLevel(new ServerLevel(this, Level.OVERWORLD, worldDir, -64, 384));
        addLevel(new ServerLevel(this, Level.NETHER, worldDir.resolve("DIM-1"), 0, 256));
        addLevel(new ServerLevel(this, Level.END, worldDir.resolve("DIM1"), 0, 256));
    }

    private void addLevel(ServerLevel level) { levels.put(level.dimension().location().toString(), level); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD.location().toString()); }
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return dimension == null ? null : levels.get(dimension.location().toString()); }
    public PlayerList getPlayerList() { return playerList; }
    public GameProfileCache getProfileCache() { return profileCache; }
    public HolderLookup.Provider registryAccess() { return registries; }
    public int getTickCount() { return tickCount; }
    public boolean isSameThread() { return Thread.currentThread() == serverThread; }
    public boolean isPvpAllowed() { return pvp; }
    public void setPvpAllowed(boolean pvp) { this.pvp = pvp; }

    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.getId()).normalize(); }

    /** One server tick: the count advances, every level ticks (game time, entities), then ServerTickEvent.Post. */
    public void tickServer() {
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick();
        // Only Post is posted, and its time-left check always answers false. The game also posts
        // ServerTickEvent.Pre before the levels tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(() -> false, this));
    }

    /** Writes every level's dirty saved data and the profile cache (the game does this on save and stop). */
    public void saveEverything() {
        // Players, chunks and level data aren't written here, unlike the game's save.
        for (ServerLevel level : levels.values()) level.getDataStorage().save();
        profileCache.save();
    }
}
