/*
 * Hides and restores JourneyMap waypoints by keeping their enabled state in custom data, detects
 * death waypoints by group id, and serialises a waypoint's visible fields to JSON. hide stores the
 * state only once, and restore acts only on a stored "true" or "false", then removes it.
 */
package com.chad.tensurateams.map;

import journeymap.api.v2.common.waypoint.Waypoint;

/** Hides personal waypoints while remembering their original enabled state. */
public final class PersonalWaypointVisibility {
    public static final String KEY = "tensura_team_original_enabled";

    private PersonalWaypointVisibility() {
    }

    public static boolean isDeath(Waypoint waypoint) {
        return "journeymap_death".equals(waypoint.getGroupId());
    }

    /** Records the original enabled state on the first hide so a later restore can bring it back. */
    public static boolean hide(Waypoint waypoint) {
        String original = waypoint.getCustomData(KEY);
        // Example: hiding an already hidden waypoint with a stored state returns false.
        boolean changed = original == null || waypoint.isEnabled();
        if (original == null) waypoint.setCustomData(KEY, Boolean.toString(waypoint.isEnabled()));
        if (changed) waypoint.setEnabled(false);
        return changed;
    }

    public static boolean restore(Waypoint waypoint) {
        String original = waypoint.getCustomData(KEY);
        if (!"true".equals(original) && !"false".equals(original)) return false;
        waypoint.setCustomData(KEY, null);
        waypoint.setEnabled(Boolean.parseBoolean(original));
        return true;
    }

    /**
     * The array order is name, dimension, x, y, z and colour.
     */
    public static String content(Waypoint waypoint) {
        return MapProtocol.GSON.toJson(new Object[] {waypoint.getName(), waypoint.getPrimaryDimension(),
                waypoint.getX(), waypoint.getY(), waypoint.getZ(), waypoint.getColor()});
    }
}
