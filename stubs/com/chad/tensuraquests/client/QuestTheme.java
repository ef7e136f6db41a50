// Stand-in for Tensura Quests' com.chad.tensuraquests.client.QuestTheme: only the members Tensura Teams calls.
package com.chad.tensuraquests.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** The quest HUD's look: colours, text styles and a panel; drawing is plain, text goes to GuiGraphics. */
public final class QuestTheme {
    public static final int CYAN = 0xff63d8ff, GOLD = 0xffffd277, MUTED = 0xffa9b7cc;

    private QuestTheme() {}

    public static Font font() { return Minecraft.getInstance().font; }

    public static Component body(String text) { return Component.literal(text); }

    public static Component display(String text) { return Component.literal(text); }

    public static void panel(GuiGraphics graphics, int x, int y, int width, int height) {
    }

    public static void center(GuiGraphics graphics, Component text, int centerX, int y, int color) {
        graphics.drawString(font(), text.getString(), centerX - font().width(text) / 2, y, color, false);
    }

    /** Draws the text cut with an ellipsis to fit maxWidth. */
    public static void trimmed(GuiGraphics graphics, Component text, int x, int y, int maxWidth, int color) {
        String value = text.getString();
        if (font().width(value) > maxWidth) {
            while (!value.isEmpty() && font().width(value + "…") > maxWidth) value = value.substring(0, value.length() - 1);
            value += "…";
        }
        graphics.drawString(font(), value, x, y, color, false);
    }
}
