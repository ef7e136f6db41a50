// Stand-in for Tensura GUI's com.chad.tensuragui.client.ui.SystemWindowMotion: only the members Tensura Teams calls.
package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.client.layout.Rect;

/**
 * The system window's opening (1 s) and closing (0.36 s) choreography at a moment: each layer's visibility (0..1),
 * the window rectangle and the camera offsets. Settled means fully open: every layer at 1, no offsets.
 */
public final class SystemWindowMotion {
    public static final float OPEN = 1f, CLOSE = .36f;

    /** The window rectangle in the 960x540 compositor space (y is 36 when settled). */
    public record Window(float x, float y, float w, float h) {
        public Rect outline() { return new Rect(Math.round(x), Math.round(y), Math.round(w), Math.round(h)); }
    }

    private final float open, keep;
    private final boolean settled;

    private SystemWindowMotion(float open, float close) {
        this.open = Math.clamp(open / OPEN, 0f, 1f);
        this.keep = 1f - ease(Math.clamp(close / CLOSE, 0f, 1f));
        this.settled = this.open >= 1f && close <= 0f;
    }

    /** The motion after the given seconds of opening and of closing; reduced motion jumps between the ends. */
    public static SystemWindowMotion at(float openSeconds, float closeSeconds, boolean reduced) {
        if (reduced) return new SystemWindowMotion(openSeconds > 0f ? OPEN : 0f, closeSeconds > 0f ? CLOSE : 0f);
        return new SystemWindowMotion(openSeconds, closeSeconds);
    }

    static float ease(float t) {
        float x = Math.clamp(t, 0f, 1f);
        return 1f - (float) Math.pow(1f - x, 3);
    }

    private float stage(float start, float end) { return ease((open - start) / (end - start)) * keep; }

    public boolean settled() { return settled; }
    public float time() { return open * OPEN; }
    public float opacity() { return stage(0f, .25f); }
    public float scene() { return stage(0f, .6f); }
    public float caption() { return stage(.1f, .45f); }
    public float header() { return stage(.2f, .6f); }
    public float page() { return stage(.3f, .75f); }
    public float part() { return stage(.15f, .7f); }
    public float detail() { return stage(.4f, .85f); }
    public float roster() { return stage(.5f, .95f); }
    public float meters() { return stage(.55f, 1f); }
    public float lock() { return 1f - stage(.8f, 1f); }
    public float nav(int index) { return stage(.2f + .08f * index, .6f + .08f * index); }
    public float navX(int index) { return (1f - nav(index)) * -24f; }
    public float cameraDistance() { return (1f - scene()) * 6f; }
    public float cameraHeight() { return (1f - scene()) * 1.5f; }
    public Window window() { return new Window(0f, 36f + (1f - stage(0f, .5f)) * 24f, 960f, 540f); }
}
