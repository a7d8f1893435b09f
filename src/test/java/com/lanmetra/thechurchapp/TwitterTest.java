/*
 * Drives the tweet flow from a detail screen. The twitter button starts TwitterLoginActivity; a
 * correct login starts the tweet screen with a shortened link and a character count; tweeting
 * sends a status update the server records. A later login screen skips straight to the tweet
 * screen, and logging out leaves a fresh TweetTweet with no token. The second test covers a
 * refused login, the count's colour past the limit, and a refused status.
 */
package com.lanmetra.thechurchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetra.stubs.StubServer;
import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.TweetTweet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Fills both fields and taps login. The answer comes back later, so callers wait for the
	 * screen or dialog that follows.
	 */
	private static Activity logIn(String username, String password) {
		Activity login = TestSupport.launch(TwitterLoginActivity.class, new Intent().putExtra("status", "Hello"));
		type(login, R.id.username, username);
		type(login, R.id.password, password);
		login.findViewById(R.id.login_button).performClick();
		return login;
	}

	@Test
	public void detailTwitterButtonLogsInTweetsWithTheShortUrlAndLogOutForgetsTheUser() throws Exception {
		Activity detail = DetailTest.openDetail("detail", "detail.json");
		detail.findViewById(R.id.twitter).performClick();
		Activity login = TestSupport.next(detail);
		type(login, R.id.username, "anna");
		type(login, R.id.password, "grace123");
		login.findViewById(R.id.login_button).performClick();

		Activity tweet = TestSupport.next(login);
		// The login screen finishes once it has started the tweet screen.
		assertTrue(login.isFinishing());
		assertEquals("Hello, anna", DetailTest.text(tweet, R.id.hello));
		// The short URL is fetched in the background, so the status text changes after the screen
		// has opened.
		TestSupport.waitFor("the short URL", () -> DetailTest.text(tweet, R.id.text).contains("http://bit.ly/"));
		String status = DetailTest.text(tweet, R.id.text);
		assertTrue(status, status.matches("Listening to Sunday Sermon http://bit\\.ly/\\d+"));
		// The count is 140 minus the status length; a 40-character status, for example, shows 100.
		assertEquals(String.valueOf(140 - status.length()), DetailTest.text(tweet, R.id.count));

		tweet.findViewById(R.id.tweet_button).performClick();
		TestSupport.waitFor("the tweet", tweet::isFinishing);
		assertEquals(tweet.getString(R.string.twitter_status_updated), ShadowToast.getTextOfLatestToast());
		// The request log must hold the status update endpoint, proving the tweet was sent to the
		// server.
		assertTrue(String.join(" ", StubServer.requests).contains("api.twitter.com/1/statuses/update.json"));

		// The kept token skips the login; logging out forgets it.
		Activity again = TestSupport.launch(TwitterLoginActivity.class, new Intent());
		// With a token kept from the earlier login, this login screen starts the tweet screen
		// without any typing.
		Activity tweetAgain = TestSupport.next(again);
		tweetAgain.findViewById(R.id.logout).performClick();
		assertTrue(tweetAgain.isFinishing());
		// A new TweetTweet finds no token, so logging out cleared what a fresh instance sees, not
		// just the screen's own state.
		assertFalse(new TweetTweet(null).hasToken());
	}

	@Test
	public void aWrongPasswordAlertsAndARefusedTweetAlerts() {
		Activity login = logIn("anna", "wrong");
		TestSupport.waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(login.getString(R.string.login_failed), shadowTitle());
		// A refused login empties the password field and keeps the login screen open.
		assertEquals("", DetailTest.text(login, R.id.password));
		assertFalse(login.isFinishing());
		assertFalse(new TweetTweet(null).hasToken());

		// Past 140 characters the count turns red, and Twitter refuses the status.
		Activity tweet = TestSupport.next(logIn("ben", "faith456"));
		TextView count = (TextView) tweet.findViewById(R.id.count);
		// 140 characters leaves a count of 0 in white; 141 gives -1 in error red.
		type(tweet, R.id.text, "x".repeat(140));
		assertEquals("0", count.getText().toString());
		assertEquals(tweet.getColor(R.color.white), count.getCurrentTextColor());
		type(tweet, R.id.text, "x".repeat(141));
		assertEquals("-1", count.getText().toString());
		assertEquals(tweet.getColor(R.color.error_red), count.getCurrentTextColor());
		// Resetting drops the earlier login alert, so the wait below ends only on a new dialog.
		ShadowAlertDialog.reset();
		tweet.findViewById(R.id.tweet_button).performClick();
		TestSupport.waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(tweet.getString(R.string.twitter_failed), shadowTitle());
		assertFalse(tweet.isFinishing());
	}

	private static String shadowTitle() {
		// The title is a CharSequence, turned into a String so it can be compared with the
		// resource strings.
		return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}
}
