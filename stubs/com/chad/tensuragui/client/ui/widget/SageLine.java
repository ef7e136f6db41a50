// Stand-in for Tensura GUI's com.chad.tensuragui.client.ui.widget.SageLine: only the members Tensura Teams calls.
package com.chad.tensuragui.client.ui.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** The "Great Sage" status line: a prefix and the latest message, drawn as one line of text. */
public final class SageLine {
    public enum Prefix {
        NOTICE("Notice");

        private final String label;

        Prefix(String label) { this.label = label; }
    }

    private Prefix prefix = Prefix.NOTICE;
    private Component text = Component.literal("");

    public void setContext(Prefix prefix, Component text) {
        this.prefix = prefix;
        this.text = text;
    }

    /** Draws "Prefix: message" at x, y, cut with an ellipsis to the width. */
    public void renderText(GuiGraphics graphics, int x, int y, int width) {
        String message = text.getString();
        if (message.isEmpty()) return;
        var font = Minecraft.getInstance().font;
        String line = prefix.label + ": " + message;
        if (font.width(line) > width) {
            while (!line.isEmpty() && font.width(line + "…") > width) line = line.substring(0, line.length() - 1);
            line += "…";
        }
        graphics.drawString(font, line, x, y, 0xfff4f1e8, false);
    }
}
