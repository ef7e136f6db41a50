// Stand-in for Minecraft's net.minecraft.util.Mth: the math helpers Tensura Teams calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }

    public static int floor(double value) {
        int truncated = (int) value;
        return value < truncated ? truncated - 1 : truncated;
    }
}
