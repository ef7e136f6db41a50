/*
 * Computes where the party column sits on screen and which slice of members each page shows. `of`
 * scales a 960x540 reference layout and fits as many fixed-height rows as the space allows above a
 * bottom margin or a given top. `placed` starts from that result and shrinks rows per page until
 * OverlaySpace finds a spot clear of a protected rectangle.
 */
package com.chad.tensurateams.client;

import com.chad.tensuraquests.client.OverlaySpace;

/** Screen-aware party column placement and deterministic page allocation. */
public record PartyHudLayout(float x, float y, float unit, int capacity, int pages, int page, int first, int count) {
    public static final int WIDTH = 200;
    public static final float HEADER = 16, ROW = 52, FOOTER = 12;
    public static PartyHudLayout of(int screenWidth, int screenHeight, int members, int requestedPage, float deferredTop) {
        // Scale is the smaller of the two ratios to 960x540, floored at 0.01 so the later division
        // by scale cannot hit zero.
        float scale = Math.max(0.01f, Math.min(screenWidth / 960f, screenHeight / 540f));
        float x = 12 * scale, y = 42 * scale, bottom = screenHeight - 140 * scale;
        if (Float.isFinite(deferredTop)) bottom = Math.min(bottom, deferredTop - 8 * scale);
        // Rows are counted in unscaled units and capped at 8; on 960x540 with no deferred top,
        // bottom is 400 and (400-42-16-12)/52 = 6.3, giving 6 rows.
        int capacity = Math.clamp((int) Math.floor((((bottom - y) / scale) - HEADER - FOOTER) / ROW), 0, 8);
        int safeMembers = Math.max(0, members);
        int pages = capacity == 0 ? 1 : Math.max(1, (safeMembers + capacity - 1) / capacity);
        // floorMod wraps any requested page, so 7 with 3 pages gives page 1 and -1 gives page 2.
        int page = Math.floorMod(requestedPage, pages);
        int first = capacity == 0 ? 0 : page * capacity;
        return new PartyHudLayout(x, y, scale, capacity, pages, page, first, capacity == 0 ? 0 : Math.min(capacity, safeMembers - first));
    }
    public float height() {
        if (count == 0) return 0;
        return (HEADER + count * ROW + (pages > 1 ? FOOTER : 0)) * unit;
    }
    /** Shrinks the rows per page until the column fits beside the protected rectangle. */
    public static PartyHudLayout placed(int screenWidth, int screenHeight, int members, int requestedPage, int[] protectedRect) {
        float scale = Math.max(0.01f, Math.min(screenWidth / 960f, screenHeight / 540f));
        // Only the rectangle's horizontal span is tested against the default column's span widened
        // by 6 pixels; on overlap its top edge becomes the deferred bottom limit.
        boolean overlapsDefault = protectedRect != null && protectedRect[0] < 212 * scale + 6 && protectedRect[0] + protectedRect[2] > 12 * scale - 6;
        PartyHudLayout natural = of(screenWidth, screenHeight, members, requestedPage,
                overlapsDefault ? protectedRect[1] : Float.NaN);
        int safeMembers = Math.max(0, members);
        float unitSize = natural.unit();
        // Never tries more rows than members; with zero members the loop is skipped and the empty
        // fallback below is returned.
        for (int capacity = Math.min(Math.max(1, natural.capacity()), safeMembers); capacity > 0; capacity--) {
            int pages = Math.max(1, (safeMembers + capacity - 1) / capacity);
            int page = Math.floorMod(requestedPage, pages);
            int first = page * capacity;
            int width = (int) Math.ceil(WIDTH * unitSize);
            int exactHeight = (int) Math.ceil((HEADER + capacity * ROW + (pages > 1 ? FOOTER : 0)) * unitSize);
            int[] place = OverlaySpace.place(screenWidth, screenHeight, Math.round(natural.x()), Math.round(natural.y()),
                    width, exactHeight, protectedRect == null ? null : new int[][]{protectedRect});
            if (place != null) return new PartyHudLayout(place[0], place[1], unitSize, capacity, pages, page, first, Math.min(capacity, safeMembers - first));
        }
        // Nothing fit, so a layout with zero rows, and therefore zero height, is returned at the
        // natural position.
        return new PartyHudLayout(natural.x(), natural.y(), unitSize, 0, 1, 0, 0, 0);
    }
}
