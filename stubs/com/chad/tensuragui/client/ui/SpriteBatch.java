// Stand-in for Tensura GUI's com.chad.tensuragui.client.ui.SpriteBatch: only the members Tensura Teams calls.
package com.chad.tensuragui.client.ui;

import net.minecraft.client.gui.GuiGraphics;

/** Batches sprite draws made while running the drawing. Plain: just runs it. */
public final class SpriteBatch {
    private SpriteBatch() {}

    public static void run(GuiGraphics graphics, Runnable drawing) { drawing.run(); }
}
