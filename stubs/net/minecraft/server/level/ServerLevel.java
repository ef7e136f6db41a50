// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: a server dimension with its saved data, entities and loaded chunks.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    /** dimensionFolder is where this dimension keeps its files (world/ for the overworld, world/DIM-1 for the nether ...). */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dimensionFolder, int minBuildHeight, int height) {
        super(dimension, false, minBuildHeight, height);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dimensionFolder.resolve("data"), server.registryAccess());
    }

    @Override public MinecraftServer getServer() { return server; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public Entity getEntity(UUID id) { return entityById(id); }
    @Override protected int loadRadius() { return server.getPlayerList().getViewDistance(); }

    @SuppressWarnings("unchecked")
    @Override public List<ServerPlayer> players() { return (List<ServerPlayer>) (List<? extends Player>) super.players(); }

    public void removePlayerImmediately(ServerPlayer player) { removeEntity(player); }
}
