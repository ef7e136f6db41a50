// Stand-in for Tensura GUI's com.chad.tensuragui.client.ui.ReversibleTimeline: only the members Tensura Teams calls.
package com.chad.tensuragui.client.ui;

/** A timeline of a fixed duration (seconds) that runs forward or backward at a speed and can turn around mid-way. */
public final class ReversibleTimeline {
    private final float duration;
    private float anchor;
    private long anchorAt;
    private boolean forward;
    private float speed = 1f;

    public ReversibleTimeline(float seconds) { this.duration = Math.max(1e-3f, seconds); }

    /** Jumps to a progress (0 start, 1 end) and sets the direction. */
    public void reset(float progress, boolean forward, long now) {
        anchor = Math.clamp(progress, 0f, 1f);
        anchorAt = now;
        this.forward = forward;
        speed = 1f;
    }

    /** Turns towards the end (forward) or the start from where it is now, at a speed multiplier. */
    public void to(boolean forward, float speed, long now) {
        anchor = progress(now);
        anchorAt = now;
        this.forward = forward;
        this.speed = Math.max(1e-3f, speed);
    }

    public boolean forward() { return forward; }

    public float progress(long now) {
        float moved = Math.max(0L, now - anchorAt) / 1000f * speed / duration;
        return Math.clamp(anchor + (forward ? moved : -moved), 0f, 1f);
    }

    public float seconds(long now) { return progress(now) * duration; }

    public boolean atEnd(long now) { return progress(now) >= 1f; }

    public boolean atStart(long now) { return progress(now) <= 0f; }
}
