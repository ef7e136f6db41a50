// Stand-in for Tensura GUI's com.chad.tensuragui.client.ui.ToggleMotion: only the members Tensura Teams calls.
package com.chad.tensuragui.client.ui;

import java.util.LinkedHashMap;
import java.util.Map;

/** The knob position of a toggle (0 off, 1 on) easing over time. */
public final class ToggleMotion {
    private final Motion.Exp knob = new Motion.Exp(60);

    public float update(boolean on) { return knob.update(on ? 1f : 0f); }

    /** Keeps the motion of each toggle by key, forgetting the least recently used beyond a capacity. */
    public static final class Store<K> {
        private final Map<K, ToggleMotion> motions;

        public Store(int capacity) {
            motions = new LinkedHashMap<>(16, .75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<K, ToggleMotion> eldest) { return size() > capacity; }
            };
        }

        public ToggleMotion state(K key) { return motions.computeIfAbsent(key, ignored -> new ToggleMotion()); }
    }
}
