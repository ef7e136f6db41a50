// Stand-in for JourneyMap's journeymap.api.v2.common.event.ClientEventRegistry: only the events Tensura Teams uses.
package journeymap.api.v2.common.event;

import journeymap.api.v2.client.event.EntityRadarUpdateEvent;
import journeymap.api.v2.client.event.MappingEvent;
import journeymap.api.v2.common.event.impl.Event;

public final class ClientEventRegistry {
    public static final Event<MappingEvent> MAPPING_EVENT = new Event<>();
    public static final Event<EntityRadarUpdateEvent> ENTITY_RADAR_UPDATE_EVENT = new Event<>();

    private ClientEventRegistry() {
    }
}
