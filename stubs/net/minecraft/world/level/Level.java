// Stand-in for Minecraft's net.minecraft.world.level.Level: dimension, side, game time, build height, entities, blocks and loaded chunks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", "the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", "the_end"));

    private final ResourceKey<Level> dimension;
    private final boolean isClientSide;
    private final int minBuildHeight, height;
    private final WorldBorder worldBorder = new WorldBorder();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, int minBuildHeight, int height) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.minBuildHeight = minBuildHeight;
        this.height = height;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return isClientSide; }
    public MinecraftServer getServer() { return null; }
    public long getGameTime() { return gameTime; }
    public int getMinBuildHeight() { return minBuildHeight; }
    public int getHeight() { return height; }
    public int getMaxBuildHeight() { return minBuildHeight + height; }
    public boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < minBuildHeight || pos.getY() >= getMaxBuildHeight(); }
    public WorldBorder getWorldBorder() { return worldBorder; }

    /** How many chunks around each player stay loaded. */
    protected int loadRadius() { return 10; }

    /** A chunk is loaded while a player of this level is within the load radius of it. */
    public boolean hasChunk(int chunkX, int chunkZ) {
        // In this stub a chunk counts as loaded only by player distance; the game asks its chunk
        // source, which also keeps chunks loaded through tickets such as forced chunks.
        int radius = loadRadius();
        for (Player player : players()) {
            ChunkPos at = player.chunkPosition();
            if (Math.abs(at.x - chunkX) <= radius && Math.abs(at.z - chunkZ) <= radius) return true;
        }
        return false;
    }

    /**
     * No EntityJoinLevelEvent is posted here; with NeoForge, adding an entity to a server level
     * posts it, and cancelling that event keeps the entity out.
     */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.containsKey(entity.getUUID())) return false;
        entities.put(entity.getUUID(), entity);
        return true;
    }

    /** Takes an entity out of this level's list (it stays usable, e.g. when moving to another level). */
    protected void removeEntity(Entity entity) { entities.remove(entity.getUUID(), entity); }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities.values()) if (entity instanceof Player player && !player.isRemoved()) players.add(player);
        return players;
    }
    public Player getPlayerByUUID(UUID id) {
        for (Player player : players()) if (player.getUUID().equals(id)) return player;
        return null;
    }
    protected Entity entityById(UUID id) {
        Entity entity = entities.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    private static long key(BlockPos pos) {
        return ((long) pos.getX() & 0x3FFFFFFL) << 38 | ((long) pos.getZ() & 0x3FFFFFFL) << 12 | ((long) pos.getY() & 0xFFFL);
    }
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return BlockState.AIR;
        return blocks.getOrDefault(key(pos), BlockState.AIR);
    }
    /**
     * The flags are ignored here; in the game they choose neighbour updates, client sync and
     * re-rendering.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        long key = key(pos);
        BlockState old = state.isAir() ? blocks.remove(key) : blocks.put(key, state);
        if (old != state) blockEntities.remove(key);
        return true;
    }
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(key(pos)); }
    public void setBlockEntity(BlockEntity blockEntity) {
        if (!isOutsideBuildHeight(blockEntity.getBlockPos())) blockEntities.put(key(blockEntity.getBlockPos()), blockEntity);
    }

    /** One game tick: time advances, entities tick, removed entities leave the level. */
    public void tick() {
        gameTime++;
        for (Entity entity : List.copyOf(entities.values())) if (!entity.isRemoved()) entity.tick();
        entities.values().removeIf(Entity::isRemoved);
    }
}
