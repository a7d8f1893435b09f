/*
 * Robolectric tests of the detail and event screens opened on served JSON feeds. They check the
 * screens' fields, which share buttons show, what each button starts, and the Facebook path that
 * authorises first and then posts.
 */
package com.lanmetra.thechurchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmetra.facebook.FacebookPostActivity;
import com.lanmetra.facebook.FacebookSession;
import com.lanmetra.thechurchapp.connectionchurch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	static Activity openDetail(String handler, String feed) throws Exception {
		Activity detail = TestSupport.open(handler, TestSupport.FEEDS + feed);
		// The feed loads in the background; a title with text means the fields have been filled.
		TestSupport.waitFor("the detail feed", () -> text(detail, R.id.detail_title).length() > 0);
		return detail;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void detailShowsItsFieldsAndItsRowsAndShareButtonsOpenTheirScreens() throws Exception {
		Activity detail = openDetail("detail", "detail.json");
		assertTrue(detail instanceof DetailActivity);
		assertEquals("Pastor John", text(detail, R.id.detail_subtitle));
		assertEquals("June 2, 2024", text(detail, R.id.detail_date));
		assertEquals("Grace that keeps us: a message on Romans 8.", text(detail, R.id.detail_description));
		assertEquals(View.VISIBLE, visibility(detail, R.id.facebook));
		assertEquals(View.VISIBLE, visibility(detail, R.id.buy));

		((LinearLayout) detail.findViewById(R.id.detail_media)).getChildAt(0).performClick();
		Intent row = shadowOf(detail).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), row.getComponent().getClassName());
		assertEquals(TestSupport.FEEDS + "page.html", row.getDataString());

		detail.findViewById(R.id.email).performClick();
		// The email button starts a wrapping intent whose EXTRA_INTENT holds the ACTION_SEND
		// intent with the subject and text.
		Intent email = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("Sunday Sermon", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Listen to this week's sermon.", email.getStringExtra(Intent.EXTRA_TEXT));

		// The buy button also opens its link in the in-app browser.
		detail.findViewById(R.id.buy).performClick();
		Intent buy = shadowOf(detail).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals(TestSupport.FEEDS + "page.html", buy.getDataString());
	}

	@Test
	public void eventShowsItsLocationInTheEventStyleWithoutEmptyShareButtons() throws Exception {
		Activity event = openDetail("eventDetail", "event.json");
		assertTrue(event instanceof EventActivity);
		assertEquals("Riverside Park, Shelter 3", text(event, R.id.detail_location));
		// Share buttons that the event has nothing for are hidden rather than left empty.
		assertEquals(View.GONE, visibility(event, R.id.facebook));
		assertEquals(View.GONE, visibility(event, R.id.buy));
		assertEquals(View.VISIBLE, visibility(event, R.id.twitter));
		ImageButton twitter = (ImageButton) event.findViewById(R.id.twitter);
		// The Twitter button uses the event-specific drawable, checked through the resource the
		// drawable was created from.
		assertEquals(R.drawable.button_twitter_events, shadowOf(twitter.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void facebookAuthorisesThenThePostScreenPosts() throws Exception {
		Activity detail = openDetail("detail", "detail.json");
		detail.findViewById(R.id.facebook).performClick();
		// The session is valid right after the click, with no wait, before the post screen is
		// read.
		assertTrue(FacebookSession.getInstance().getFacebook().isSessionValid());

		Activity post = TestSupport.next(detail);
		assertTrue(post instanceof FacebookPostActivity);
		// The post text is prefilled from the detail's title.
		assertEquals("Listening to Sunday Sermon", text(post, R.id.post));
		post.findViewById(R.id.post_button).performClick();
		// Posting confirms with a toast and closes the post screen.
		assertEquals(post.getString(R.string.facebook_posted), ShadowToast.getTextOfLatestToast());
		assertTrue(post.isFinishing());
	}
}
