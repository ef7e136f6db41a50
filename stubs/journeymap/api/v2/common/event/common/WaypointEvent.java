// Stand-in for JourneyMap's journeymap.api.v2.common.event.common.WaypointEvent: a waypoint was made, changed,
// deleted or read.
package journeymap.api.v2.common.event.common;

import journeymap.api.v2.common.event.impl.CommonEvent;
import journeymap.api.v2.common.waypoint.Waypoint;

public final class WaypointEvent extends CommonEvent {
    public enum Context { CREATED, UPDATED, DELETED, READ }

    private final Waypoint waypoint;
    private final Context context;

    public WaypointEvent(Waypoint waypoint, Context context, Side side) {
        super(side);
        this.waypoint = waypoint;
        this.context = context;
    }

    public Waypoint getWaypoint() { return waypoint; }

    public Context getContext() { return context; }
}
