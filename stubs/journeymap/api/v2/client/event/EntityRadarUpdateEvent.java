// Stand-in for JourneyMap's journeymap.api.v2.client.event.EntityRadarUpdateEvent: the radar is about to show an entity.
package journeymap.api.v2.client.event;

import journeymap.api.v2.client.entity.WrappedEntity;

public final class EntityRadarUpdateEvent {
    public enum EntityType { PLAYER, MOB }

    private final EntityType type;
    private final WrappedEntity wrappedEntity;

    public EntityRadarUpdateEvent(EntityType type, WrappedEntity wrappedEntity) {
        this.type = type;
        this.wrappedEntity = wrappedEntity;
    }

    public EntityType getType() { return type; }

    public WrappedEntity getWrappedEntity() { return wrappedEntity; }
}
