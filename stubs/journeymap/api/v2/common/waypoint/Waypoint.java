// Stand-in for JourneyMap's journeymap.api.v2.common.waypoint.Waypoint: only the members Tensura Teams calls.
package journeymap.api.v2.common.waypoint;

public interface Waypoint {
    String getGuid();

    String getModId();

    String getGroupId();

    String getName();

    void setName(String name);

    String getPrimaryDimension();

    void setPrimaryDimension(String dimension);

    int getX();

    int getY();

    int getZ();

    void setPos(int x, int y, int z);

    int getColor();

    void setColor(int color);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    boolean isPersistent();

    String getCustomData(String key);

    /** A null value removes the key. */
    void setCustomData(String key, String value);
}
