/*
 * Reads raw strings from feeds as typed values. Strings are trimmed, and a blank value counts as
 * missing. Optional readers log a warning and return null or 0 on bad input, while requiredString
 * throws IllegalArgumentException naming the tag.
 */
package com.lanmetra.util;

import android.graphics.Color;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Field readers for the parsers: optional values log and fall back, a required value throws.
 */
public class ParseUtil {
	public static boolean hasValue(String value) {
		return LangUtil.isNotBlank(value);
	}

	public static String requiredString(String tag, String value) {
		if (!hasValue(value)) {
			throw new IllegalArgumentException(tag + ": a required value is missing");
		}
		// Trimmed, so " x " is returned as "x".
		return value.trim();
	}

	public static String optionalString(String tag, String value) {
		return hasValue(value) ? value.trim() : null;
	}

	/**
	 * A null value raises NullPointerException, which the RuntimeException catch turns into 0. For
	 * example, "12.5 " gives 12.5, while "abc" or an empty string logs a warning and gives 0.
	 */
	public static double optionalNumber(String tag, String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (RuntimeException e) {
			Log.w(tag, "Not a number: " + value);
			return 0;
		}
	}

	/**
	 * A blank value returns null without a warning; only a non-blank malformed value is logged.
	 */
	public static URL optionalUrl(String tag, String value) {
		try {
			return hasValue(value) ? new URL(value.trim()) : null;
		} catch (MalformedURLException e) {
			Log.w(tag, "Not a URL: " + value);
			return null;
		}
	}

	/**
	 * 0 when the value is not a colour.
	 */
	public static int optionalHexColor(String tag, String value) {
		// Color.parseColor takes forms such as "#RRGGBB" and throws on others. Because 0 is also
		// fully transparent black, "#00000000" cannot be told apart from a bad value.
		try {
			return Color.parseColor(value.trim());
		} catch (RuntimeException e) {
			Log.w(tag, "Not a colour: " + value);
			return 0;
		}
	}
}
