/*
 * Checks, normalises and merges 16×16 PNG exploration tiles. header inspects the raw bytes: size
 * cap, signature, IHDR format and dimensions. canonical runs header, keeps only the image chunks
 * via withoutMetadata, decodes, copies the pixels into ARGB, re-encodes, and checks header again
 * on the result. merge canonicalises the incoming tile, then fills its fully transparent pixels
 * from the stored tile.
 */
package com.chad.tensurateams.map;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public final class MapTileCodec {
    private MapTileCodec() {}

    public static void header(byte[] png) throws IOException {
        byte[] signature = new byte[]{(byte) 0x89, 'P','N','G','\r','\n',0x1A,'\n'};
        // The 33-byte minimum is the 8-byte signature plus a full IHDR chunk: 4 length, 4 type, 13
        // data, 4 CRC.
        if (png == null || png.length < 33 || png.length > MapProtocol.MAX_TILE_BYTES) throw new IOException("Map image size exceeds limit");
        for (int i = 0; i < signature.length; i++) if (png[i] != signature[i]) throw new IOException("Map image is not PNG");
        // IHDR must come first: 8-bit RGB or RGBA, no interlacing
        if (readInt(png, 8) != 13 || png[12] != 'I' || png[13] != 'H' || png[14] != 'D' || png[15] != 'R' || png[24] != 8
                || (png[25] != 2 && png[25] != 6) || png[28] != 0) throw new IOException("Unsupported exploration PNG format");
        // Width and height are the big-endian ints at offsets 16 and 20, right after the IHDR
        // type.
        if (readInt(png, 16) != 16 || readInt(png, 20) != 16) throw new IOException("Exploration chunks must be 16 by 16 pixels");
    }

    private static int readInt(byte[] value, int offset) {
        // Masking each byte with 255 stops sign extension; bytes 00 00 00 0D give 13, while a
        // leading 0x80 or higher yields a negative int.
        return ((value[offset] & 255) << 24) | ((value[offset + 1] & 255) << 16) | ((value[offset + 2] & 255) << 8) | (value[offset + 3] & 255);
    }

    public static byte[] canonical(byte[] png) throws IOException {
        header(png);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(withoutMetadata(png)));
        if (image == null || image.getWidth() != 16 || image.getHeight() != 16) throw new IOException("Invalid map image");
        BufferedImage rgba = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        // Copying pixels into a fresh ARGB image makes the output independent of the input's
        // colour type and chunks.
        rgba.setRGB(0, 0, 16, 16, image.getRGB(0, 0, 16, 16, null, 0, 16), 0, 16);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ImageIO.write(rgba, "PNG", output);
        byte[] canonical = output.toByteArray();
        // The re-encoded bytes must pass the same checks, including the MAX_TILE_BYTES cap.
        header(canonical);
        return canonical;
    }

    // Keeps only IHDR, IDAT and IEND; ancillary chunks are dropped, unknown critical chunks are rejected
    private static byte[] withoutMetadata(byte[] png) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write(png, 0, 8);
        int offset = 8;
        boolean finished = false;
        while (offset < png.length) {
            // 12 bytes is the smallest chunk: length, type and CRC with no data.
            if (offset + 12 > png.length) throw new IOException("Truncated PNG chunk");
            int length = readInt(png, offset);
            // A length with its high bit set reads as negative and is rejected, as is any length
            // running past the buffer.
            if (length < 0 || length > png.length - offset - 12) throw new IOException("PNG chunk exceeds image bounds");
            String type = new String(png, offset + 4, 4, StandardCharsets.US_ASCII);
            if (type.equals("IHDR") || type.equals("IDAT") || type.equals("IEND")) {
                output.write(png, offset, length + 12);
            } else if (Character.isUpperCase(type.charAt(0))) {
                throw new IOException("Unsupported critical PNG chunk");
            }
            offset += length + 12;
            // Any bytes after IEND are ignored.
            if (type.equals("IEND")) { finished = true; break; }
        }
        if (!finished) throw new IOException("PNG has no end marker");
        return output.toByteArray();
    }

    // Transparent pixels of the incoming tile are filled from the stored one
    public static byte[] merge(byte[] oldPng, byte[] incomingPng) throws IOException {
        byte[] canonicalIncoming = canonical(incomingPng);
        // With no stored tile, the canonical incoming image is the result.
        if (oldPng == null) return canonicalIncoming;
        header(oldPng);
        BufferedImage old = ImageIO.read(new ByteArrayInputStream(oldPng));
        BufferedImage incoming = ImageIO.read(new ByteArrayInputStream(canonicalIncoming));
        if (old == null || incoming == null) throw new IOException("Invalid exploration image");
        for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++)
            if ((incoming.getRGB(x, z) >>> 24) == 0) incoming.setRGB(x, z, old.getRGB(x, z));
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ImageIO.write(incoming, "PNG", output);
        return output.toByteArray();
    }
}
