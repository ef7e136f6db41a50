// Stand-in for Tensura GUI's com.chad.tensuragui.client.ui.widget.CompanionVitalFrame: only the members Tensura Teams calls.
package com.chad.tensuragui.client.ui.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** A companion's vitals card (name, health, magicules, aura) and small captions. Bars are plain; text goes to GuiGraphics. */
public final class CompanionVitalFrame {
    /** What a card shows: fractions are 0..1; unavailable (e.g. "Offline") replaces the readings when not empty. */
    public record Values(String id, String name, String health, String unavailable, float healthFraction,
                         float magiculeFraction, float auraFraction, String magicules, String aura) {}

    public static final int WIDTH = 200, HEIGHT = 48;

    private CompanionVitalFrame() {}

    /** A caption at x, y: align below 0 starts at x, above 0 ends at x, 0 centres on x; width caps nothing here. */
    public static void caption(GuiGraphics graphics, String text, float x, float y, float width, float size, int color, int align) {
        var font = Minecraft.getInstance().font;
        float left = align < 0 ? x : align > 0 ? x - font.width(text) : x - font.width(text) / 2f;
        graphics.drawString(font, text, Math.round(left), Math.round(y), color, false);
    }

    /** The card at x, y; health is the displayed (smoothed) fraction and speaking the voice glow (0..1). */
    public static void paint(GuiGraphics graphics, float x, float y, Values values, float health, float speaking) {
        var font = Minecraft.getInstance().font;
        int left = Math.round(x) + 26, top = Math.round(y);
        graphics.drawString(font, values.name() + (speaking > .5f ? " ♪" : ""), left, top + 2, 0xfff4f1e8, false);
        if (!values.unavailable().isEmpty()) {
            graphics.drawString(font, values.unavailable(), left, top + 14, 0xff788398, false);
            return;
        }
        graphics.drawString(font, "HP " + values.health(), left, top + 14, 0xff63d8ff, false);
        graphics.drawString(font, "MP " + values.magicules(), left, top + 26, 0xff168bff, false);
        graphics.drawString(font, "AURA " + values.aura(), left + 90, top + 26, 0xffa9b7cc, false);
    }
}
