package com.lanmetra.facebook;

/**
 * Told how a Facebook login ended.
 */
public interface FacebookOAuthListener {
	void onOAuthSucceed();

	void onOAuthFail(String errorMessage);
}
