/*
 * Defines fixed rectangles in a 960x540 coordinate space for hit-testing and placing screen
 * elements, plus helpers that compute a row, tab or rule box from an index using a fixed stride.
 * Box gives half-open containment and overlap tests. stands uses the per-tab capacity and
 * CompanionPresentation.pageStart to pick one highlighted actor on the current page.
 */
package com.chad.tensurateams.client;

import java.util.List;

/** Fixed composition regions in the 960x540 compositor space. */
public final class CompanionComposition {
	private CompanionComposition() {
	}

	public record Box(int x, int y, int w, int h) {
		public boolean contains(double px, double py) {
			// Bounds are half-open, so a point at x + w or y + h is outside and two adjacent boxes
			// never both claim it.
			return px >= x && px < x + w && py >= y && py < y + h;
		}

		public boolean overlaps(Box o) {
			return x < o.x + o.w && x + w > o.x && y < o.y + o.h && y + h > o.y;
		}
	}

	public record Stand(int member, float x, float feet, float height, float yaw, boolean selected) {
		public Box hit() {
			// The hit box is 120 wide and centred on x, running from 5 above the top (feet -
			// height) to 5 below feet; for example x=411, feet=414, height=255 gives Box(351, 154,
			// 120, 265).
			return new Box(Math.round(x - 60), Math.round(feet - height - 5), 120, Math.round(height + 10));
		}
	}

	public record Creation(Box panel, Box field, Box action, float actorX, float feet, float height) {
	}

	public static final Box CLOSE = new Box(930, 20, 18, 18);
	public static final Creation CREATION = new Creation(new Box(613, 168, 315, 246),
			new Box(630, 204, 281, 33), new Box(630, 253, 281, 37), 400, 396, 225);
	public static final Box DUEL_RULES = new Box(613, 203, 315, 263);
	public static final Box DUEL_ACTION = new Box(613, 476, 315, 37);
	public static final Box DUEL_ACCEPT = new Box(613, 476, 151, 37);
	public static final Box DUEL_DECLINE = new Box(777, 476, 151, 37);
	public static final Box MEMBER_SEARCH = new Box(644, 430, 284, 26);
	public static final Box MEMBER_INPUT = new Box(674, 430, 224, 26);

	public static Box duelRule(int index) {
		return new Box(153 + index * 175, 443, 166, 68);
	}

	public static int capacity(int tab) {
		// Tab 1 fits 3 per page and every other tab fits 4.
		return tab == 1 ? 3 : 4;
	}

	public static float horizon(int tab) {
		return tab == 2 ? 302 : 349;
	}

	public static Box tab(int index) {
		return new Box(20, 91 + index * 66, 142, 54);
	}

	public static Box invite(int row) {
		return new Box(613, 222 + row * 61, 315, 55);
	}

	public static Box inviteSummary(int row) {
		return new Box(168, 68 + row * 27, 211, 24);
	}

	public static Box partyRow(int row) {
		return new Box(620, 353 + row * 29, 318, 28);
	}

	public static Box memberRow(int row) {
		return new Box(199 + row * 100, 430, 94, 26);
	}

	public static List<Stand> stands(int tab, int total, int page, int actorId) {
		if (total <= 0)
			return List.of();
		int capacity = capacity(tab), start = CompanionPresentation.pageStart(page, total, capacity);
		int count = Math.min(capacity, total - start);
		// An actorId outside the visible page falls back to the page's first index; for example
		// capacity 4, total 10, page 5 gives start 4 and count 4, so actorId 9 becomes 4.
		int actor = actorId >= start && actorId < start + count ? actorId : start;
		// Only one stand is returned, at a fixed position, whatever the count.
		return List.of(new Stand(actor, 411, 414, 255, 0.18f, true));
	}
}
