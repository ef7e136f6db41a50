/*
 * Checks MapTileCodec's screening of uploaded tile PNGs. The header check covers size, signature
 * and colour type. The canonical form rewrites a tile without ancillary chunks and rejects unknown
 * critical or broken ones. Merge fills a new tile's transparent pixels from the stored one. Tiles
 * are drawn with ImageIO and then altered at fixed byte offsets of the PNG layout.
 */
package com.chad.tensurateams.map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class MapTileCodecTest {
    /** A size×size PNG of the colour, its first row transparent when clearRow. */
    static byte[] png(int size, int argb, boolean clearRow) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        // Walks pixels row by row, with x = i % size and y = i / size, so the first size indices
        // are row 0.
        for (int i = 0; i < size * size; i++) image.setRGB(i % size, i / size, clearRow && i < size ? 0 : argb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "PNG", out);
        return out.toByteArray();
    }

    /** The PNG with a chunk of the given type put in after IHDR. */
    private static byte[] withChunk(byte[] png, String type) {
        // The chunk has a big-endian length of 4, the 4-letter type, 4 zero data bytes and 4 zero
        // CRC bytes.
        byte[] chunk = new byte[16];
        chunk[3] = 4;
        System.arraycopy(type.getBytes(StandardCharsets.US_ASCII), 0, chunk, 4, 4);
        byte[] out = Arrays.copyOf(png, png.length + 16);
        // Offset 33 comes after the 8-byte signature and the 25-byte IHDR chunk (length, type, 13
        // data bytes and CRC), so the new chunk becomes the second one.
        System.arraycopy(chunk, 0, out, 33, 16);
        System.arraycopy(png, 33, out, 49, png.length - 33);
        return out;
    }

    private static String rejected(byte[] png) {
        return assertThrows(IOException.class, () -> MapTileCodec.canonical(png)).getMessage();
    }

    @Test
    void onlySmallSixteenPixelPngsPassTheHeader() throws IOException {
        byte[] tile = png(16, 0xFF112233, false);
        MapTileCodec.header(tile);
        assertEquals("Exploration chunks must be 16 by 16 pixels", rejected(png(32, 0xFF112233, false)));
        // A file cut to 20 bytes gets the same message as one a byte over MAX_TILE_BYTES.
        assertEquals("Map image size exceeds limit", rejected(Arrays.copyOf(tile, 20)));
        assertEquals("Map image size exceeds limit", rejected(Arrays.copyOf(tile, MapProtocol.MAX_TILE_BYTES + 1)));
        byte[] notPng = tile.clone();
        notPng[1] = 'J';
        assertEquals("Map image is not PNG", rejected(notPng));
        byte[] paletted = tile.clone();
        // Byte 25 is the IHDR colour type, and 3 marks a palette image.
        paletted[25] = 3;
        assertEquals("Unsupported exploration PNG format", rejected(paletted));
    }

    @Test
    void canonicalFormDropsMetadataAndRejectsUnknownCriticalOrBrokenChunks() throws IOException {
        byte[] tile = png(16, 0xFF112233, false);
        assertArrayEquals(MapTileCodec.canonical(tile), MapTileCodec.canonical(withChunk(tile, "tEXt")));
        // An uppercase first letter marks a chunk as critical, so an unknown one cannot be dropped
        // the way tEXt is.
        assertEquals("Unsupported critical PNG chunk", rejected(withChunk(tile, "XyZw")));
        // Cutting 6 bytes leaves the final chunk short.
        assertEquals("Truncated PNG chunk", rejected(Arrays.copyOf(tile, tile.length - 6)));
        byte[] oversized = tile.clone();
        // Overwrites a byte of the length field (bytes 33–36) of the chunk after IHDR, so that
        // chunk no longer fits in the file.
        oversized[36] = 0x7F;
        assertEquals("PNG chunk exceeds image bounds", rejected(oversized));
    }

    @Test
    void mergeFillsTransparentPixelsFromTheStoredTile() throws IOException {
        byte[] old = png(16, 0xFF0000FF, false);
        BufferedImage merged = ImageIO.read(new ByteArrayInputStream(MapTileCodec.merge(MapTileCodec.canonical(old), png(16, 0xFFFF0000, true))));
        // Row 0 of the new tile is transparent, so (3, 0) takes the stored blue while (3, 5) keeps
        // the new red.
        assertEquals(0xFF0000FF, merged.getRGB(3, 0));
        assertEquals(0xFFFF0000, merged.getRGB(3, 5));
        // With no stored tile, the transparent pixel stays 0.
        assertEquals(0, ImageIO.read(new ByteArrayInputStream(MapTileCodec.merge(null, png(16, 0xFFFF0000, true)))).getRGB(3, 0));
    }
}
