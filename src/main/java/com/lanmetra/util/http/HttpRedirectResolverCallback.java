/*
 * Callback that receives the address a redirect lookup settled on.
 */
package com.lanmetra.util.http;

import android.net.Uri;

public interface HttpRedirectResolverCallback {
	void UriResolved(Uri uri);
}
