package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanmetra.util.ImageLoader;

/**
 * The application object: a static context and shared preferences for the helpers, the launch
 * counter, the shared image loader and the pause/resume bookkeeping.
 */
public class TheChurchApp extends Application {
	private static final String PREFERENCES = "TheChurchApp";
	private static final String LAUNCHES_KEY = "application_launches";
	private static final String[] OLD_ANALYTICS_KEYS = { "analytics_events", "analytics_session", "analytics_last_upload" };

	private static TheChurchApp instance;
	private static Activity currentActivity;

	private ImageLoader imageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		imageLoader = new ImageLoader();
	}

	public static Context getContext() {
		return instance;
	}

	public static SharedPreferences getSharedPreferences() {
		return instance.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static int getApplicationLaunches() {
		return getSharedPreferences().getInt(LAUNCHES_KEY, 0);
	}

	public static void incrementApplicationLaunches() {
		getSharedPreferences().edit().putInt(LAUNCHES_KEY, getApplicationLaunches() + 1).commit();
	}

	public static void removeOldAnalyticsFromSharedPreferences() {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		for (String key : OLD_ANALYTICS_KEYS) {
			editor.remove(key);
		}
		editor.commit();
	}

	public static void registerPause() {
		currentActivity = null;
	}

	public static void registerResume(Activity activity) {
		currentActivity = activity;
	}

	/**
	 * A finishing screen with no other screen resumed means the app is closing: queued image
	 * downloads are dropped.
	 */
	public static void applicationMightClose() {
		if (currentActivity == null) {
			instance.imageLoader.cancel();
		}
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
}
