// Stand-in for JourneyMap's journeymap.api.v2.client.model.TextProperties: how an overlay's label is drawn.
package journeymap.api.v2.client.model;

import journeymap.api.v2.client.display.Context;

public final class TextProperties {
    private int color = 0xFFFFFF, offsetY;
    private float scale = 1.0F;
    private Context.UI[] activeUIs = Context.UI.values();

    public TextProperties setColor(int color) { this.color = color & 0xFFFFFF; return this; }

    public TextProperties setScale(float scale) { this.scale = scale; return this; }

    public TextProperties setOffsetY(int offsetY) { this.offsetY = offsetY; return this; }

    public TextProperties setActiveUIs(Context.UI... activeUIs) { this.activeUIs = activeUIs.clone(); return this; }
}
