// Stand-in for JourneyMap's journeymap.api.v2.common.waypoint.WaypointGroup: only the members Tensura Teams calls.
package journeymap.api.v2.common.waypoint;

public interface WaypointGroup {
    String getGuid();

    String getModId();

    String getName();

    boolean isPersistent();

    void setPersistent(boolean persistent);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    /** Puts the waypoint in this group. */
    void addWaypoint(Waypoint waypoint);
}
