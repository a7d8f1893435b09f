/*
 * Exercises the feed screens and RssParser under Robolectric with StubServer running. The first
 * test opens an RSS and an Atom feed through their handler strings, checks each list's rows and
 * text colour, then taps each row and checks the BrowserActivity intent it records. The second
 * test gives RssParser strings directly. The list helper waits for the adapter before anything
 * reads it, because the feed loads in the background. assertBrowser relies on Robolectric
 * recording started activities instead of running them.
 */
package com.lanmetra.thechurchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RssTest {
	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void rssAndAtomFeedsListTheirItemsAndAnItemOpensItsContent() throws Exception {
		// Because list returns only once getListAdapter is non-null, this count sees the parsed
		// feed rather than an empty screen.
		ListActivity rss = list("rss", "blog.rss");
		assertEquals(2, rss.getListAdapter().getCount());
		Map<?, ?> row = (Map<?, ?>) rss.getListAdapter().getItem(0);
		assertEquals("Easter Week", row.get("title"));
		assertEquals("Sun, 13 Apr 2014 09:00:00 GMT", row.get("date"));
		// the rows draw dark text on the app's light background
		TextView title = (TextView) rss.getListAdapter().getView(0, null, rss.getListView()).findViewById(android.R.id.text1);
		// Color.luminance runs from 0 to 1, so a value under 0.5 means the text colour is dark.
		assertTrue(Color.luminance(title.getCurrentTextColor()) < 0.5f);
		// content:encoded first, else the description; an item takes nothing from the one before
		assertBrowser(rss, 0, "http://api.lanmetra.com/blog/easter", "<p>Services <b>every night</b> this week.</p>");
		assertBrowser(rss, 1, "http://api.lanmetra.com/blog/welcome", "New here? Come and meet us.");

		// the link is the rel="alternate" one (a link without rel is alternate), the content the entry's content
		ListActivity atom = list("atom", "news.atom");
		assertEquals(2, atom.getListAdapter().getCount());
		assertBrowser(atom, 0, "http://api.lanmetra.com/news/camp", "Camp sign-up closes on Friday.");
		// getStringExtra gives null when the intent carries no "content" extra, so this entry must
		// start the browser without one.
		assertBrowser(atom, 1, "http://api.lanmetra.com/news/picnic", null);
	}

	@Test
	public void parserRoutesByRootTagAndKeepsItemsBeforeABreak() {
		RssParser parser = new RssParser();
		String atom = "<feed xmlns=\"http://www.w3.org/2005/Atom\"><entry><title>A</title></entry></feed>";
		assertEquals(1, parser.parse(atom).size());
		// "<rss" anywhere sends the document down the RSS path
		assertEquals(0, parser.parse(atom + "<!-- <rss -->").size());
		assertEquals(0, parser.parse("<html><body>no feed</body></html>").size());

		// The third item is cut off mid-tag, so the document is malformed. The parser still
		// returns the two items completed before the break rather than an empty list.
		List<FeedItem> items = parser.parse("<rss><channel><item><title>One</title></item><item><title>Two</title></item><item><title>Thr");
		assertEquals(2, items.size());
		assertEquals("One", items.get(0).getTitle());
		assertEquals("Two", items.get(1).getTitle());
	}

	private ListActivity list(String handler, String feed) throws Exception {
		ListActivity screen = (ListActivity) TestSupport.open(handler, TestSupport.FEEDS + feed);
		TestSupport.waitFor("the " + feed + " list", () -> screen.getListAdapter() != null);
		return screen;
	}

	private void assertBrowser(ListActivity screen, int position, String link, String content) {
		// With a null view, position serves as both the position and the id of the click.
		screen.getListView().performItemClick(null, position, position);
		// getNextStartedActivity removes the intent it returns, so each tap is checked against its
		// own intent.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(link, intent.getDataString());
		assertEquals(content, intent.getStringExtra("content"));
	}
}
