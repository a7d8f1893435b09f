/*
 * Tests the table screens opened from handler strings: plain, header, grouped and featured
 * variants. It checks how list positions map to rows once headers and section titles take
 * positions, and it checks the error state. openTable waits until the view state leaves loading,
 * so each test sees either content or error. tap and assertOpens read the intent a row click
 * records instead of starting it. The image test drives ImageLoader directly to check that a view
 * keeps the latest image asked for it.
 */
package com.lanmetra.thechurchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanmetra.stubs.StubServer;
import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.ImageLoader;
import com.lanmetra.widgets.SlideShowImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TableTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	static TableActivity openTable(String handler, String feed) throws HandlerException {
		TableActivity table = (TableActivity) TestSupport.open(handler, TestSupport.FEEDS + feed);
		// The wait ends on any state other than loading, so callers must check for content or
		// error themselves, as the failing-feed test does.
		TestSupport.waitFor("the table " + feed, () -> table.getViewState() != HandlerCommon.VIEW_STATE_LOADING);
		return table;
	}

	/**
	 * Taps list position, returning the screen this starts.
	 */
	static Intent tap(TableActivity table, int position) {
		ListView list = table.getListView();
		list.performItemClick(null, position, position);
		// The oldest recorded intent is removed and returned; the result is null if the tap
		// started nothing.
		return shadowOf(table).getNextStartedActivity();
	}

	static void assertOpens(Class<?> screen, String feed, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The intent's data must be the full feed URL, FEEDS followed by the file name.
		assertEquals(TestSupport.FEEDS + feed, intent.getData().toString());
	}

	@Test
	public void plainTableShowsItsRowsAndTappedRowOpensItsHandler() throws Exception {
		TableActivity table = openTable("plain", "plain.json");
		assertEquals(HandlerCommon.VIEW_STATE_CONTENT, table.getViewState());
		assertEquals("Plain Table", ((TitleBar) table.findViewById(R.id.title_bar)).getTitle());
		assertEquals(3, table.getListAdapter().getCount());

		Intent opened = tap(table, 0);
		assertOpens(GroupedTableActivity.class, "grouped.json", opened);
		// altTitle carries the tapped row's title to the screen it opens.
		assertEquals("Grouped Table", opened.getStringExtra("altTitle"));
	}

	@Test
	public void headerTablesMapListPositionsPastTheHeader() throws Exception {
		TableActivity table = openTable("header plain", "header_plain.json");
		ListView list = table.getListView();
		// Four positions: a header at 0, then three rows. Tapping 1 opens the first row and
		// tapping 3 opens the third.
		assertEquals(4, list.getCount());
		assertFalse(list.getAdapter().isEnabled(0));
		assertOpens(TableActivity.class, "plain.json", tap(table, 1));
		assertOpens(DetailActivity.class, "detail.json", tap(table, 3));

		// The start screen: a slide show of both featured images heads the sections.
		table = openTable("featured grouped", "home.json");
		// getView(0, ...) builds the header view with no parent. Its slide show loads the featured
		// images in the background.
		SlideShowImageView slideShow = (SlideShowImageView) table.getListView().getAdapter().getView(0, null, null).findViewById(R.id.table_slideshow);
		TestSupport.waitFor("the featured images", () -> slideShow.getBitmapCollection().size() == 2);
		// the slide show moves on every ten seconds, and stops once its screen is gone
		ImageSwitcher switcher = (ImageSwitcher) slideShow.getChildAt(0);
		int shown = switcher.getDisplayedChild();
		// Idling 11 seconds crosses one ten-second tick, so the shown child must change.
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		assertNotEquals(shown, switcher.getDisplayedChild());
		// Removing the decor view detaches the slide show. After that, 30 seconds, or three ticks,
		// must leave the shown child unchanged.
		table.getWindowManager().removeViewImmediate(table.getWindow().getDecorView());
		shown = switcher.getDisplayedChild();
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertEquals(shown, switcher.getDisplayedChild());
		// Position 1 is a disabled section title, and position 2 is the first row after it.
		assertFalse(table.getListView().getAdapter().isEnabled(1));
		assertOpens(TableActivity.class, "plain.json", tap(table, 2));
	}

	@Test
	public void aRowImageShowsTheLastImageItWasGiven() {
		String images = "http://api.lanmetra.com/images/";
		ImageLoader loader = new ImageLoader();
		ImageView cached = new ImageView(RuntimeEnvironment.getApplication());
		ImageView row = new ImageView(RuntimeEnvironment.getApplication());
		ImageView after = new ImageView(RuntimeEnvironment.getApplication());
		// Loads row.png once first, so it has already been fetched before the race below.
		loader.load(cached, images + "row.png", true);
		TestSupport.waitFor("the cached image", () -> cached.getDrawable() != null);
		// the row is given another image while its first is still on its way
		loader.load(row, images + "banner.png", true);
		loader.load(row, images + "row.png", true);
		// The after view asks for the same banner URL, so its drawable appearing shows the banner
		// download has finished. The row must still show row.png, whose bitmap is 32 pixels wide,
		// and not the banner that arrived later.
		loader.load(after, images + "banner.png", true);
		TestSupport.waitFor("the first image's download", () -> after.getDrawable() != null);
		assertEquals(32, ((BitmapDrawable) row.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void groupedSectionsMapPositionsToTheirRows() throws Exception {
		// This Week: Sunday Sermon, Church Picnic; Browse: Plain Table, Carousel.
		TableActivity table = openTable("grouped", "grouped.json");
		ListView list = table.getListView();
		// Six positions: a title, two rows, a title, two rows. So 0 and 3 are titles, 2 is Church
		// Picnic and 5 is Carousel.
		assertEquals(6, list.getCount());
		assertFalse(list.getAdapter().isEnabled(0));
		assertFalse(list.getAdapter().isEnabled(3));
		assertOpens(EventActivity.class, "event.json", tap(table, 2));
		assertOpens(CarouselTableActivity.class, "carousel.json", tap(table, 5));

		table = openTable("header grouped", "header_grouped.json");
		// Here position 4 is a disabled section title, and 5 is the row right after it.
		assertFalse(table.getListView().getAdapter().isEnabled(4));
		assertOpens(TableActivity.class, "plain.json", tap(table, 5));
	}

	@Test
	public void feedThatFailsShowsTheErrorState() throws Exception {
		// A missing feed answers 404 with no body, which is not a table.
		assertEquals(HandlerCommon.VIEW_STATE_ERROR, openTable("plain", "missing.json").getViewState());

		// setFailing makes the server fail its requests. The finally block turns it off so later
		// tests are unaffected.
		StubServer.setFailing(true);
		try {
			assertEquals(HandlerCommon.VIEW_STATE_ERROR, openTable("grouped", "grouped.json").getViewState());
		} finally {
			StubServer.setFailing(false);
		}
	}
}
