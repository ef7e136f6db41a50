// Part of the example host: the map lines (JourneyMap mapping, waypoints, pings), in the form of shared/host.md.
package host;

final class MapLines {
    private MapLines() {}

    static void register() {}
}
