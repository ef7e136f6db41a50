// Stand-in for JourneyMap's journeymap.api.v2.client.model.MapImage: an image with its anchor, size and rotation.
package journeymap.api.v2.client.model;

import com.mojang.blaze3d.platform.NativeImage;

public final class MapImage {
    private final NativeImage image;
    private double anchorX, anchorY, displayWidth, displayHeight;
    private int rotation;

    public MapImage(NativeImage image) {
        this.image = image;
        displayWidth = image.getWidth();
        displayHeight = image.getHeight();
    }

    public NativeImage getImage() { return image; }

    public MapImage centerAnchors() {
        anchorX = displayWidth / 2.0;
        anchorY = displayHeight / 2.0;
        return this;
    }

    public MapImage setDisplayWidth(double displayWidth) { this.displayWidth = displayWidth; return this; }

    public MapImage setDisplayHeight(double displayHeight) { this.displayHeight = displayHeight; return this; }

    public MapImage setRotation(int rotation) { this.rotation = Math.floorMod(rotation, 360); return this; }
}
