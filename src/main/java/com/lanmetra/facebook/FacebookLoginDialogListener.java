/*
 * Turns each way a Facebook login dialog can end into one call on the shared FacebookSession,
 * which passes it on to its OAuth listeners. A success passes no values, and every failure,
 * including cancel, becomes a message.
 */
package com.lanmetra.facebook;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Passes the end of a Facebook login dialog to the session's OAuth listeners.
 */
public class FacebookLoginDialogListener implements Facebook.DialogListener {
	public void onComplete(Bundle values) {
		FacebookSession.getInstance().onOAuthSucceed();
	}

	public void onFacebookError(FacebookError e) {
		FacebookSession.getInstance().onOAuthFail(e.getMessage());
	}

	public void onError(DialogError e) {
		FacebookSession.getInstance().onOAuthFail(e.getMessage());
	}

	public void onCancel() {
		FacebookSession.getInstance().onOAuthFail("Login canceled");
	}
}
