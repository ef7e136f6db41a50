// Stand-in for JourneyMap's journeymap.api.v2.common.event.FullscreenEventRegistry: only the popup-menu event.
package journeymap.api.v2.common.event;

import journeymap.api.v2.client.event.PopupMenuEvent;
import journeymap.api.v2.common.event.impl.Event;

public final class FullscreenEventRegistry {
    public static final Event<PopupMenuEvent> FULLSCREEN_POPUP_MENU_EVENT = new Event<>();

    private FullscreenEventRegistry() {
    }
}
