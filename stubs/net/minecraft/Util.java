// Stand-in for Minecraft's net.minecraft.Util: the client clock, advanced by the host (50 ms a tick).
package net.minecraft;

public final class Util {
    private static volatile long millis;

    private Util() {}

    public static long getMillis() { return millis; }

    public static void setMillis(long value) { millis = value; }
}
