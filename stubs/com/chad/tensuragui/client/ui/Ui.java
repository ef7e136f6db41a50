// Stand-in for Tensura GUI's com.chad.tensuragui.client.ui.Ui: only the members Tensura Teams calls.
package com.chad.tensuragui.client.ui;

import net.minecraft.client.Minecraft;

/** The player's Tensura GUI options and the GUI scale. */
public final class Ui {
    /** Options (off by default): the classic vanilla-styled HUD, and reduced motion (no animation). */
    public static boolean classic, reducedMotion;

    private Ui() {}

    public static boolean classic() { return classic; }

    public static boolean reducedMotion() { return reducedMotion; }

    public static double guiScale() { return Minecraft.getInstance().getWindow().getGuiScale(); }
}
