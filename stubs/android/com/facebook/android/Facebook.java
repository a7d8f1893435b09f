// Stand-in for the Facebook Android SDK's Facebook class, compiled with the app for tests and
// runs only: a sign-in service kept in this process. Authorising gives a local session; a post
// with that session is kept and answered with its id, one without it with a Graph-style error.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Facebook {
	private final String appId;
	private String accessToken = null;
	private final List<Bundle> posts = new ArrayList<Bundle>();

	public Facebook(String appId) {
		this.appId = appId;
	}

	/**
	 * Signs in at once: the session's token is handed to the listener as the login dialog would.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		accessToken = appId + "-" + System.currentTimeMillis();
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	/**
	 * Keeps the parameters as one post and answers its id.
	 */
	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		if (!isSessionValid()) {
			return "{\"error\":{\"type\":\"OAuthException\",\"message\":\"An active access token must be used.\"}}";
		}
		posts.add(parameters);
		return String.format("{\"id\":\"%d\"}", posts.size());
	}

	public interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
