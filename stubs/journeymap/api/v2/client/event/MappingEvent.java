// Stand-in for JourneyMap's journeymap.api.v2.client.event.MappingEvent: mapping started or stopped.
package journeymap.api.v2.client.event;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class MappingEvent {
    public enum Stage { MAPPING_STARTED, MAPPING_STOPPED }

    private final Stage stage;
    private final ResourceKey<Level> dimension;

    public MappingEvent(Stage stage, ResourceKey<Level> dimension) {
        this.stage = stage;
        this.dimension = dimension;
    }

    public Stage getStage() { return stage; }

    public ResourceKey<Level> getDimension() { return dimension; }
}
