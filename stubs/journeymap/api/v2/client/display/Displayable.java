// Stand-in for JourneyMap's journeymap.api.v2.client.display.Displayable: something a mod shows on the map.
package journeymap.api.v2.client.display;

public abstract class Displayable {
    private final String modId;

    protected Displayable(String modId) {
        this.modId = modId;
    }

    public String getModId() { return modId; }
}
