/*
 * Sends the user name and password to the Twitter API in exchange for a token, then posts status
 * updates with that token. Each request is a POST through AsyncHttpDownloader, and the answer goes
 * to the delegate under the task's name. A login is accepted only when a token comes back, and it
 * is then stored with the screen name in the app's shared preferences. A status is accepted only
 * when the answer is JSON with an id. updateStatus relies on a token stored by an earlier
 * authenticate.
 */
package com.lanmetra.util;

import android.content.SharedPreferences;
import android.net.Uri;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.http.AsyncHttpDownloader;
import com.lanmetra.util.http.AsyncHttpDownloaderCallback;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Twitter over the app's own downloader: a user name and password are exchanged for a token (xAuth),
 * and the token posts status updates. The token and screen name are kept in the app's shared
 * preferences. Results go to the delegate as "authentication_task" and "new_status_task".
 */
public class TweetTweet {
	private static final String AUTHENTICATION_TASK = "authentication_task";
	private static final String NEW_STATUS_TASK = "new_status_task";
	private static final String TOKEN_KEY = "twitter_token";
	private static final String USERNAME_KEY = "twitter_username";

	/**
	 * The name and password live only in these fields; only the token and screen name reach
	 * preferences.
	 */
	private AsyncDelegate delegate;
	private String username;
	private String password;

	public TweetTweet(AsyncDelegate delegate) {
		this.delegate = delegate;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * setUsername and setPassword must run first, or null values are posted.
	 */
	public void authenticate() {
		AsyncHttpDownloader request = getRequest(AUTHENTICATION_TASK);
		request.AddPostParameter(new BasicNameValuePair("x_auth_username", username));
		request.AddPostParameter(new BasicNameValuePair("x_auth_password", password));
		request.execute(getUrl("/oauth/access_token"));
	}

	/**
	 * Looks at stored preferences, so a token saved in an earlier session still counts.
	 */
	public boolean hasToken() {
		return getPreferences().contains(TOKEN_KEY);
	}

	public String getUsername() {
		return getPreferences().getString(USERNAME_KEY, null);
	}

	/**
	 * When no token is stored, the token parameter is null.
	 */
	public void updateStatus(String status) {
		AsyncHttpDownloader request = getRequest(NEW_STATUS_TASK);
		request.AddPostParameter(new BasicNameValuePair("status", status));
		request.AddPostParameter(new BasicNameValuePair("oauth_token", getPreferences().getString(TOKEN_KEY, null)));
		request.execute(getUrl("/1/statuses/update.json"));
	}

	/**
	 * Static because it only clears the stored keys and needs no delegate.
	 */
	public static void removeUser() {
		getPreferences().edit().remove(TOKEN_KEY).remove(USERNAME_KEY).commit();
	}

	/**
	 * A refused login answers no token, a refused status no id: both report the task as failed.
	 */
	private void handle(String task, String response) {
		// The task name picks the check. A login that passes has already stored its token by the
		// time the delegate hears of it.
		boolean accepted = task.equals(AUTHENTICATION_TASK) ? keepToken(response) : isStatus(response);
		if (accepted) {
			delegate.onTaskCompleted(task, response);
		} else {
			delegate.onTaskFailed(task);
		}
	}

	/**
	 * The login answer is form-encoded: oauth_token=...&screen_name=...
	 */
	private boolean keepToken(String response) {
		// The "?" makes the body parse as a query string. For example,
		// "oauth_token=abc&screen_name=x" gives the token "abc" and the name "x".
		Uri answer = Uri.parse("?" + response);
		String token = answer.getQueryParameter("oauth_token");
		if (token != null) {
			getPreferences().edit().putString(TOKEN_KEY, token).putString(USERNAME_KEY, answer.getQueryParameter("screen_name")).commit();
		}
		// No oauth_token in the answer means a failed login, and nothing is stored.
		return token != null;
	}

	/**
	 * An answer that is not JSON, or has no id, counts as a refused status.
	 */
	private boolean isStatus(String response) {
		try {
			return new JSONObject(response).has("id");
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * The task name is captured by the callback, so each answer is routed to the check for the
	 * request that sent it.
	 */
	private AsyncHttpDownloader getRequest(final String task) {
		AsyncHttpDownloader request = new AsyncHttpDownloader(new AsyncHttpDownloaderCallback() {
			@Override
			public void Handle(byte[] data) {
				// The bytes are turned into text with the platform's default charset.
				handle(task, new String(data));
			}

			@Override
			public void HandleException(Exception exception) {
				delegate.onTaskFailed(task);
			}
		});
		request.setIsPost(true);
		return request;
	}

	/**
	 * The API base comes from a string resource, with the endpoint path appended.
	 */
	private String getUrl(String path) {
		return TheChurchApp.getContext().getString(R.string.twitter_api_url) + path;
	}

	private static SharedPreferences getPreferences() {
		return TheChurchApp.getSharedPreferences();
	}
}
