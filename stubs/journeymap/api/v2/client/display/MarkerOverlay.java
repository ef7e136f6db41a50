// Stand-in for JourneyMap's journeymap.api.v2.client.display.MarkerOverlay: an icon at a block.
package journeymap.api.v2.client.display;

import journeymap.api.v2.client.model.MapImage;

import net.minecraft.core.BlockPos;

public final class MarkerOverlay extends Overlay {
    private BlockPos point;
    private MapImage icon;

    public MarkerOverlay(String modId, BlockPos point, MapImage icon) {
        super(modId);
        this.point = point;
        this.icon = icon;
    }

    public BlockPos getPoint() { return point; }

    public MarkerOverlay setPoint(BlockPos point) { this.point = point; return this; }

    public MapImage getIcon() { return icon; }
}
