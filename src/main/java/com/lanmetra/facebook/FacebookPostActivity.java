/*
 * Shows the text passed as the "post" extra and, when the button is tapped, sends it as the
 * message of a POST to the signed-in user's feed through the shared Facebook object. A reply that
 * parses and names an id shows a success toast and closes the screen. Any thrown exception,
 * including a JSON reply without "id", is logged and shows a failure toast, and the screen stays
 * open for another try.
 */
package com.lanmetra.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.AppUtil;

import org.json.JSONObject;

/**
 * Shows the "post" extra and posts it to the user's Facebook feed.
 */
public class FacebookPostActivity extends Activity {
	private static final String TAG = "FacebookPostActivity";
	private static final String FEED = "me/feed";
	private static final int LAYOUT = R.layout.facebook_post;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LAYOUT);

		final String post = getIntent().getStringExtra("post");
		((TextView) findViewById(R.id.post)).setText(post);
		findViewById(R.id.post_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				post(post);
			}
		});
	}

	/**
	 * The answer names the new post's id; an error answer has none.
	 */
	private void post(String post) {
		Bundle parameters = new Bundle();
		parameters.putString("message", post);
		try {
			String response = FacebookSession.getInstance().getFacebook().request(FEED, parameters, "POST");
			new JSONObject(response).getString("id");
			AppUtil.showToast(this, getString(R.string.facebook_posted));
			finish();
		} catch (Exception e) {
			Log.e(TAG, "Facebook post failed", e);
			AppUtil.showToast(this, getString(R.string.facebook_failed));
		}
	}
}
