package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as Android would: the stand-in server, then SplashActivity, following the screens
 * it starts until MainActivity shows its tabs. Prints the tabs and the first tab's texts and
 * writes a picture of that screen to target/start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void run() throws IOException {
		TestSupport.startServer();
		Activity activity = TestSupport.launch(SplashActivity.class, new Intent());
		while (!(activity instanceof MainActivity)) {
			System.out.println("Started " + activity.getClass().getSimpleName());
			activity = TestSupport.next(activity);
		}
		final MainActivity main = (MainActivity) activity;
		TestSupport.waitFor("the tabs", () -> !StartTest.tabNames(main).isEmpty());
		System.out.println("MainActivity shows the tabs: " + String.join(" | ", StartTest.tabNames(main)));

		// Robolectric's TabHost keeps each tab's screen as an intent: the first tab's screen is started from it
		Activity home = StartTest.openTab(main, main.navItems.get(0).getName());
		long end = System.currentTimeMillis() + 3000;
		TestSupport.waitFor("the first tab's content", () -> System.currentTimeMillis() > end);
		View screen = home.getWindow().getDecorView();
		System.out.println("Its first tab, " + home.getClass().getSimpleName() + ", shows:");
		printTexts(screen);
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote target/start.png");
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
