// Stand-in for JourneyMap's journeymap.api.v2.client.display.Overlay: the settings every map overlay shares.
package journeymap.api.v2.client.display;

import java.util.List;

import journeymap.api.v2.client.model.TextProperties;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public abstract class Overlay extends Displayable {
    private ResourceKey<Level> dimension;
    private String label, title;
    private Context.UI[] activeUIs = Context.UI.values();
    private Context.MapType[] activeMapTypes = Context.MapType.values();
    private int minZoom, maxZoom = 8, displayOrder;
    private TextProperties textProperties = new TextProperties();

    protected Overlay(String modId) {
        super(modId);
    }

    public ResourceKey<Level> getDimension() { return dimension; }

    public Overlay setDimension(ResourceKey<Level> dimension) { this.dimension = dimension; return this; }

    public String getLabel() { return label; }

    public Overlay setLabel(String label) { this.label = label; return this; }

    public String getTitle() { return title; }

    public Overlay setTitle(String title) { this.title = title; return this; }

    public List<Context.UI> getActiveUIs() { return List.of(activeUIs); }

    public Overlay setActiveUIs(Context.UI... activeUIs) { this.activeUIs = activeUIs.clone(); return this; }

    public List<Context.MapType> getActiveMapTypes() { return List.of(activeMapTypes); }

    public Overlay setActiveMapTypes(Context.MapType... activeMapTypes) { this.activeMapTypes = activeMapTypes.clone(); return this; }

    public Overlay setMinZoom(int minZoom) { this.minZoom = minZoom; return this; }

    public Overlay setMaxZoom(int maxZoom) { this.maxZoom = maxZoom; return this; }

    public Overlay setDisplayOrder(int displayOrder) { this.displayOrder = displayOrder; return this; }

    public Overlay setTextProperties(TextProperties textProperties) { this.textProperties = textProperties; return this; }

    /** This map draws nothing, so there is nothing to redraw. */
    public void flagForRerender() { }
}
