// Stand-in for Minecraft's net.minecraft.client.gui.Font: a fixed-width plain measure (6 per character, lines of 9),
// wrapping, and in-world text that goes into the buffer source's text batch.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Font {
    private static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    /** Width in GUI pixels; formatting codes (a section sign and the character after it) take no room. */
    public int width(String text) {
        if (text == null) return 0;
        int count = 0;
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            i += Character.charCount(codePoint);
            if (codePoint == '\u00a7' && i < text.length()) i += Character.charCount(text.codePointAt(i));
            else count++;
        }
        return count * CHAR_WIDTH;
    }

    public int width(Component text) { return width(text.getString()); }
    public int width(FormattedCharSequence text) { return width(plain(text)); }

    /** The code points of a formatted sequence as a plain string. */
    public static String plain(FormattedCharSequence text) {
        StringBuilder builder = new StringBuilder();
        text.accept((position, style, codePoint) -> { builder.appendCodePoint(codePoint); return true; });
        return builder.toString();
    }

    /** The longest start of the text that fits the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        while (end < text.length()) {
            int next = end + Character.charCount(text.codePointAt(end));
            if (width(text.substring(0, next)) > maxWidth) break;
            end = next;
        }
        return text.substring(0, end);
    }

    /** Wraps at spaces (or mid-word when a word alone is too wide) to lines no wider than maxWidth. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            do {
                String line = plainSubstrByWidth(rest, Math.max(maxWidth, CHAR_WIDTH));
                if (line.length() < rest.length()) {
                    int space = line.lastIndexOf(' ');
                    if (space > 0) line = line.substring(0, space);
                }
                lines.add(FormattedCharSequence.forward(line, text.getStyle()));
                rest = rest.substring(line.length()).stripLeading();
            } while (!rest.isEmpty());
        }
        return lines;
    }

    /** Queues the text, at the place the matrix puts it, in the buffer source's text batch; returns the end x. */
    public int drawInBatch(Component text, float x, float y, int color, boolean dropShadow, Matrix4f matrix,
                           MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        Vector3f at = matrix.transformPosition(x, y, 0, new Vector3f());
        if (buffers.getBuffer(RenderType.text()) instanceof MultiBufferSource.Batch batch)
            batch.add(String.format(Locale.ROOT, "\"%s\" at (%.2f, %.2f, %.2f), color %08X", text.getString(), at.x, at.y, at.z, color));
        return (int) x + width(text);
    }
}
