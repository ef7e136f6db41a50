// Stand-in for JourneyMap's journeymap.api.v2.client.IClientAPI: only the members Tensura Teams calls.
package journeymap.api.v2.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

import journeymap.api.v2.client.display.Context;
import journeymap.api.v2.client.display.Displayable;
import journeymap.api.v2.client.util.UIState;
import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.api.v2.common.waypoint.WaypointGroup;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public interface IClientAPI {
    UIState getUIState(Context.UI ui);

    File getDataPath(String modId);

    void show(Displayable displayable) throws Exception;

    void remove(Displayable displayable);

    void removeAll(String modId);

    boolean exists(Displayable displayable);

    void addWaypoint(String modId, Waypoint waypoint);

    void removeWaypoint(String modId, Waypoint waypoint);

    void removeAllWaypoints(String modId);

    List<? extends Waypoint> getWaypoints(String modId);

    List<? extends Waypoint> getAllWaypoints();

    void addWaypointGroup(WaypointGroup group);

    void removeWaypointGroups(String modId, boolean deleteWaypoints);

    /** Answers with the mapped image of the chunks from {@code startChunk} to {@code endChunk}, 16 pixels a chunk. */
    void requestMapTile(String modId, ResourceKey<Level> dimension, Context.MapType mapType, ChunkPos startChunk,
            ChunkPos endChunk, Integer chunkY, int zoom, boolean showGrid, Consumer<NativeImage> callback);
}
