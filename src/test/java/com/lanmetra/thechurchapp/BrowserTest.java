/*
 * Robolectric tests of the in-app browser and of the sPub database it can query. Links in served
 * pages are handed straight to the page's WebViewClient, and a query's answer is read back from
 * the javascript: URL the web view last loaded. Starting the splash screen unpacks the sPub
 * archive into the database file, and the stored archive hash decides whether a later start
 * unpacks it again. CompressionUtil is also run alone to show that it creates folders the archive
 * does not list.
 */
package com.lanmetra.thechurchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.CompressionUtil;
import com.lanmetra.util.SQLiteProxy;
import com.lanmetra.util.sPubHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void pageHandlerLinkOpensItsScreenAndAModifierHidesTheTitleBar() throws Exception {
		Activity page = TestSupport.open("internalBrowser", TestSupport.FEEDS + "page.html");
		assertEquals(View.VISIBLE, page.findViewById(R.id.title_bar).getVisibility());
		WebView web = (WebView) page.findViewById(R.id.browser_webview);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link("page.html", "lanmetra://")));
		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals(RssListActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(TestSupport.FEEDS + "blog.rss", started.getDataString());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link("page.html", "lanmetra://phone"));
		assertEquals("tel:5551234567", shadowOf(page).getNextStartedActivity().getDataString());
		// A vnd.youtube: link is also taken over and started as an intent that carries the link
		// unchanged.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "vnd.youtube:welcome"));
		assertEquals("vnd.youtube:welcome", shadowOf(page).getNextStartedActivity().getDataString());

		// A space-separated word after the handler name acts as a modifier.
		Activity bare = TestSupport.open("internalBrowser hideNavBar", TestSupport.FEEDS + "page.html");
		assertEquals(View.GONE, bare.findViewById(R.id.title_bar).getVisibility());

		// a bundled page named as the app's own resource loads from its assets
		Activity bundled = TestSupport.open("internalBrowser", "android.resource://com.lanmetra.thechurchapp.connectionchurch/offline/page.html");
		assertEquals("file:///android_asset/offline/page.html", shadowOf((WebView) bundled.findViewById(R.id.browser_webview)).getLastLoadedUrl());
	}

	@Test
	public void sPubQueryAnswersTheSuccessOrTheFailureFunction() throws Exception {
		// Starting the app first ensures the sPub database has been unpacked before the page
		// queries it.
		startApp();
		Activity page = TestSupport.open("sPub", TestSupport.FEEDS + "spub.html");
		WebView web = (WebView) page.findViewById(R.id.browser_webview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		String query = link("spub.html", "sPub://");

		// The query link names both a success and a failure function; the rows arrive as the
		// results array of the success call.
		client.shouldOverrideUrlLoading(web, query);
		JSONArray rows = answer(web, "showNotes").getJSONArray("results");
		assertEquals(2, rows.length());
		assertEquals("2014-04-06", rows.getJSONObject(0).getString("key"));
		assertEquals("Grace", rows.getJSONObject(0).getJSONObject("value").getString("title"));

		// Turning SELECT into SELEC makes the SQL invalid, so the failure function receives
		// SQLite's syntax error message.
		client.shouldOverrideUrlLoading(web, query.replace("SELECT", "SELEC"));
		assertTrue(answer(web, "showFailure").getString("message").contains("syntax error"));
		client.shouldOverrideUrlLoading(web, "sPub://sqliteQuery?query=SELECT%201&failure=showFailure");
		assertEquals("The success parameter must be defined", answer(web, "showFailure").getString("message"));

		// a failed query is heard on the main thread, where the page's web view lives
		final Boolean[] onMainThread = new Boolean[1];
		new SQLiteProxy(new SQLiteProxy.Listener() {
			public void onSuccess(List<HashMap<String, String>> results) {
			}

			public void onFailure(String errorMessage, int errorCode) {
				onMainThread[0] = Looper.myLooper() == Looper.getMainLooper();
			}
		}, sPubHelper.filePathForsPubDatabase()).execute("SELEC 1");
		// onFailure runs asynchronously, so wait until it has recorded which thread it ran on.
		TestSupport.waitFor("the failure", () -> onMainThread[0] != null);
		assertTrue(onMainThread[0]);
	}

	@Test
	public void changedArchiveIsUnpackedAgainAndAnUnchangedOneIsNot() throws Exception {
		File db = new File(sPubHelper.filePathForsPubDatabase());
		startApp();
		// A SQLite file begins with the header string SQLite format 3, so this proves the archive
		// was unpacked here.
		assertTrue(new String(Files.readAllBytes(db.toPath())).startsWith("SQLite format 3"));

		// Overwriting the file and starting again shows that an unchanged archive hash skips the
		// unpack.
		Files.write(db.toPath(), "kept".getBytes());
		startApp();
		assertEquals("kept", new String(Files.readAllBytes(db.toPath())));

		TheChurchApp.getSharedPreferences().edit().putString("sPubDatabaseHash", "an older archive").commit();
		startApp();
		assertTrue(new String(Files.readAllBytes(db.toPath())).startsWith("SQLite format 3"));

		// unpacking that fails, here into a folder in the database's place, is done again at the next start
		TheChurchApp.getSharedPreferences().edit().putString("sPubDatabaseHash", "an older archive").commit();
		Files.delete(db.toPath());
		// A folder with content where the database file belongs makes writing the database fail.
		new File(db, "in the way").mkdirs();
		startApp();
		// The failed unpack must not have stored the archive's hash, or the next start would keep
		// the partial file written below.
		new File(db, "in the way").delete();
		db.delete();
		Files.write(db.toPath(), "partly written".getBytes());
		startApp();
		assertTrue(new String(Files.readAllBytes(db.toPath())).startsWith("SQLite format 3"));
	}

	@Test
	public void archiveFilesInFoldersItDoesNotListAreUnpacked() throws Exception {
		// The archive's only entry sits two folders deep and has no folder entries of its own, so
		// the unpacker must create those folders itself.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry("notes/2014/sPub.db"));
		out.write("notes".getBytes());
		out.close();
		File folder = Files.createTempDirectory("spub").toFile();
		final boolean[] ended = new boolean[1];
		CompressionUtil unzip = new CompressionUtil(new CompressionUtil.ProgressListener() {
			public void onStart(String path) {
			}

			public void onChange(int progress, int max) {
			}

			// onEnd sets the flag that the wait below polls; onFailed turns any failure into an
			// assertion error.
			public void onEnd() {
				ended[0] = true;
			}

			public void onFailed(Exception e) {
				throw new AssertionError(e);
			}
		});
		unzip.setInputStream(new BufferedInputStream(new ByteArrayInputStream(zip.toByteArray())));
		unzip.setOutputPath(folder + "/");
		unzip.execute();
		TestSupport.waitFor("the unpacked file", () -> ended[0]);
		assertEquals("notes", new String(Files.readAllBytes(new File(folder, "notes/2014/sPub.db").toPath())));
	}

	/** Launches the splash screen and waits until it leaves for the next screen. */
	private void startApp() {
		// The splash screen counts as done once it starts another screen; the unpack checks rely
		// on that.
		Activity splash = TestSupport.launch(SplashActivity.class, new Intent());
		TestSupport.waitFor("the next screen", () -> shadowOf(splash).getNextStartedActivity() != null);
	}

	/** The first link of a stand-in page with the given scheme. */
	private String link(String page, String scheme) throws Exception {
		// The \A delimiter makes the whole stream a single token, so next() returns the full page.
		String html = new Scanner(new URL(TestSupport.FEEDS + page).openStream()).useDelimiter("\\A").next();
		return html.replaceAll("(?s).*?href=\"(" + scheme + "[^\"]+)\".*", "$1").replace("&amp;", "&");
	}

	/** The argument the page's JS function was called with. */
	private JSONObject answer(WebView web, String function) throws Exception {
		// The app answers the page by loading a javascript: URL that calls the function. The JSON
		// lies between the opening parenthesis and the last two characters, so a URL ending in
		// ');' yields just the object.
		String call = "javascript:" + function + "(";
		TestSupport.waitFor(function, () -> shadowOf(web).getLastLoadedUrl().startsWith(call));
		String url = shadowOf(web).getLastLoadedUrl();
		return new JSONObject(url.substring(call.length(), url.length() - 2));
	}
}
