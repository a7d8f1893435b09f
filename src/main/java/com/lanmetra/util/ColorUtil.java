/*
 * Builds a colour from double components, truncating each (12.9 gives 12).
 */
package com.lanmetra.util;

import android.graphics.Color;

public class ColorUtil {
	/**
	 * Components from 0 to 255.
	 */
	public static int rgb(double red, double green, double blue) {
		return Color.rgb((int) red, (int) green, (int) blue);
	}
}
