// Stand-in for Tensura GUI's com.chad.tensuragui.client.ui.AbyssType: only the members Tensura Teams calls.
package com.chad.tensuragui.client.ui;

import net.minecraft.client.gui.GuiGraphics;

/** Spaced capital labels; the text goes to GuiGraphics. */
public final class AbyssType {
    private AbyssType() {}

    public static void label(GuiGraphics graphics, String text, float x, float y, float width, float size, int color) {
        label(graphics, text, x, y, width, size, .08f, color);
    }

    public static void label(GuiGraphics graphics, String text, float x, float y, float width, float size, float tracking, int color) {
        Draw.text(graphics, text, x, y, color);
    }
}
