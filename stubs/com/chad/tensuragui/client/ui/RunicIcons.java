// Stand-in for Tensura GUI's com.chad.tensuragui.client.ui.RunicIcons: only the members Tensura Teams calls.
package com.chad.tensuragui.client.ui;

import net.minecraft.client.gui.GuiGraphics;

/** Runic symbols. Plain: draws nothing. */
public final class RunicIcons {
    public enum Symbol { CREST, COMPANIONS, SWORDS, MAIL, TERRAIN }

    private RunicIcons() {}

    public static void paint(GuiGraphics graphics, Symbol symbol, float x, float y, float size, boolean lit, float alpha) {
    }
}
