// Stand-in for Tensura GUI's com.chad.tensuragui.client.ui.AbyssSkin: only the members Tensura Teams calls.
package com.chad.tensuragui.client.ui;

import net.minecraft.client.gui.GuiGraphics;

/** The abyss backdrop and small marks (status dot, diamond). Plain: draws nothing. */
public final class AbyssSkin {
    private AbyssSkin() {}

    public static void background(GuiGraphics graphics, float horizon, LakeRitualMotion motion, float time) {
    }

    public static void status(GuiGraphics graphics, float x, float y, boolean online, float alpha) {
    }

    public static void diamond(GuiGraphics graphics, float x, float y, float radius, float alpha) {
    }
}
