/*
 * Collects a username and password, posts them as form fields to the URL in the intent's data,
 * following redirects, and opens the screen the server names. StatefulActivity's showLoading and
 * showContent switch between the busy state and the form: it is loading while the request runs,
 * and the form is back after any failure. A network exception and an answer that is not the
 * expected JSON both end in loginFailed, which restores the form and shows an alert. On success it
 * opens the handler and finishes this screen, so Back skips the login.
 */
package com.lanmetra.thechurchapp;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.http.AsyncHttpDownloader;
import com.lanmetra.util.http.AsyncHttpDownloaderCallback;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A username and password form. The login is posted to the feed URL, which answers
 * {"handler","url","title"} for the screen to open, or nothing when it refuses the login.
 */
public class AuthenticationActivity extends StatefulActivity
{
    static final private String TAG = "AuthenticationActivity";
    static final private int LAYOUT = R.layout.authentication;
    static final private int USERNAME = R.id.username;
    static final private int PASSWORD = R.id.password;
    static final private int LOGIN_BUTTON = R.id.login_button;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LAYOUT);
		// The title comes from the intent's title extras.
		setTitle(null);
		showContent();

		Button loginButton = (Button) findViewById(LOGIN_BUTTON);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptLogin();
			}
		});
	}

	private void attemptLogin() {
		showLoading();

		AsyncHttpDownloader downloader = new AsyncHttpDownloader(new AsyncHttpDownloaderCallback() {

			@Override
			public void Handle(byte[] data) {
				// The body is decoded with the platform's default charset.
				loginAnswered(new String(data));
			}

			@Override
			public void HandleException(Exception ex) {
				Log.e(TAG, ex.toString());
				loginFailed();
			}
		});

		downloader.setIsPost(true);
		downloader.AddPostParameter(new BasicNameValuePair("username", getTextFromEditText(USERNAME)));
		downloader.AddPostParameter(new BasicNameValuePair("password", getTextFromEditText(PASSWORD)));
		// The intent must carry data; a null getData() would throw here before any request is
		// made.
		downloader.executeWithRedirectResolution(this, getIntent().getData().toString());
	}

	/**
	 * A refused login answers an empty body, which fails to parse.
	 */
	private void loginAnswered(String answer) {
		try {
			JSONObject json = new JSONObject(answer);
			// Both "handler" and "url" are required, and a missing one throws and counts as a
			// failed login, while a missing "title" gives an empty string.
			NavigationHandler handler = new NavigationHandler(json.getString("handler"), json.getString("url"));
			NavigationHandler.loadHandler(TAG, handler, json.optString("title"), this);
			finish();
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			loginFailed();
		}
	}

	private void loginFailed() {
		showContent();
		AppUtil.showAlert(this, getString(R.string.login_failed), getString(R.string.login_failed_instructions));
	}

	private String getTextFromEditText(int id) {
		EditText editText = (EditText) findViewById(id);
		return editText.getText().toString().trim();
	}
}
