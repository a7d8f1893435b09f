/*
 * Holds one Facebook object built with the app id, and a list of OAuth listeners. The login dialog
 * listener reports each outcome here, and this class relays it to every registered listener in the
 * order they were added.
 */
package com.lanmetra.facebook;

import com.facebook.android.Facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one Facebook object, and the listeners it tells how each login ended.
 */
public class FacebookSession implements FacebookOAuthListener {
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static FacebookSession instance = null;
	public static FacebookSession getInstance() {
		if (instance == null) instance = new FacebookSession();
		return instance;
	}

	private Facebook facebook = new Facebook(APP_ID);
	private List<FacebookOAuthListener> listeners = new ArrayList<FacebookOAuthListener>();

	public Facebook getFacebook() {
		return facebook;
	}

	public void addOAuthListener(FacebookOAuthListener listener) {
		// Listeners are never removed, and adding the same one twice makes it called twice for
		// each outcome.
		listeners.add(listener);
	}

	public void onOAuthSucceed() {
		for (FacebookOAuthListener listener : listeners) {
			listener.onOAuthSucceed();
		}
	}

	public void onOAuthFail(String errorMessage) {
		for (FacebookOAuthListener listener : listeners) {
			listener.onOAuthFail(errorMessage);
		}
	}
}
