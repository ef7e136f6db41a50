// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the client's copy of a dimension, which holds
// the chunks within the render distance of the local player.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true, dimension.equals(Level.OVERWORLD) ? -64 : 0, dimension.equals(Level.OVERWORLD) ? 384 : 256);
    }

    @Override protected int loadRadius() { return Minecraft.getInstance().options.renderDistance().get(); }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || player.level() != this) return false;
        ChunkPos at = player.chunkPosition();
        return Math.abs(at.x - chunkX) <= loadRadius() && Math.abs(at.z - chunkZ) <= loadRadius();
    }
}
