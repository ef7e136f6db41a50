// Stand-in for JourneyMap's journeymap.api.v2.client.util.UIState: what one map view shows.
package journeymap.api.v2.client.util;

import journeymap.api.v2.client.display.Context;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class UIState {
    public final Context.UI ui;
    public final boolean active;
    public final ResourceKey<Level> dimension;
    public final int zoom;
    public final Context.MapType mapType;
    public final Integer chunkY;
    public final BlockPos mapCenter;
    public final AABB blockBounds;

    public UIState(Context.UI ui, boolean active, ResourceKey<Level> dimension, int zoom, Context.MapType mapType,
            Integer chunkY, BlockPos mapCenter, AABB blockBounds) {
        this.ui = ui;
        this.active = active;
        this.dimension = dimension;
        this.zoom = zoom;
        this.mapType = mapType;
        this.chunkY = chunkY;
        this.mapCenter = mapCenter;
        this.blockBounds = blockBounds;
    }
}
