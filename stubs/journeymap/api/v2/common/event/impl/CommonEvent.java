// Stand-in for JourneyMap's journeymap.api.v2.common.event.impl.CommonEvent: an event fired on either side.
package journeymap.api.v2.common.event.impl;

public abstract class CommonEvent {
    public enum Side { Client, Server }

    private final Side side;

    protected CommonEvent(Side side) {
        this.side = side;
    }

    public Side getSide() { return side; }
}
