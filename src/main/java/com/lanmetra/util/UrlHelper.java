/*
 * Shortens a URL through the bit.ly shorten API. shortenUrl URL-encodes the long URL into a
 * request that AsyncHttpDownloader fetches; the callback from getBitUrlCallback passes the body to
 * urlHasBeenShortened, which reads results.<original URL>.shortUrl from the JSON and reports it to
 * the listener. The listener hears only of success: a failed request, a non-JSON body or a missing
 * field is logged or ignored.
 */
package com.lanmetra.util;

import android.util.Log;

import com.lanmetra.util.http.AsyncHttpDownloader;
import com.lanmetra.util.http.AsyncHttpDownloaderCallback;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlHelper {
	
	private Listener listener = null;
	
	//--------------------------------------------------
	// Listener
	//--------------------------------------------------
	
	public interface Listener {
		public void urlShortenComplete(String originalUrl, String shortenedUrl);
	}
	
	//--------------------------------------------------
	// Constructor
	//--------------------------------------------------
	
	public UrlHelper(Listener listener) {
		this.listener = listener;
	}
	
	//--------------------------------------------------
    // Url shortener
    //--------------------------------------------------
	
	public void shortenUrl(String originalUrl) {
		// Null or empty input sends no request.
		if(originalUrl!=null&&!"".equals(originalUrl)) {
			String part1="KEY";
			String part2="BITLY_";
			String part3="YOUR_";
			String part4="API_";
			String login = "YOUR_BITLY_LOGIN";
			
			String apiKey = String.format("%s%s%s%s", part3,part2,part4,part1);
			
			String tmpName="";
			
			try
            {
				tmpName=URLEncoder.encode(originalUrl,"UTF-8");
            }
            catch (Exception e)
            {
            	tmpName=originalUrl;
            }
			
			// The three %s are filled in this order: encoded URL, login, then key.
			String newURL = "http://api.bit.ly/shorten?version=2.0.1&longUrl=%s&login=%s&apiKey=%s";
			newURL = String.format(newURL, tmpName, login, apiKey);
			
			AsyncHttpDownloaderCallback callback = getBitUrlCallback(originalUrl);			
			AsyncHttpDownloader request = new AsyncHttpDownloader(callback);
			request.execute(newURL);
		}
	}
	
	private void urlHasBeenShortened(String originalUrl, String data) {

		if(listener!=null && data!=null && !"".equals(data))
        {
			String rawResponse = data.trim();
            JSONObject json = null;

            // Only a body wrapped in braces is parsed; anything else, or an object that fails to
            // parse, leaves json null and the listener is not called.
            if (rawResponse.startsWith("{") && rawResponse.endsWith("}"))
            {
                try {
                	json = new JSONObject(rawResponse);

                } catch (JSONException jsone) { }
            }

            if (json != null)
            {
                try
                {
                    // The response is keyed by the original, unencoded URL, so that exact string
                    // is used for the lookup.
                    String shortUrl = json.getJSONObject("results").getJSONObject(originalUrl).getString("shortUrl");
                    listener.urlShortenComplete(originalUrl, shortUrl);
                }
                catch (JSONException jsone) {
                	//There was an error from the server
                	Log.d("UrlHelper", "Error reading response from api.bit.ly: " + jsone.toString());
                }
            }            
        }
	}
	
	private AsyncHttpDownloaderCallback getBitUrlCallback(final String originalUrl) {
		final UrlHelper helper = this;
		return new AsyncHttpDownloaderCallback() {
			@Override
		    public void Handle(byte[] result) {
		    	// The body is decoded in the platform default charset.
		    	helper.urlHasBeenShortened(originalUrl, new String(result));
		    }

		    @Override
		    public void HandleException(Exception exception) {
		    	Log.d("UrlHelper", "Bit.ly url shortener failed. " + exception.toString());
		    }
		};
	}
}
