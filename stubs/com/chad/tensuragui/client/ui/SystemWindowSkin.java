// Stand-in for Tensura GUI's com.chad.tensuragui.client.ui.SystemWindowSkin: only the members Tensura Teams calls.
package com.chad.tensuragui.client.ui;

import net.minecraft.client.gui.GuiGraphics;

/** The system window: veil, pane, title bar and frame, following a SystemWindowMotion. Only the bar's title is text. */
public final class SystemWindowSkin {
    private SystemWindowSkin() {}

    public static void veil(GuiGraphics graphics, int width, int height, SystemWindowMotion motion) {
    }

    public static void pane(GuiGraphics graphics, SystemWindowMotion motion) {
    }

    public static void bar(GuiGraphics graphics, SystemWindowMotion motion, String title) {
        Draw.text(graphics, title, 12, motion.window().y() - 28, AstralSkin.color(0xfff4f1e8, motion.caption()));
    }

    public static void frame(GuiGraphics graphics, SystemWindowMotion motion) {
    }
}
