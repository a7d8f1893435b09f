/*
 * Writes debug logs only when the build's DEBUG flag is set.
 */
package com.lanmetra.util;

import android.util.Log;

import com.lanmetra.thechurchapp.connectionchurch.BuildConfig;

public class LogUtil {
	public static void d(String tag, String message) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, message);
		}
	}
}
