package com.lanmetra.thechurchapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lanmetra.stubs.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Runs the app against the stand-in server: starts screens as Android would and waits for the
 * app's background downloads to land on the main looper.
 */
public final class TestSupport {
	public static final String FEEDS = "http://api.lanmetra.com/feeds/";

	private TestSupport() {
	}

	public static void startServer() {
		try {
			StubServer.start();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs the main looper until the condition holds, failing after ten seconds.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The screen a handler string and feed URL open, as NavigationHandler.loadHandler starts it.
	 */
	public static Activity open(String handler, String url) throws HandlerException {
		Intent intent = new NavigationHandler(handler, url).getIntent(RuntimeEnvironment.getApplication());
		return launchIntent(intent);
	}

	@SuppressWarnings("unchecked")
	public static Activity launchIntent(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return launch(type, intent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Waits for the activity to start another and launches that one.
	 */
	public static Activity next(Activity from) {
		final Intent[] started = new Intent[1];
		waitFor("a screen started from " + from.getClass().getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return launchIntent(started[0]);
	}
}
