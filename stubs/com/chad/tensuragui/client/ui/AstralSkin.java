// Stand-in for Tensura GUI's com.chad.tensuragui.client.ui.AstralSkin: only the members Tensura Teams calls.
package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.client.layout.Rect;
import net.minecraft.client.gui.GuiGraphics;

/** The astral look: text styles, panels, meters. Shapes are plain; text goes to GuiGraphics. */
public final class AstralSkin {
    private AstralSkin() {}

    /** The colour with its alpha multiplied by the given opacity. */
    public static int color(int argb, float alpha) { return Draw.alpha(argb, alpha); }

    public static void title(GuiGraphics graphics, String text, float x, float y, float width, float size, int color) {
        Draw.text(graphics, text, x, y, color);
    }

    /** A title centred on centerX, vertically in a box of the given height. */
    public static void centerTitle(GuiGraphics graphics, String text, float centerX, float y, float width, float height, int color) {
        Draw.centered(graphics, text, centerX, y + Math.max(0f, height - 9f) / 2f, 9f, color);
    }

    public static void body(GuiGraphics graphics, String text, float x, float y, float width, float size, int color) {
        Draw.text(graphics, text, x, y, color);
    }

    public static void paragraph(GuiGraphics graphics, String text, float x, float y, float width, float size, int color, int maxLines) {
        Draw.paragraph(graphics, text, x, y, width, size, color, maxLines);
    }

    public static void meter(GuiGraphics graphics, float x, float y, float width, double value, double max, int color,
                             float release, float alpha) {
    }

    public static void rule(GuiGraphics graphics, float x, float y, float width, float alpha) {
    }

    public static void modalVeil(GuiGraphics graphics) {
    }

    public static void panel(GuiGraphics graphics, Rect rect, float alpha) {
    }
}
