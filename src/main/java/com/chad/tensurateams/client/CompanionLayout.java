/*
 * Maps screen pixels to the 960x540 compositor space. viewport scales it uniformly to fit the
 * screen and centres it, while of() places a layout offset by 96,66 units inside that viewport at
 * 0.8 of its scale. bx and by convert a screen point back into layout units, and each contains
 * method tests in those units.
 */
package com.chad.tensurateams.client;

public record CompanionLayout(float x, float y, float unit) {
	public static CompanionLayout of(int width, int height) {
		CompanionLayout viewport = viewport(width, height);
		return new CompanionLayout(viewport.x() + 96 * viewport.unit(), viewport.y() + 66 * viewport.unit(), viewport.unit() * 0.8f);
	}

	public static CompanionLayout viewport(int width, int height) {
		// For example, 1920x1200 gives unit min(2, 2.22) = 2, x = 0 and y = (1200 - 1080) / 2 =
		// 60.
		float unit = Math.min(width / 960f, height / 540f);
		return new CompanionLayout((width - 960 * unit) / 2, (height - 540 * unit) / 2, unit);
	}

	public double bx(double px) {
		return (px - x) / unit;
	}

	public double by(double py) {
		return (py - y) / unit;
	}

	public boolean contains(double px, double py) {
		double bx = bx(px), by = by(py);
		return bx >= 0 && bx < 960 && by >= 0 && by < 540;
	}

	public boolean windowContains(double px, double py) {
		double bx = bx(px), by = by(py);
		// The window margin reaches 37.5 units above the area, and closeContains tests a strip
		// inside that top margin.
		return bx >= -7.5 && bx < 967.5 && by >= -37.5 && by < 547.5;
	}

	public boolean closeContains(double px, double py) {
		double bx = bx(px), by = by(py);
		return bx >= 936 && bx < 960 && by >= -32.5 && by < -11.25;
	}
}
