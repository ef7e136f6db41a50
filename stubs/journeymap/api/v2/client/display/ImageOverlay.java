// Stand-in for JourneyMap's journeymap.api.v2.client.display.ImageOverlay: an image stretched over a block area.
package journeymap.api.v2.client.display;

import journeymap.api.v2.client.model.MapImage;

import net.minecraft.core.BlockPos;

public final class ImageOverlay extends Overlay {
    private final BlockPos northWestPoint, southEastPoint;
    private final MapImage image;

    public ImageOverlay(String modId, BlockPos northWestPoint, BlockPos southEastPoint, MapImage image) {
        super(modId);
        this.northWestPoint = northWestPoint;
        this.southEastPoint = southEastPoint;
        this.image = image;
    }

    public BlockPos getNorthWestPoint() { return northWestPoint; }

    public BlockPos getSouthEastPoint() { return southEastPoint; }

    public MapImage getImage() { return image; }
}
