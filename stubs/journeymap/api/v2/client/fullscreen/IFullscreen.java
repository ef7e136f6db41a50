// Stand-in for JourneyMap's journeymap.api.v2.client.fullscreen.IFullscreen: the fullscreen map.
package journeymap.api.v2.client.fullscreen;

import journeymap.api.v2.client.util.UIState;

public interface IFullscreen {
    UIState getUiState();
}
