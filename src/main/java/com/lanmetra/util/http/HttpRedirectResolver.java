/*
 * Finds the final address behind a URL by sending HEAD requests with automatic redirects turned
 * off and following each Location header until none comes back. It runs as an AsyncTask that
 * passes the result to an HttpRedirectResolverCallback, or synchronously through
 * executeSynchronously. A Handler posts a 30-second timeout that cancels the task if resolution
 * has not finished. A cancel, a failed request or a thrown error yields null. After the callback,
 * the instance drops its client, handler and user agent.
 */
package com.lanmetra.util.http;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.lanmetra.util.NetUtil;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.params.HttpClientParams;

public class HttpRedirectResolver extends AsyncTask<Uri, Integer, Uri> {

	private static final String TAG = "HttpRedirectResolver";

	public static final String LOCATION_HEADER = "location";
	public static final String USER_AGENT_HEADER = "User-Agent";

	public static final String RTSP_PROTOCOL = "rtsp";
	public static final int RTSP_PORT = 554;
	
	private static final int TIMEOUT_MILLIS = 30000;

	private String userAgent;
	private SimpleHttpClient client;
	private HttpRedirectResolverCallback handler;
	/**
	 * new Handler() binds to the Looper of the thread that constructs the resolver, so the timeout
	 * runs on that thread, and that thread needs a Looper.
	 */
	private Handler timeoutHandler = new Handler();
	private Runnable timeoutRunnable;
	private boolean hasResolved = false;

	public HttpRedirectResolver(String userAgent){
		this (userAgent, null);
	}
	
	public HttpRedirectResolver(String userAgent, HttpRedirectResolverCallback handler) {
		this.handler = handler;
		Log.d(TAG, "setting user agent for redirect resolver to " + userAgent);
		this.userAgent = userAgent;
		this.client = new SimpleHttpClient();
	}

	public Uri executeSynchronously(Uri uriToHandle) {
		Uri result = resolveUri(uriToHandle);
		Log.d(TAG, "Url resolved to: " + result);
		return result;
	}

	@Override
	protected Uri doInBackground(Uri... uris) {
		Uri result;
		// No URI gives null, and more than one is rejected. Offline asset URLs are returned
		// untouched.
		if (uris.length == 0) {
			result = null;
		} else if (uris.length > 1) {
			throw new IllegalStateException("only one uri can be processed at a time");
		} else {
			result = uris[0];
			if(NetUtil.isOfflineUrl(result.toString())){
				//don't try to resolve a url that points to a compiled in asset
			}else{
				result = resolveUri(result);
			}
		}
		return result;
	}

	@Override
	protected void onCancelled(Uri result) {
		// a resolution cut short by the timeout still answers, with no address
		onPostExecute(null);
	}

	@Override
	protected void onPostExecute(Uri result) {
		Log.d(TAG, "Url resolved to: " + result);
		if(handler != null){
			handler.UriResolved(result);
		}
		releaseResources();
	}
	
	private void releaseResources(){
		this.userAgent = null;
		this.client = null;
		this.handler = null;
		this.timeoutHandler = null;
		this.timeoutRunnable = null;
	}
	
	private Runnable getTimeoutRunnable(){
		final HttpRedirectResolver resolver = this;
		return new Runnable(){
			public void run() {
				// The runnable is not removed on success; hasResolved keeps it from cancelling a
				// finished resolution.
				if(!resolver.hasResolved){
					Log.d(TAG, "Attempting to resolve the url redirect took to long");
					// cancel(true) interrupts the worker and makes the loop below return null at
					// its next check.
					resolver.cancel(true);
				}
			}
		};
	}

	private Uri resolveUri(Uri uriToResolve) {
		Log.d(TAG, "resolving uri: " + uriToResolve);
		Uri finalUri = uriToResolve;
		Uri nextUri = uriToResolve;
		hasResolved = false;
		
		timeoutRunnable = getTimeoutRunnable();
		timeoutHandler.postDelayed(timeoutRunnable, TIMEOUT_MILLIS);
		
		// Each pass asks for the next hop, and finalUri keeps the last non-null one. For example,
		// if a redirects to b, b redirects to c, and c answers with no Location, then c is
		// returned.
		while (nextUri != null) {
			if(isCancelled()){
				return null;
			}
			
			try{
				nextUri = getRedirectLocation(nextUri);
			}catch(Exception e){
				Log.e(TAG, "could not get redirect for uri: " + nextUri, e);
				// Any failure discards the chain found so far and returns null.
				return null;
			}

			if (nextUri != null) {
				Log.d(TAG, "found redirect: " + nextUri);
				finalUri = nextUri;
			} 
		}
		
		hasResolved = true;
		
		// A cancel that lands after the last hop still turns the result into null.
		if(isCancelled()){
			finalUri = null;
		}
		
		return finalUri;
	}

	private Header getHeader(HttpHead request){
		Header location = null;
		
		try{
			// A failed request is logged and treated as having no Location header, which ends the
			// chain at the current address.
			HttpResponse response = client.execute(request);
			location = response.getFirstHeader(LOCATION_HEADER);
		}catch(Exception e){
			Log.e(TAG, e.toString());
		}
		return location;
	}
	
	private Uri getRedirectLocation(Uri nextUri) throws URISyntaxException, IOException {
		Uri redirectLocation = null;
		Log.d(TAG, "Attempting to get redirect location for " + nextUri.toString());

		String scheme = nextUri.getScheme();
		
		// rtsp addresses end the chain, because no HEAD request is sent for them.
		if(scheme.equals(RTSP_PROTOCOL)){
			//rtsp urls are not looked up, so null is returned
			Log.d(TAG, "Uri is an RTSP url so we don't do a redirect lookup");
		}else{
			HttpHead headRequest = new HttpHead(nextUri.toString());

			if (userAgent != null) {
				headRequest.setHeader(USER_AGENT_HEADER, userAgent);
			}

			// do not allow the client to handle redirects
			HttpClientParams.setRedirecting(headRequest.getParams(), false);

			Header location = getHeader(headRequest);

			String base = getBaseUrl(nextUri);
			String redirectLocationString = getAbsoluteUrl(base, location);
			
			Log.d(TAG, "If the value: \"" + redirectLocationString + "\" is not null then we have a redirect.  Otherwise " + nextUri.toString() + " is the final url.");
			
			if (redirectLocationString != null) {
				redirectLocation = Uri.parse(redirectLocationString);
			}
		}

		return redirectLocation;
	}

	private String getBaseUrl(Uri nextUri) {
		return String.format("%s://%s", nextUri.getScheme(), nextUri.getEncodedAuthority());
	}

	private String getAbsoluteUrl(String base, Header location) {
		String result = null;

		if (location != null && !base.endsWith(location.getValue())) {
			result = location.getValue();
			if (base.endsWith(result)) {
				result = null;
			} else if (result.startsWith("/")) {
				result = base + result;
			}
		}

		return result;
	}
}
