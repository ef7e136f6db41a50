// Stand-in for Tensura GUI's com.chad.tensuragui.client.ui.LakeRitualMotion: only the members Tensura Teams calls.
package com.chad.tensuragui.client.ui;

/** The layered reveal of a lake scene at a moment: each layer's visibility (0..1), the horizon and the rise offset. */
public record LakeRitualMotion(float time, float horizon, float wake, float lake, float header, float page, float scene,
                               float detail, float roster, float meters, float rise, float lock) {
    public static final float LENGTH = 2.4f;

    /** The ritual after the given seconds; with reduced motion it is complete at once. */
    public static LakeRitualMotion at(float seconds, boolean reduced) {
        float t = reduced ? LENGTH : Math.max(0f, seconds);
        return new LakeRitualMotion(t, 349f, stage(t, 0f, 1.2f), stage(t, 0f, 1.5f), stage(t, .4f, 1.2f),
                stage(t, .6f, 1.6f), stage(t, 0f, 2f), stage(t, .8f, 1.8f), stage(t, 1f, 2.2f), stage(t, 1.2f, LENGTH),
                (1f - stage(t, .6f, 1.6f)) * 12f, stage(t, 2f, LENGTH));
    }

    private static float stage(float t, float start, float end) { return SystemWindowMotion.ease((t - start) / (end - start)); }
}
