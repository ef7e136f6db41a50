// Stand-in for JourneyMap's journeymap.api.v2.client.display.Context: map views and map types.
package journeymap.api.v2.client.display;

public interface Context {
    enum UI { Minimap, Fullscreen }

    enum MapType { Day, Night, Underground }
}
