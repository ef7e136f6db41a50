// Stand-in for Minecraft's com.mojang.blaze3d.platform.NativeImage: an RGBA pixel buffer whose ints are in the game's
// ABGR order (0xAABBGGRR, the bytes R,G,B,A read little-endian), with PNG in and out through javax.imageio.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
    private final int width, height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.width = width;
        this.height = height;
        // The useCalloc flag is ignored: a Java int array always starts zeroed, so every image
        // here begins fully transparent, whereas the game's NativeImage takes uncleared native
        // memory when the flag is false.
        this.pixels = new int[width * height];
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    private int index(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException(String.format("(%s, %s) outside of image bounds (%s, %s)", x, y, width, height));
        return y * width + x;
    }

    /** The pixel as 0xAABBGGRR (the name says RGBA; the int is ABGR, as in the game). */
    public int getPixelRGBA(int x, int y) { return pixels[index(x, y)]; }
    public void setPixelRGBA(int x, int y, int abgr) { pixels[index(x, y)] = abgr; }

    public void fillRect(int x, int y, int width, int height, int abgr) {
        for (int row = y; row < y + height; row++) for (int column = x; column < x + width; column++) setPixelRGBA(column, row, abgr);
    }

    @Override public void close() { pixels = null; }

    private static int swapRedBlue(int color) { return color & 0xFF00FF00 | (color & 0xFF) << 16 | color >>> 16 & 0xFF; }

    public static NativeImage read(byte[] bytes) throws IOException {
        if (bytes.length < PNG_SIGNATURE.length) throw new IOException("Bad PNG Signature");
        for (int i = 0; i < PNG_SIGNATURE.length; i++) if (bytes[i] != PNG_SIGNATURE[i]) throw new IOException("Bad PNG Signature");
        BufferedImage source = ImageIO.read(new ByteArrayInputStream(bytes));
        if (source == null) throw new IOException("Could not load image: unreadable PNG");
        NativeImage image = new NativeImage(source.getWidth(), source.getHeight(), true);
        for (int y = 0; y < image.height; y++)
            for (int x = 0; x < image.width; x++) image.pixels[y * image.width + x] = swapRedBlue(source.getRGB(x, y));
        return image;
    }

    public static NativeImage read(InputStream stream) throws IOException { return read(stream.readAllBytes()); }

    /** PNG bytes: 8-bit RGBA, not interlaced. */
    public byte[] asByteArray() throws IOException {
        index(0, 0);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) image.setRGB(x, y, swapRedBlue(pixels[y * width + x]));
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        if (!ImageIO.write(image, "PNG", output)) throw new IOException("No PNG writer");
        return output.toByteArray();
    }

    public void writeToFile(Path path) throws IOException { Files.write(path, asByteArray()); }
    public void writeToFile(File file) throws IOException { writeToFile(file.toPath()); }
}
