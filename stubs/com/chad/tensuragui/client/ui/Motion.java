// Stand-in for Tensura GUI's com.chad.tensuragui.client.ui.Motion: only the members Tensura Teams calls.
package com.chad.tensuragui.client.ui;

import net.minecraft.Util;

/** The UI clock (the game's millisecond clock) and exponential smoothing over it. */
public final class Motion {
    private Motion() {}

    public static long now() { return Util.getMillis(); }

    /** Follows a target exponentially with the given time constant in milliseconds; the first value is taken as is. */
    public static final class Exp {
        private final float millis;
        private float value;
        private long at;
        private boolean started;

        public Exp(float millis) { this.millis = Math.max(1f, millis); }

        public float update(float target) {
            long now = now();
            if (!started || !Float.isFinite(value)) {
                started = true;
                value = target;
            } else {
                float step = 1f - (float) Math.exp(-Math.max(0L, now - at) / millis);
                value += (target - value) * step;
                if (Math.abs(target - value) < 1e-4f) value = target;
            }
            at = now;
            return value;
        }
    }
}
