// Stand-in for Minecraft's com.mojang.blaze3d.platform.Window: framebuffer size and the scaled GUI size.
package com.mojang.blaze3d.platform;

public final class Window {
    private int width, height, guiScaledWidth, guiScaledHeight;
    private double guiScale;

    /** A window of width x height pixels with the automatic GUI scale (854x480 gives scale 2, 427x240). */
    public Window(int width, int height) {
        this.width = width;
        this.height = height;
        setGuiScale(calculateScale(0));
    }

    /** The largest scale up to guiScale (0 = automatic) that keeps the scaled GUI at least 320x240. */
    public int calculateScale(int guiScale) {
        // Unlike Minecraft, no forced-Unicode-font rounding to an even scale.
        int scale = 1;
        while (scale != guiScale && scale < width && scale < height && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
        return scale;
    }

    public void setGuiScale(double scale) {
        guiScale = scale;
        guiScaledWidth = (int) Math.ceil(width / scale);
        guiScaledHeight = (int) Math.ceil(height / scale);
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public double getGuiScale() { return guiScale; }
    public int getGuiScaledWidth() { return guiScaledWidth; }
    public int getGuiScaledHeight() { return guiScaledHeight; }
}
