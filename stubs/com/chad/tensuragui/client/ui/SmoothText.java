// Stand-in for Tensura GUI's com.chad.tensuragui.client.ui.SmoothText: only the members Tensura Teams calls.
package com.chad.tensuragui.client.ui;

import net.minecraft.client.gui.GuiGraphics;

/** Runs drawing with smooth (filtered) glyphs. Plain: just runs it. */
public final class SmoothText {
    private SmoothText() {}

    public static void run(GuiGraphics graphics, Runnable drawing) { drawing.run(); }

    public static void run(float scale, Runnable drawing) { drawing.run(); }
}
