// Stand-in for Tensura GUI's com.chad.tensuragui.client.ui.CompanionIconArt: only the members Tensura Teams calls.
package com.chad.tensuragui.client.ui;

import net.minecraft.client.gui.GuiGraphics;

/** Named painted icons ("health", "existence", ...). Plain: draws nothing. */
public final class CompanionIconArt {
    private CompanionIconArt() {}

    public static void draw(GuiGraphics graphics, String icon, float x, float y, float size, float alpha) {
    }
}
