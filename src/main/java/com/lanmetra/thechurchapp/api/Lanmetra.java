/*
 * Sends the app's calls to a set of API hosts: a setup call that fills a shared map of server-sent
 * constants and yields a structure URL, a structure call that may be routed through a wrapper URL
 * taken from those constants, and an app-key lookup. Each request goes through an
 * AsyncHttpDownloader whose callback passes the response or exception to a private handler, which
 * then reports to the caller's delegate. Setup and structure failures raise a shared failure
 * count, which for setup also moves to the next host, and they retry until every host has failed
 * and offline mode stops the retries. A successful response resets the count, and structure calls
 * only use the wrapper once a setup has stored one.
 */
package com.lanmetra.thechurchapp.api;

import android.util.Log;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.NetUtil;
import com.lanmetra.util.http.AsyncHttpDownloader;
import com.lanmetra.util.http.AsyncHttpDownloaderCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Lanmetra {
	private static Lanmetra instance = null;
	/**
	 * Created on first use; the server index, failure state and constants below are shared by
	 * every caller of this instance.
	 */
	public static Lanmetra getInstance() { 
		if (instance==null) instance = new Lanmetra();
		return instance; 
	}
	
	/**
	 * Hosts are tried in this order; apiServerIndex picks the subdomain placed in the setup URL.
	 */
	private static final String[] apiServers = new String[] { "api", "api1","api2" };
	/**
	 * Static and shared by all callers; the constructor sets it to UTC, so the "Z" part always
	 * renders as +0000.
	 */
	private static SimpleDateFormat dateParameterFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	
	private int apiServerIndex = 0;
	private int failureCount = 0;
	/**
	 * Set to false by the constructor through resetFailureCount; it becomes true once every host
	 * has failed, and then failures are reported instead of retried.
	 */
	private Boolean isOffline;
	
	/**
	 * Filled from the "constants" object of each setup response; values from an earlier setup stay
	 * unless a later one sends the same key.
	 */
	private HashMap<String, String> constants;
	
	private static final String SETUP_TASK = "lanmetra_setup";
	/**
	 * The app key fills three slots (the path, appkey and the part after the underscore in key),
	 * so the arguments in getSetupUrl must keep this order.
	 */
	private static final String setupCallFormat = "http://%s.lanmetra.com/apps/%s/setup?"+
												"device=%s&"+								// device product name
												"v=android_tca_%s&"+						// tca app version
												"uid=%s&"+									// unique id for this user
												"launches=%d&"+								// number of application launches
												"appkey=%s&"+								// app key
												"key=%s_%s&"+								// dev key, app key
												"os_v=%s&"+									// android version e.g. 2.3.3
												"date=%s"									// formatted date for server
												;

	/**
	 * Joins a directory and a file name with "/".
	 */
	private static final String offlineSetupCallFormat = "%s/%s";
	
	/**
	 * The first slot is the wrapper URL itself; destination and handler are URL-encoded by
	 * getStructureUrl before they are inserted.
	 */
	private static final String structureCallFormat = "%s?"+
														"destination=%s&"+
														"device=%s&"+										// device product name
														"v=android_tca_%s&"+								// tca app version
														"uid=%s&"+											// unique id for this user
														"appkey=%s&"+										// app key
														"key=%s_%s&"+										// dev key, app key
														"os_v=%s&"+											// android version e.g. 2.3.3
														"date=%s&"+											// formatted date to post to server
														"handler=%s"										// the name of the javascript handler		
														;
	
	/**
	 * Clears failures, host index and offline mode, so the next failing call retries from the
	 * first host again.
	 */
	public void reset() {
		resetFailureCount();
	}
	
	private Lanmetra() {
		resetFailureCount();
		// Because the formatter is static, this sets the zone for every later getDateForApi call.
		dateParameterFormat.setTimeZone(TimeZone.getTimeZone("UTC")); // all times sent to the server should be UTC
		constants = new HashMap<String, String>();	
		Log.d("Lanmetra", "android.os.Build.DEVICE: " + android.os.Build.DEVICE);
		Log.d("Lanmetra", "android.os.Build.MANUFACTURER: " + android.os.Build.MANUFACTURER);
		Log.d("Lanmetra", "android.os.Build.MODEL: " + android.os.Build.MODEL);
		Log.d("Lanmetra", "android.os.Build.PRODUCT: " + android.os.Build.PRODUCT);
		Log.d("Lanmetra", "android.os.Build.BRAND: " + android.os.Build.BRAND);
		Log.d("Lanmetra", "android.os.Build.DISPLAY: " + android.os.Build.DISPLAY);
		Log.d("Lanmetra", "android.os.Build.VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE);

	}
	
	/**
	 * The URL is computed once per attempt; a retry from HandleSetupException calls this again and
	 * so picks up the host index that apiCallFailed has advanced.
	 */
	public void setup(final SetupDelegate delegate) {
		final String setupUrl = getSetupUrl();
		Log.d("Lanmetra", "Making API setup call: " + setupUrl);
		
		AsyncHttpDownloader downloader = new AsyncHttpDownloader(new AsyncHttpDownloaderCallback() {
			
			@Override
			public void Handle(byte[] data) {
				HandleSetup(new String(data), delegate);	
			}
			
			@Override
			public void HandleException(Exception ex) {
				HandleSetupException(ex, delegate);
			}
		});	
		
		downloader.executeWithRedirectResolution(TheChurchApp.getContext(), setupUrl);
 	}
	
	public void loadStructure(String url, String handlerName, final StructureDelegate delegate) { 
		
		// An empty URL takes the failure path like a download error: starting from a fresh count,
		// it passes through three times before offline mode sends StructureLoadError.
		if (url == null || url.equals("")) {
			HandleStructureException(new Exception("Structure URL cannot be empty!"), url, handlerName, delegate);
			return;
		}
		
		final String structureUrl = getStructureUrl(url, handlerName);
		Log.d("Lanmetra", "Making API structure call: " + structureUrl);
		
		AsyncHttpDownloader downloader = new AsyncHttpDownloader(new AsyncHttpDownloaderCallback() {
			
			@Override
			public void Handle(byte[] data) {
				HandleStructure(new String(data), delegate);	
			}
			
			@Override
			public void HandleException(Exception ex) {
				// retry with the URL as given, so the wrapper is not applied twice
				HandleStructureException(ex, url, handlerName, delegate);
			}
			
		});	
		
		downloader.executeWithRedirectResolution(TheChurchApp.getContext(), structureUrl);
		
 	}
	

	/**
	 * Unlike setup, this builds the network URL for the given key directly, skipping the offline
	 * file, and a failure goes straight to the delegate with no retry or failure counting.
	 */
	public void resolveAppKey(final String appKey, final AppKeyResolutionDelegate delegate) {
		String url = getSetupUrl(appKey);
		
		AsyncHttpDownloader downloader = new AsyncHttpDownloader(new AsyncHttpDownloaderCallback() {
			
			@Override
			public void Handle(byte[] data) {
				handleAppKeyResolved(new String(data), appKey, delegate);	
			}
			
			@Override
			public void HandleException(Exception ex) {
				delegate.AppKeyResolutionError(ex);
			}
		});
		
		downloader.executeWithRedirectResolution(TheChurchApp.getContext(), url);
	}

    /**
     * The count is reset before parsing, so a host that answered clears the failures even if its
     * response cannot be parsed; a parse error or a missing structure_url goes to SetupLoadError
     * without retrying.
     */
    private void HandleSetup(String setupResponse, SetupDelegate delegate) {
    	try {
    		resetFailureCount();
    		ParseJSONResponse(setupResponse);
    		delegate.SetupLoaded(constants.get("structure_url"));
        }
        catch (JSONException ex) {
        	delegate.SetupLoadError(ex);
        }
    }
    
    /**
     * With three hosts and a fresh count, the first two failures retry on api1 and then api2; the
     * third sets offline and reports the exception.
     */
    private void HandleSetupException(Exception exception, SetupDelegate delegate) {
    	apiCallFailed();
    	
    	// retry
		if (!isOffline) { 
			setup(delegate);
		} else {
			delegate.SetupLoadError(exception);	
		}
    }
    
    
    private void HandleStructure(String structureResponse, StructureDelegate delegate) {
		Log.d("Lanmetra", "Structure downloaded: \n"+structureResponse);
		resetFailureCount();
		delegate.StructureLoaded(structureResponse);
	}
    
    /**
     * The retry reuses the same URL every time, since structure URLs do not depend on the host
     * index; only the count limits the retries.
     */
    private void HandleStructureException(Exception exception, String structureUrl, String handlerName, StructureDelegate delegate) {
    	Log.d("Lanmetra", "Structure failed to download: "+structureUrl+" ERROR: "+ exception.toString());
    	apiCallFailed();
    	
		if (!isOffline) {
			loadStructure(structureUrl, handlerName, delegate);
		} else {
			delegate.StructureLoadError(exception);	
		}
    }
    
    /**
     * A response without a "constants" object makes getJSONObject throw JSONException, which
     * HandleSetup reports as a setup error.
     */
    private void ParseJSONResponse(String response) throws JSONException {
    	  JSONObject json = new JSONObject(response);
    	  
    	  JSONObject jsonConstants = json.getJSONObject("constants");
    	  if (jsonConstants != null) {
    		  if (constants != null) {
    			  ParseConstants(jsonConstants);
    		  }
    	  }
   } 
    
   /**
    * Each value is stored as a string under its key. The structure_url check looks at the whole
    * map, so a value kept from an earlier setup also satisfies it.
    */
   private void ParseConstants(JSONObject jsonConstants) throws JSONException {
	   Iterator<String> iterator = jsonConstants.keys();

	   
	   while (iterator.hasNext()) {
		   String key = iterator.next();
		   String val = jsonConstants.getString(key);
		   constants.put(key, val);
	   }
	   
	   if (!constants.containsKey("structure_url")) {
		   throw new JSONException("Setup result does not contain structure_url");
	   }
   }
   
   /**
    * The pre-increment counts this failure before comparing: counts 1 and 2 move the index to 1
    * and 2, count 3 equals the three hosts and turns on offline mode.
    */
   private void apiCallFailed() {
		final int serverCount = apiServers.length;
		if (serverCount <= ++failureCount) {
			// No other servers remaining.  Go into offline mode
			isOffline = true;
		} else {
			// Try the next server
			apiServerIndex = (apiServerIndex+1) % serverCount;
		}
	}
   
   private void resetFailureCount() {
		failureCount = 0;
		apiServerIndex = 0;
		isOffline = false;
	}
   
   /**
    * An offline setup file takes precedence; the network URL is used only when no such file is
    * found.
    */
   private String getSetupUrl() {
	   String url = getOfflineSetupUrl();
	   if (url == null) {
		   url = getSetupUrl("YOUR_APP_KEY");
	   }
	   return url;
   }
   
   /**
    * The launch count and stored user ID are read fresh for each call, and the date is the current
    * UTC time.
    */
   private String getSetupUrl(String appKey) {
	   
		String url = String.format(setupCallFormat, 
									apiServers[apiServerIndex], // server
									appKey,
				 					android.os.Build.PRODUCT, 	// device info
				 					"1.12.1", 		// TCA app version
				 					AppUtil.getOrCreateUID(),		
				 					TheChurchApp.getApplicationLaunches(), // The number of times this app has been launched
				 					appKey, 
				 					"YOUR_DEV_KEY",
				 					appKey,
				 					android.os.Build.VERSION.RELEASE,
				 					getDateForApi()
				 					);
		
		return addReferrerKeyToUrlIfNecessary(url);
 	}
   
   /**
    * Returns a path such as "dir/file" only when NetUtil reports that the file exists, and null
    * otherwise.
    */
   private String getOfflineSetupUrl() {
	   if ("${app.offlineFilePath}" != null && "${app.offlineSetupFile}" != null) { 
		   String path = String.format(offlineSetupCallFormat, "${app.offlineFilePath}", "${app.offlineSetupFile}"); 
			   			
		   Log.d("Lanmetra", "Checking to see if offline setup file exists: " + path);
		   if (NetUtil.offlineFileExists(path)) {
			   return path;
		   }
	   }
	   
	   return null;
   }
   
   /**
    * Looks for the structure URL as a file name under the offline directory and returns null when
    * it is absent.
    */
   private String getOfflineStructureUrl(String url) {
	   if ("${app.offlineFilePath}" != null) { 
		   String path = String.format(offlineSetupCallFormat, "${app.offlineFilePath}", url); 
		   if (NetUtil.offlineFileExists(path)) {
			   return path;
		   }
	   }
	   
	   return null;
   }  
   
   /**
    * Form-encodes for use inside a query string, so "a b/c" becomes "a+b%2Fc"; if encoding throws,
    * the input is returned unchanged.
    */
   private String encodeUrl(String urlString) {
	   try {
		   return URLEncoder.encode(urlString, "UTF-8");
	   } catch (UnsupportedEncodingException ex) {
		   // should never get in here
	   }
	   
	   return urlString;
   }
   
   /**
    * There are three outcomes: an existing offline file, the raw URL when setup stored no
    * wrapper_url, or the wrapper URL carrying the destination and handler.
    */
   private String getStructureUrl(String structureUrl, String handlerName) {
	   	String retStructureUrl = getOfflineStructureUrl(structureUrl);
	   	if (retStructureUrl == null) {
			String wrapperUrl = constants.get("wrapper_url");
			if (wrapperUrl == null) {
				// This early return also skips the referrer-key rewrite below.
				return structureUrl;	
			} else {
				retStructureUrl = String.format(structureCallFormat,	
						 	   wrapperUrl, 											// wrapper url
						 	   encodeUrl(structureUrl),									// destination structure url
						 	   android.os.Build.PRODUCT, 								// device info
						 	   "1.12.1", 									// TCA app version
						 	   AppUtil.getOrCreateUID(),								// unique id for this user
						 	   "YOUR_APP_KEY", 								// app key
						 	   "YOUR_DEV_KEY",								// dev key
						 	   "YOUR_APP_KEY", 								// app key
						 	   android.os.Build.VERSION.RELEASE,						// os version
						 	   getDateForApi(),											// date for server
						 	   encodeUrl(handlerName)									// the name of the javascript handler
						 	);
			}
	   	}
		
		// The rewrite applies both to an offline path and to a wrapper URL.
		retStructureUrl = addReferrerKeyToUrlIfNecessary(retStructureUrl);
	   
		return retStructureUrl;
   }
   
   /**
    * Returns null when parsing gives no AppInfo or the AppInfo has no structure URL.
    */
   private String parseAppInfoForStructureUrl(String appInfoJsonString) {
	   AppInfoParser parser = new AppInfoParser();
	   AppInfo appInfo = parser.parse(appInfoJsonString);
	   
	   if (appInfo != null && appInfo.structureUrl != null) {
		   return appInfo.structureUrl;
	   }
	   
	   return null;
   }
   
   /**
    * An empty structure URL is treated the same as a missing one and reported as an error naming
    * the app key.
    */
   private void handleAppKeyResolved(String response, String appKey, AppKeyResolutionDelegate delegate) {
	   String structureUrl = parseAppInfoForStructureUrl(response);
		
		if (structureUrl == null || structureUrl.equals("")) {
			delegate.AppKeyResolutionError(new Exception("Failed to parse App Info for App Key: " + appKey));
		} else {
			delegate.AppKeyResolved(structureUrl, appKey);
		}
   }
   
   private String addReferrerKeyToUrlIfNecessary(String url) {
		// ***** BEGIN - REFERRERKEY HANDLING *****
		// if the current instance is not the launching app, replace the launching app key in the url
		// with the current app key and add the launching app key as a referrerkey query string parameter.
		String retStructureUrl = url;
		ApplicationInstance companionInstance = ApplicationInstance.getCurrentInstance();
		if (companionInstance!=null && !companionInstance.getAppKey().equals("YOUR_APP_KEY")) {
			// this url has the launching app key in it
			retStructureUrl = retStructureUrl.replace("YOUR_APP_KEY", companionInstance.getAppKey());
			// Chooses "&" or "?" depending on whether the URL already has a query string.
			retStructureUrl = String.format((retStructureUrl.contains("?")?"%s&referrerkey=%s":"%s?referrerkey=%s"), retStructureUrl, "YOUR_APP_KEY");
		}
		// ***** END - REFERRERKEY HANDLING *****
		
		return retStructureUrl;
   }
   
   /**
    * Formats the current time with the shared UTC formatter for the date parameter.
    */
   private String getDateForApi() {
	   Date now = AppUtil.now();
	   return dateParameterFormat.format(now);
   }
}
