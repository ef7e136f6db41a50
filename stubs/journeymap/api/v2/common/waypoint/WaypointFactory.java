// Stand-in for JourneyMap's journeymap.api.v2.common.waypoint.WaypointFactory, with the waypoint and group it makes.
package journeymap.api.v2.common.waypoint;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;

public final class WaypointFactory {
    /** The group of waypoints that belong to no mod group. */
    public static final String DEFAULT_GROUP = "journeymap_default";

    private WaypointFactory() {
    }

    public static Waypoint createClientWaypoint(String modId, BlockPos pos, String name, String primaryDimension,
            boolean persistent) {
        return new ClientWaypoint(modId, pos.getX(), pos.getY(), pos.getZ(), name, primaryDimension, persistent);
    }

    public static WaypointGroup createWaypointGroup(String modId, String name) {
        return new ClientWaypointGroup(UUID.randomUUID().toString(), modId, name);
    }

    public static final class ClientWaypoint implements Waypoint {
        private final String guid = UUID.randomUUID().toString();
        private final String modId;
        private final boolean persistent;
        private final Map<String, String> customData = new HashMap<>();
        private String groupId = DEFAULT_GROUP, name, dimension;
        private int x, y, z, color;
        private boolean enabled = true;

        ClientWaypoint(String modId, int x, int y, int z, String name, String dimension, boolean persistent) {
            this.modId = modId;
            this.persistent = persistent;
            this.name = name;
            this.dimension = dimension;
            setPos(x, y, z);
            color = name == null ? 0xFFFFFF : (name.hashCode() * 0x9E3779B1) & 0xFFFFFF;
        }

        @Override public String getGuid() { return guid; }

        @Override public String getModId() { return modId; }

        @Override public String getGroupId() { return groupId; }

        public void setGroupId(String groupId) { this.groupId = groupId; }

        @Override public String getName() { return name; }

        @Override public void setName(String name) { this.name = name; }

        @Override public String getPrimaryDimension() { return dimension; }

        @Override public void setPrimaryDimension(String dimension) { this.dimension = dimension; }

        @Override public int getX() { return x; }

        @Override public int getY() { return y; }

        @Override public int getZ() { return z; }

        @Override public void setPos(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override public int getColor() { return color; }

        @Override public void setColor(int color) { this.color = color & 0xFFFFFF; }

        @Override public boolean isEnabled() { return enabled; }

        @Override public void setEnabled(boolean enabled) { this.enabled = enabled; }

        @Override public boolean isPersistent() { return persistent; }

        @Override public String getCustomData(String key) { return customData.get(key); }

        @Override public void setCustomData(String key, String value) {
            if (value == null) customData.remove(key);
            else customData.put(key, value);
        }
    }

    public static final class ClientWaypointGroup implements WaypointGroup {
        private final String guid, modId, name;
        private boolean persistent = true, enabled = true;

        public ClientWaypointGroup(String guid, String modId, String name) {
            this.guid = guid;
            this.modId = modId;
            this.name = name;
        }

        @Override public String getGuid() { return guid; }

        @Override public String getModId() { return modId; }

        @Override public String getName() { return name; }

        @Override public boolean isPersistent() { return persistent; }

        @Override public void setPersistent(boolean persistent) { this.persistent = persistent; }

        @Override public boolean isEnabled() { return enabled; }

        @Override public void setEnabled(boolean enabled) { this.enabled = enabled; }

        @Override public void addWaypoint(Waypoint waypoint) {
            if (waypoint instanceof ClientWaypoint client) client.setGroupId(guid);
        }
    }
}
