// Stand-in for the Facebook Android SDK's DialogError (tests and runs only): a login dialog that
// could not load.
package com.facebook.android;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
