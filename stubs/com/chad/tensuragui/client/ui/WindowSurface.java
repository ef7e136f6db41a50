// Stand-in for Tensura GUI's com.chad.tensuragui.client.ui.WindowSurface: only the members Tensura Teams calls.
package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.client.layout.Rect;
import net.minecraft.client.gui.GuiGraphics;

/** An offscreen surface a window body is captured into while it animates. Plain: the body is drawn directly. */
public final class WindowSurface {
    public void capture(GuiGraphics graphics, Runnable body) {
        body.run();
    }

    public void draw(GuiGraphics graphics, Rect outline, float alpha) {
    }

    public void close() {
    }
}
