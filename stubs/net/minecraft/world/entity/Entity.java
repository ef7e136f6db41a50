// Stand-in for Minecraft's net.minecraft.world.entity.Entity: identity, level, position, rotation, fire and removal.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private int remainingFireTicks;
    private boolean removed;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    protected void setLevel(Level level) { this.level = level; }
    public MinecraftServer getServer() { return level.getServer(); }
    /**
     * This gives the registry id as text; the game names an entity by its type's translated
     * description, or by its custom name when it has one.
     */
    public Component getName() { return Component.literal(type.toString()); }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); this.yRot = yRot; this.xRot = xRot; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public ChunkPos chunkPosition() { return new ChunkPos(((int) Math.floor(x)) >> 4, ((int) Math.floor(z)) >> 4); }
    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }
    public double distanceToSqr(Vec3 point) { return distanceToSqr(point.x, point.y, point.z); }

    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }
    public boolean isOnFire() { return remainingFireTicks > 0; }

    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    /**
     * This only sets a flag; the game's discard also tells the level at once, while here the
     * entity leaves Level's map only at the next Level.tick.
     */
    public void discard() { removed = true; }

    public boolean hurt(DamageSource source, float amount) { return false; }
    public void sendSystemMessage(Component message) {}

    /** One game tick: burning counts down. */
    public void tick() { if (remainingFireTicks > 0) remainingFireTicks--; }

    @Override public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "', " + level.dimension().location() + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
