/*
 * String emptiness tests: "  " is not empty but is blank, and null is both.
 */
package com.lanmetra.util;

public class LangUtil {
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static boolean isNotBlank(String value) {
		return !isBlank(value);
	}
}
