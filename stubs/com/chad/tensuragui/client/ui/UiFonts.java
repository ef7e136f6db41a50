// Stand-in for Tensura GUI's com.chad.tensuragui.client.ui.UiFonts: only the members Tensura Teams calls.
package com.chad.tensuragui.client.ui;

import net.minecraft.resources.ResourceLocation;

/** The typeface option (the game's pixel font or Tensura GUI's smooth faces) and the smooth font families. */
public final class UiFonts {
    public enum Choice { PIXEL, SMOOTH }

    public enum Family {
        BASKERVILLE("baskerville");

        private static final int[] SIZES = { 8, 10, 12, 14, 18, 24 };
        private final String name;

        Family(String name) { this.name = name; }

        /** The font of this family baked at the size nearest to the one asked for. */
        public ResourceLocation nearest(int size) {
            int best = SIZES[0];
            for (int candidate : SIZES) if (Math.abs(candidate - size) < Math.abs(best - size)) best = candidate;
            return ResourceLocation.fromNamespaceAndPath("tensuragui", name + "_" + best);
        }
    }

    /** The option; smooth faces by default. */
    public static Choice choice = Choice.SMOOTH;

    private UiFonts() {}

    public static Choice choice() { return choice; }
}
