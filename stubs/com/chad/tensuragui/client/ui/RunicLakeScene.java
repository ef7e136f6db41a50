// Stand-in for Tensura GUI's com.chad.tensuragui.client.ui.RunicLakeScene: only the members Tensura Teams calls.
package com.chad.tensuragui.client.ui;

import net.minecraft.client.gui.GuiGraphics;

/** Glowing runic strokes over the lake. Plain: draws nothing. */
public final class RunicLakeScene {
    private RunicLakeScene() {}

    /** Traces a polyline up to a progress (0..1) of its length. */
    public static void path(GuiGraphics graphics, float[][] points, float progress, float alpha) {
    }
}
