// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: a block by id; its menu comes from its block entity.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.Level;

public class BlockState {
    public static final BlockState AIR = new BlockState("minecraft:air");
    private final String id;

    public BlockState(String id) { this.id = id; }

    public String id() { return id; }
    public boolean isAir() { return id.equals("minecraft:air"); }

    /** Like a block with a block entity: the block entity is the menu provider when it is one. */
    public MenuProvider getMenuProvider(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof MenuProvider provider ? provider : null;
    }

    @Override public String toString() { return "Block{" + id + "}"; }
}
