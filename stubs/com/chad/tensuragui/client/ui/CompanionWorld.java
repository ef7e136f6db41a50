// Stand-in for Tensura GUI's com.chad.tensuragui.client.ui.CompanionWorld: only the members Tensura Teams calls.
package com.chad.tensuragui.client.ui;

/** The companion diorama's content: what stands on the lake for a page, and blends between pages. */
public final class CompanionWorld {
    private CompanionWorld() {}

    public record Actor(String id, boolean slim) {}

    public record State(int tab, boolean forming, boolean rival, boolean dueling, Actor self, Actor opponent,
                        int stop, boolean letters) {}

    /** A built scene: blending from one state to another (blend 1 shows only the target) at a scene time. */
    public record Frame(State from, State to, float time, float blend) {}

    public static Frame build(State state, float time) { return new Frame(state, state, time, 1f); }

    public static Frame transition(Frame from, Frame to, float progress) {
        return new Frame(from.to(), to.to(), to.time(), ease(progress));
    }

    /** Cubic ease-in-out of a progress clamped to 0..1. */
    public static float ease(float progress) {
        float t = Math.clamp(progress, 0f, 1f);
        return t < .5f ? 4f * t * t * t : 1f - (float) Math.pow(-2f * t + 2f, 3) / 2f;
    }
}
