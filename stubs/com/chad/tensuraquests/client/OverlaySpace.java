// Stand-in for Tensura Quests' com.chad.tensuraquests.client.OverlaySpace: only the members Tensura Teams calls.
package com.chad.tensuraquests.client;

import java.util.TreeSet;

/** Places HUD rectangles on screen clear of protected rectangles ({x, y, width, height}; null entries are ignored). */
public final class OverlaySpace {
    public static final int GAP = 4;

    private OverlaySpace() {}

    /** The position nearest to the wanted one that is on screen and overlaps no protected rectangle, or null. */
    public static int[] place(int screenWidth, int screenHeight, int x, int y, int width, int height, int[][] protectedRects) {
        if (width <= 0 || height <= 0 || width > screenWidth || height > screenHeight) return null;
        TreeSet<Integer> xs = new TreeSet<>(), ys = new TreeSet<>();
        xs.add(clamp(x, width, screenWidth));
        ys.add(clamp(y, height, screenHeight));
        if (protectedRects != null) for (int[] rect : protectedRects) {
            if (rect == null || rect.length < 4) continue;
            xs.add(clamp(rect[0] + rect[2] + GAP, width, screenWidth));
            xs.add(clamp(rect[0] - width - GAP, width, screenWidth));
            ys.add(clamp(rect[1] + rect[3] + GAP, height, screenHeight));
            ys.add(clamp(rect[1] - height - GAP, height, screenHeight));
        }
        int[] best = null;
        long bestDistance = Long.MAX_VALUE;
        for (int cx : xs) for (int cy : ys) {
            if (blocked(cx, cy, width, height, protectedRects)) continue;
            long distance = (long) (cx - x) * (cx - x) + (long) (cy - y) * (cy - y);
            if (distance < bestDistance) { bestDistance = distance; best = new int[] { cx, cy, width, height }; }
        }
        return best;
    }

    private static int clamp(int value, int size, int screen) { return Math.clamp(value, 0, screen - size); }

    private static boolean blocked(int x, int y, int width, int height, int[][] protectedRects) {
        if (protectedRects == null) return false;
        for (int[] rect : protectedRects)
            if (rect != null && rect.length >= 4 && x < rect[0] + rect[2] && x + width > rect[0] && y < rect[1] + rect[3] && y + height > rect[1])
                return true;
        return false;
    }
}
