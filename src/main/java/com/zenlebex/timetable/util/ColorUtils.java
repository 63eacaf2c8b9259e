/*
 * Holds the palettes for subject colors and derives darker or opaque variants from them.
 */
package com.zenlebex.timetable.util;

import android.graphics.Color;

public class ColorUtils {
	public static final int[] RAW_COLORS = {
		0xffff828a,
		0xffffa600,
		0xff57caff,
		0xffaed46c,
		0xffbb91f3,
		0xff939bfe,
		0xffef68a3,
		0xff6db5ce,
		0xff43dfd4,
		0xfffe7e59,
		0xff12b5b0,
		0xffd8af7b
	};

	/**
	 * These entries have a zero alpha byte, so they must go through int2color before drawing or
	 * they are fully transparent.
	 */
	public static final int[] RAW_COLORS_2 = {
		0x0060bca5,
		0x00eb9262,
		0x005ecdd1,
		0x007acc8d,
		0x00d1a48f,
		0x002dd8aa,
		0x00ff828a,
		0x0093d1de,
		0x00ffa600,
		0x0057caff,
		0x00aed463,
		0x00bb91f3,
		0x00d6a8cc,
		0x00a37bad,
		0x004ca4dd,
		0x007eb84a,
		0x00f185a7,
		0x006db5ce,
		0x00f1c746,
		0x00fe7e50,
	};

	public static final int[] RAW_COLORS_YUNS = {
		0x0012b6b0,
		0x003bb4c2,
		0x0057ccff,
		0x0078d7e8,
		0x00b5dec7,
		0x00b7dd7b,
		0x00f7c501,
		0x00ed9c44,
		0x00e77943,
		0x00e77977,
		0x00e2566a,
		0x00ba91b9,
	};

	public static int getDeepColor(int color) {
		return getDeepColor(color, 0.7f);
	}

	/**
	 * Scales each channel and truncates it, and Color.rgb forces full alpha. Red 255 at 0.7 gives
	 * 178. Green 0x82 (130) gives 91.
	 */
	public static int getDeepColor(int color, float rate) {
		return Color.rgb((int) (Color.red(color) * rate),
				(int) (Color.green(color) * rate),
				(int) (Color.blue(color) * rate));
	}

	public static int int2color(int i) {
		// Sets the alpha byte to 0xFF, so 0x0012b6b0 becomes 0xff12b6b0.
		return 0xFF000000 | i;
	}

	public static int newColor() {
		return int2color(Rand.choice(RAW_COLORS));
	}

	/**
	 * Falls back to defColor on any parse error, including null or unknown names.
	 */
	public static int parseColor(String text, int defColor) {
		int color = defColor;
		try {
			color = Color.parseColor(text);
		} catch (Exception ignored) {
		}
		return color;
	}
}
