// Stand-in for Tensura GUI's com.chad.tensuragui.client.ui.CompanionDepthSkin: only the members Tensura Teams calls.
package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.client.layout.Rect;
import net.minecraft.client.gui.GuiGraphics;

/** The companion page look in the 960x540 compositor space. Shapes are plain; text goes to GuiGraphics. */
public final class CompanionDepthSkin {
    private static final String[] RESOURCES = { "HEALTH", "MAGICULES", "EXISTENCE POINTS", "AURA" };

    private CompanionDepthSkin() {}

    /** The page heading: eyebrow, title and an optional note under it. */
    public static void heading(GuiGraphics graphics, String eyebrow, String title, String note, float alpha) {
        Draw.text(graphics, eyebrow, 614, 92, AstralSkin.color(0xffa9b7cc, alpha));
        Draw.text(graphics, title, 614, 106, AstralSkin.color(0xfff4f1e8, alpha));
        Draw.text(graphics, note, 614, 130, AstralSkin.color(0xff788398, alpha));
    }

    public static void panel(GuiGraphics graphics, Rect rect, boolean selected, float alpha) {
    }

    public static void search(GuiGraphics graphics, float x, float y, float alpha) {
    }

    /** The resource readout of a member: health, magicules, existence points and aura, each labelled with its value. */
    public static void resources(GuiGraphics graphics, String[] values, double[] current, double[] max, float meters, float alpha) {
        for (int i = 0; i < Math.min(values.length, RESOURCES.length); i++) {
            int y = 168 + i * 34;
            Draw.text(graphics, RESOURCES[i], 614, y, AstralSkin.color(0xff788398, alpha));
            Draw.text(graphics, values[i], 614, y + 12, AstralSkin.color(0xfff4f1e8, alpha));
        }
    }

    public static void frame(GuiGraphics graphics, float alpha) {
    }

    public static void atmosphere(GuiGraphics graphics, float wake) {
    }
}
