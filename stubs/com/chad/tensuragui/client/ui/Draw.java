// Stand-in for Tensura GUI's com.chad.tensuragui.client.ui.Draw: only the members Tensura Teams calls.
package com.chad.tensuragui.client.ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** Primitive drawing. Shapes are plain; text (shared by the skins) goes to GuiGraphics so it is kept. */
public final class Draw {
    private Draw() {}

    public static void clip(GuiGraphics graphics, float x, float y, float width, float height) {
    }

    public static void unclip(GuiGraphics graphics) {
    }

    public static void hline(GuiGraphics graphics, float x, float y, float width, float thickness, int color) {
    }

    public static void fill(GuiGraphics graphics, float x1, float y1, float x2, float y2, int color) {
    }

    static Font font() { return Minecraft.getInstance().font; }

    /** Text of a size in pixels (the game font is 9) at x, y; invisible (alpha below 4) or empty text is not drawn. */
    static void text(GuiGraphics graphics, String text, float x, float y, int color) {
        if (text == null || text.isEmpty() || (color >>> 24) < 4) return;
        graphics.drawString(font(), text, Math.round(x), Math.round(y), color, false);
    }

    static float width(String text, float size) { return font().width(text) * size / 9f; }

    static void centered(GuiGraphics graphics, String text, float centerX, float y, float size, int color) {
        if (text != null) text(graphics, text, centerX - width(text, size) / 2f, y, color);
    }

    /** Words wrapped to a width, at most maxLines lines; the last kept line ends with an ellipsis if text was cut. */
    static List<String> wrap(String text, float width, float size, int maxLines) {
        List<String> lines = new ArrayList<>();
        if (text == null || text.isBlank() || maxLines <= 0) return lines;
        StringBuilder line = new StringBuilder();
        for (String word : text.strip().split("\\s+")) {
            String next = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && width(next, size) > width) {
                lines.add(line.toString());
                line = new StringBuilder(word);
            } else line = new StringBuilder(next);
        }
        if (!line.isEmpty()) lines.add(line.toString());
        if (lines.size() > maxLines) {
            lines = new ArrayList<>(lines.subList(0, maxLines));
            lines.set(maxLines - 1, lines.get(maxLines - 1) + "…");
        }
        return lines;
    }

    static void paragraph(GuiGraphics graphics, String text, float x, float y, float width, float size, int color, int maxLines) {
        List<String> lines = wrap(text, width, size, maxLines);
        for (int i = 0; i < lines.size(); i++) text(graphics, lines.get(i), x, y + i * size * 1.4f, color);
    }

    static int alpha(int color, float alpha) {
        int base = color >>> 24;
        return Math.round(base * Math.clamp(alpha, 0f, 1f)) << 24 | color & 0xffffff;
    }
}
