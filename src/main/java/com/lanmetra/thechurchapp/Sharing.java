package com.lanmetra.thechurchapp;

import org.json.JSONObject;

/**
 * What a detail offers to share: each field comes from the same name in the feed's "sharing"
 * object, and a missing one is null.
 */
public class Sharing {
	public String buyUrl, emailBody, emailSubject, facebookPost, twitterPost, twitterUrl;

	/**
	 * A null object gives a Sharing with every field null.
	 */
	public static Sharing parse(JSONObject json) {
		Sharing sharing = new Sharing();
		if (json != null) {
			sharing.buyUrl = json.optString("buyUrl", null);
			sharing.emailBody = json.optString("emailBody", null);
			sharing.emailSubject = json.optString("emailSubject", null);
			sharing.facebookPost = json.optString("facebookPost", null);
			sharing.twitterPost = json.optString("twitterPost", null);
			sharing.twitterUrl = json.optString("twitterUrl", null);
		}
		return sharing;
	}
}
