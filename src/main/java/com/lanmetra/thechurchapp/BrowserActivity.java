/*
 * Hosts a WebView that shows either a URL or inline HTML passed in the launching Intent, with an
 * optional back/forward/refresh/actions bar and title. onCreate runs a fixed sequence: it
 * configures the WebView, reads the URL, title and content extras, applies the modifier flags,
 * sets the title, then loads the page. Every link the page follows passes through
 * shouldOverrideUrlLoading, which tries media, phone, email, internal-browser, generic handler and
 * vnd.youtube launchers in turn. The visibility flags in the fields are shared state: modifiers
 * and internalBrowser links change them, and updateInternalBrowser applies them to the bars on
 * each resume.
 */
package com.lanmetra.thechurchapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.LangUtil;
import com.lanmetra.util.NetUtil;
import com.lanmetra.util.Networking;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Here is a list of modifiers that we can use:
 * hideNavBar, showTabBar, showBrowserBar
 */
public class BrowserActivity extends StatefulActivity {
	/**
	 * Used as the log tag and as the caller name passed to NavigationHandler.loadHandler.
	 */
	private static final String TAG = "BrowserActivity";
	private static final int LAYOUT = R.layout.browser;

	/**
	 * Set from the Intent data, with offline paths rewritten to a file URI; it is loaded only when
	 * no inline content was supplied.
	 */
	private String originalUrl;
	private String pageContent;
	/**
	 * When blank, the title falls back to the URL at start and to the page's own title once it
	 * finishes loading.
	 */
	private String pageTitle;
	private WebView webView;
	/**
	 * These flags start with these defaults, can be switched on by the "modifier" extra, and can
	 * be overwritten by internalBrowser link parameters. Any parameter missing from such a link
	 * keeps the flag's current value.
	 */
	private boolean hideNavBar = false;
	private boolean showTabBar = true;
	private boolean showBrowserBar = false;
	private boolean clickOpensExternalBrowser = false;
	private boolean isInterceptingBack = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LAYOUT);

		// The WebView and its client must exist before loadContent calls loadUrl, and
		// getHandlerData must run before setPageTitle and loadContent, which read the fields it
		// fills.
		setWebView();
		getHandlerData();
		setupModifiers();
		setPageTitle();
		loadContent();
		
		setupListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
	    // Because of short-circuit evaluation, closeIfInterceptingBack runs only for the back key.
	    // If it finishes the activity, the key falls through to super instead of stepping back in
	    // the WebView history.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (!closeIfInterceptingBack()) && webView.canGoBack()) {
	        webView.goBack();
	        handled = true;
	    } else {
	    	handled = super.onKeyDown(keyCode, event);
	    }
	    
	    return handled;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Screens nested under sub-tabs get no app menu entries of their own.
		if(!isChildOfSubtabs()){
			ApplicationStructure.populateMenu(menu);
		}
		return true;
	}

	public boolean onMenuItemSelected(int featureid, MenuItem item) {
		super.onMenuItemSelected(featureid, item);
		ApplicationStructure.menuItemSelected(item, this);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		TheChurchApp.registerPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		TheChurchApp.registerResume(this);
		// Tab visibility lives on the shared ApplicationInstance, so it is reapplied each time
		// this screen comes back to the front.
		updateInternalBrowser();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(isFinishing()){
			TheChurchApp.applicationMightClose();
		}
	}
	
	private void setupListeners() {
		ImageButton back = (ImageButton)findViewById(R.id.browser_back);
		ImageButton forward = (ImageButton)findViewById(R.id.browser_forward);
		ImageButton refresh = (ImageButton)findViewById(R.id.browser_refresh);
		ImageButton actions = (ImageButton)findViewById(R.id.browser_actions);
		
		// Disables back and forward at start, since a freshly loaded page has no history.
		refreshToolbar();
		
		// listener for all touches
		webView.setOnTouchListener(getWebViewOnTouchListener());
		
		// listener for when the back button is pushed
		back.setOnClickListener(getBackOnClickListener());
		
		// listener for when the forward button is pushed
		forward.setOnClickListener(getForwardOnClickListener());
		
		// listener for when the refresh button is pushed
		refresh.setOnClickListener(getRefreshOnClickListener());
		
		// listener for when the actions button is pushed
		actions.setOnClickListener(getActionsOnClickListener());
	}

	private View.OnClickListener getActionsOnClickListener() {
		return new View.OnClickListener() {
            public void onClick(View v) {
            	showActionsDialog();
        	}
        };
	}

	private View.OnClickListener getRefreshOnClickListener() {
		return new View.OnClickListener() {
            public void onClick(View v) {
            	webView.reload();
        	}
        };
	}

	private View.OnClickListener getForwardOnClickListener() {
		return new View.OnClickListener() {
            public void onClick(View v) {
            	webView.goForward();
            	refreshToolbar();
        	}
        };
	}
	
	private View.OnTouchListener getWebViewOnTouchListener() {
		return new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent m) {
            	refreshToolbar();
            	// Returning false leaves the touch unconsumed, so the WebView still scrolls and
            	// follows links.
            	return false;
            }
        };
	}

	private View.OnClickListener getBackOnClickListener() {
		return new View.OnClickListener() {
            public void onClick(View v) {
            	webView.goBack();
            	refreshToolbar();
            }
        };
	}
	
	// Use a native intent to launch an item
	private void launchUsingNativeIntent(String url, String type) {
		// Hands the URL to whatever installed app registers for this URI and MIME type.
		Intent intent = new Intent(Intent.ACTION_VIEW);
	    Uri data = Uri.parse(url);
	    intent.setDataAndType(data, type);
	    startActivity(intent);	
	}

	private boolean launchedMP3(String url) {
		boolean launched = false;
		
		if (url.contains(".mp3")) {
			launchUsingNativeIntent(url, "audio/mp3");
			launched = true;
		}
		
		return launched;
	}
	
	private boolean launched3GP(String url) {
		boolean launched = false;
		
		if (url.contains(".3gp")) {
			launchUsingNativeIntent(url, "video/3gp");
			launched = true;
		}
		
		return launched;
	}

	private boolean launchedMP4(String url) {
		boolean launched = false;
		
		if (url.contains(".mp4")) {
			launchUsingNativeIntent(url, "video/mp4");
			launched = true;
		}
		
		return launched;
	}
	
	private boolean launchedHandler(String url) {
		boolean launched = false;
		
		String regex = "lanmetra://([a-zA-Z 0-9]+)\\?link=([.[^&]]+)&?(.*)";
		Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(url);
		if (matcher.matches()) {
			String type = matcher.group(1);
			String feedUri = matcher.group(2);
			feedUri = URLDecoder.decode(feedUri);
			String parameterGroup = matcher.group(3);
			HashMap<String, String> parameters = getHashMapFromUrlParameters(parameterGroup);
			// The type doubles as the item's name, and the leftover query parameters become
			// handler extras.
			NavigationItem navigationItem = createNavigationItem(type, type, feedUri, parameters);
			NavigationHandler.loadHandler(TAG, navigationItem.getNavigationHandler(), this);
			launched = true;
		}
		
		return launched;
	}
	
	private boolean launchedYouTubeUrl(String url) {
		boolean launched = false;
		
		// The group is optional, so any URL that begins with the vnd.youtube scheme matches. The
		// whole URL is handed to the system unchanged.
		String regex = "vnd.youtube:([^\\?]+)?.*";
		Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(url);
		if (matcher.matches()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
		    i.setData(Uri.parse(url));
		    startActivity(i);
			launched = true;
		}
		
		return launched;
	}
	
	private boolean isLanmetraURI(String url) {
		// Used only to swallow custom-scheme links that no launcher recognised, so the WebView
		// does not try to load them.
		String regex = "lanmetra://(.*)";
		Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(url);
		return matcher.matches();
	}
	
	private boolean issPubURI(String url) {
		String regex = "sPub://(.*)";
		Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(url);
		return matcher.matches();
	}

	private HashMap<String, String> getHashMapFromUrlParameters(String query) {
		HashMap<String, String> map = new HashMap<String, String>();
		
		if (!LangUtil.isEmpty(query)) {
			// Values are not URL-decoded. A duplicate key keeps its last value, and for "a=b=c"
			// only "b" is stored.
			String[] keyValues = query.split("&");
			for (int i = 0; i < keyValues.length; i++) {
				String[] keyValuePair = keyValues[i].split("=");
				// a parameter without a value maps to an empty string
				map.put(keyValuePair[0], keyValuePair.length > 1 ? keyValuePair[1] : "");
			}
		}
		
		return map;
	}
	
	private boolean launchedTelephoneHandler(String url) {
		boolean launched = false;
		
		String regex = "lanmetra://phone\\?number=[0-9]+";
		Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(url);
		if (matcher.matches()) {
			String number = url.replace("lanmetra://phone?number=", "");
			AppUtil.callPhoneNumber(this, number);
			launched = true;
		}
		
		return launched;
	}
	
	// let the user pick an email app to compose the message
	private boolean launchedEmailHandler(String url) {
		boolean launched = false;
		
		// The parameters must appear in exactly this order (subject, address, body), and each must
		// be non-empty. Each value is URL-decoded before it goes into the Intent.
		String regex = "lanmetra://email\\?subject=(.+)&address=(.+@.+\\..+)&body=(.+)";
		Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(url);
		if (matcher.matches()) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{URLDecoder.decode(matcher.group(2))});
			intent.putExtra(Intent.EXTRA_SUBJECT, URLDecoder.decode(matcher.group(1)));
			intent.putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(matcher.group(3)));
			intent.setType("plain/text");
			
			String emailChooserString = getString(R.string.email_chooser);
			startActivity(Intent.createChooser(intent, emailChooserString));
			
			launched = true;
		}
		
		return launched;
	}
	
	protected String getParameterValue(String url, String regex, String defaultValue) {
		String value = defaultValue;
		
		// The regex must match the whole URL, and group 1 is taken as the value. With no match or
		// no group, the default is returned unchanged.
		Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(url);
		if (matcher.matches() && matcher.groupCount() > 0) {
			value = matcher.group(1);
		}
		
		return value;
	}
	
	private boolean getBooleanParameterValue(String url, String regex, boolean defaultValue) {
		boolean value = defaultValue;
		
		try {
			// The default is turned into "1" or "0" so that the no-match path parses back to the
			// same boolean. Any nonzero parsed value means true, and "…&showTabBar=0" gives false.
			String defaultInt = (defaultValue) ? "1" : "0";
			String valueInt = getParameterValue(url, regex, defaultInt);
			int tmp = new Integer(valueInt).intValue();
			value = (tmp != 0);
		} catch (NumberFormatException nfe) {
			Log.e(TAG, nfe.toString());
		}
		
		return value;
	}
	
	private String getLinkParameter(String url) {
		// The "link" value ends at the first '&'. Without one, "about:blank" is returned, which
		// launchLink treats as "navigate nowhere".
		String regex = ".+link=([.[^&]]+)&*.*";
		return getParameterValue(url, regex, "about:blank");
	}
	
	private boolean getHideNavBarParameter(String url) {
		String regex = ".+hideNavBar=([0-1])&*.*";
		return getBooleanParameterValue(url, regex, hideNavBar);
	}
	
	private boolean getShowTabBarParameter(String url) {
		String regex = ".+showTabBar=([0-1])&*.*";
		return getBooleanParameterValue(url, regex, showTabBar);
	}
	
	private boolean getShowBrowserBarParameter(String url) {
		String regex = ".+showBrowserBar=([0-1])&*.*";
		return getBooleanParameterValue(url, regex, showBrowserBar);
	}
	
	private boolean getClickOpensExternalBrowserParameter(String url) {
		String regex = ".+clickOpensExternalBrowser=([0-1])&*.*";
		return getBooleanParameterValue(url, regex, clickOpensExternalBrowser);
	}
	
	private String getTitleParameter(String url) {
		String regex = ".+title=([.[^&]]+)&*.*";
		// Without a title parameter, the current title is kept. Either way the value is
		// URL-decoded, so "%20" becomes a space.
		String value = getParameterValue(url, regex, getTitleBar().getTitle());
		return URLDecoder.decode(value);
	}
	
	private boolean getIsInterceptingBackParameter(String url) {
		String regex = ".+interceptBackButton=([0-1])&*.*";
		return getBooleanParameterValue(url, regex, isInterceptingBack);
	}
	
	private void updateInternalBrowser() {
		updateInternalBrowser(getTitleBar().getTitle());
	}
	
	private void updateInternalBrowser(String title) {
		LinearLayout browserBar = (LinearLayout)findViewById(R.id.browser_bar);
		
    	browserBar.setVisibility(showBrowserBar ? View.VISIBLE : View.GONE);
    	// This changes the tab bar for the whole app, not just this screen.
    	ApplicationInstance.getCurrentInstance().setTabVisibility(showTabBar ? View.VISIBLE : View.GONE);
    	getTitleBar().setVisibility(hideNavBar ? View.GONE : View.VISIBLE);
    	getTitleBar().setTitle(title);
	}
	
	private boolean launchedInternalBrowserHandler(String url) {
		boolean launched = false;
		
		String regex = "lanmetra://internalBrowser\\?(.*)";
		Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(url);
		if (matcher.matches()) {
			String link = getLinkParameter(url);
			hideNavBar = getHideNavBarParameter(url);
			showTabBar = getShowTabBarParameter(url);
			showBrowserBar = getShowBrowserBarParameter(url);
			clickOpensExternalBrowser = getClickOpensExternalBrowserParameter(url);
			isInterceptingBack = getIsInterceptingBackParameter(url);
			
			// The bars and title are updated even when there is no link, so a link without link=
			// acts as a pure layout change.
			String title = getTitleParameter(url);
			updateInternalBrowser(title);
			
			launchLink(link);
			
			launched = true;
		}
		
		return launched;
	}
	
	private void launchLink(String link) {
		// The link is decoded here rather than in getLinkParameter, so getParameterValue returns
		// it still encoded.
		link = URLDecoder.decode(link);
		if (!LangUtil.isEmpty(link) && !link.toLowerCase().equals("about:blank")) {
			// The type strings double as item names, and the new page opens through the same
			// navigation machinery as a menu item.
			String type = (clickOpensExternalBrowser) ? "externalBrowser" : "internalBrowser";
			NavigationItem navigationItem = createNavigationItem(type, type, link, null);
			NavigationHandler.loadHandler(TAG, navigationItem.getNavigationHandler(), this);
		}
	}
	
	protected boolean didLaunchNatively(String url) {
		boolean launched = false;
		
		// The launchers are tried in this order and the first match wins, and each has side
		// effects. internalBrowser is tested before the generic handler, whose pattern would also
		// match an internalBrowser link carrying link=. A ".mp3" anywhere in an email link sends
		// it to the audio player.
		if (launchedMP3(url) || launchedMP4(url) || launched3GP(url) || launchedTelephoneHandler(url) || 
				launchedEmailHandler(url) || launchedInternalBrowserHandler(url) || launchedHandler(url) || 
				launchedYouTubeUrl(url)) {
			launched = true;
		}
		
		return launched;
	}
	
	// Custom URL handling needs to happen in this function if you are 
	// dealing with a link that you want to process differently
	private boolean shouldOverrideUrlLoading(WebView view, String url) {  
		boolean ret;
		
		// Returning true tells the WebView not to load the URL itself. Unrecognised custom-scheme
		// links are therefore swallowed, and only other URLs load in place.
		if (didLaunchNatively(url) || isLanmetraURI(url) || issPubURI(url)) {
			ret = true;
		}
		else {
			// found on the web
			AppUtil.debugToast(this, "Loading URL: " + url);
			ret = false;
		}
		
		return ret;
	}
	
	private void onPageFinished(WebView view, String url) {
		// Falls back to the document's own title only when the Intent supplied none.
		if (LangUtil.isBlank(pageTitle)) {
			setTitle(view.getTitle());
		}
		// For URL loads, the page is revealed only after it has finished loading.
		showContent();
		view.requestFocus(View.FOCUS_DOWN);
	}
	
	private void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		String errorString = "Loading page: %s failed with error code: %d. %s";
    	Log.e(TAG, String.format(errorString, failingUrl, errorCode, description));
    	String sorry = getString(R.string.error_sorry);
    	Toast.makeText(this, sorry + " " + description, Toast.LENGTH_SHORT).show();
	}
	
	private WebViewClient getWebViewClient() {
		// This final local lets the anonymous client call back into the activity's private
		// methods, which hold the real logic and can read its fields.
		final BrowserActivity activity = this;
		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				return activity.shouldOverrideUrlLoading(view, url);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				activity.onPageFinished(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				activity.onReceivedError(view, errorCode, description, failingUrl);
			}
			
		};
		
		return webViewClient;
	}
	
	protected WebView getWebView() {
		return webView;
	}
	
	private void setWebView() {
		webView = (WebView)findViewById(R.id.browser_webview);
		// JavaScript is on because loaded pages may depend on it. Zoom is allowed but has no
		// built-in controls, and pages open zoomed out to fit the overview.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setPluginsEnabled(true);
		webView.setWebViewClient(getWebViewClient());
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.getSettings().setSupportZoom(true);
		webView.requestFocus(View.FOCUS_DOWN);
	}
	
	private void getHandlerData() {
		Intent intent = this.getIntent();
        // With no Intent data, only the error view is shown and every field stays null.
        if(intent.getData() == null) {
        	showError();
        } else {
        	originalUrl = intent.getData().toString();
        	// Offline paths are rewritten to a file URI that the WebView can load directly.
        	if (NetUtil.isOfflineUrl(originalUrl)) {
				Uri u = NetUtil.getFileUriFromOfflineFilePath(originalUrl);
				originalUrl = u.toString();
			}
        	
			Log.d(TAG, "Original URL: " + originalUrl);
			
			pageTitle = intent.getExtras().getString("title");
			pageContent = intent.getExtras().getString("content");
        }
	}
	
	private void setupModifiers() {
		// Modifiers are separated by whitespace and compared case-insensitively. They can only
		// switch flags on, and unknown words are ignored, so "hideNavBar showBrowserBar" sets both
		// flags.
		String modifier = getIntent().getExtras().getString("modifier");
		if(modifier != null && !modifier.equals("")) {
			String[] modifiers = modifier.split("\\s+");
			for (int i = 0; i < modifiers.length; i++) {
				modifier = modifiers[i].toLowerCase();
				if (modifier.equals("hidenavbar")) {
					hideNavBar = true;
				} else if (modifier.equals("showtabbar")) {
					showTabBar = true;
				} else if (modifier.equals("showbrowserbar")) {
					showBrowserBar = true;
				}
			}
			
			// showTabBar and hideNavBar are used in updateInternalBrowser
			updateInternalBrowser();
		}
	}
	
	/**
	 * Runs after getHandlerData, so an empty title extra shows the raw URL until onPageFinished
	 * replaces it.
	 */
	private void setPageTitle() {
		if (LangUtil.isNotBlank(pageTitle)) {
			setTitle(pageTitle);
		} else {
			setTitle(originalUrl);
		}
	}
	
	private void loadContent() {
		if (LangUtil.isNotBlank(pageContent)) {
			// Embed the html text as a base64 data URI
			String encodedHtml = Base64.encodeToString(pageContent.getBytes(), Base64.DEFAULT);
			// Base64 keeps characters such as '%' and '#' in the markup from being read as URL
			// syntax.
			String frontPart = "data:text/html;charset=utf-8;base64,";
			String formatString = "%s%s";
			String fullString = String.format(formatString, frontPart, encodedHtml);
			webView.loadUrl(fullString);

			// Inline HTML is revealed at once instead of waiting for onPageFinished.
			showContent();
		} else {
			webView.loadUrl(originalUrl);
		}		
	}
	
	private NavigationItem createNavigationItem(String name, String type, String link, HashMap<String, String> extras) {
		// Each item is new and not a sub-tab handler. Name, type and feed URI come from the
		// caller.
		NavigationItem navigationItem = new NavigationItem(false);
		navigationItem.setName(name);
		navigationItem.getDefaultHandler().resolveType(type);
		navigationItem.getDefaultHandler().setSubtabHandler(false);
		navigationItem.getDefaultHandler().setFeedUri(link);
		// Passing null means no extras, and each map entry is copied onto the default handler.
		if (extras != null) {
			Set<Map.Entry<String, String>> es = extras.entrySet();
			Iterator<Map.Entry<String, String>> it = es.iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> e = it.next();
				navigationItem.getDefaultHandler().setExtra(e.getKey(), e.getValue());
			}
		}
		
		return navigationItem;
	}
	
	private void showActionsDialog() {
		// The dialog index maps to this array's order, so the list and the branches below must be
		// kept in step.
		final String[] actions = {"Open in Browser", "Mail Link to this Page", "Post Link to Twitter", "Post Link to Facebook"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Actions");
		builder.setItems(actions, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		        Context c = BrowserActivity.this;
		    	if (whichButton == 0) {
		        	// Open in Browser
                	AppUtil.launchBrowser(c, webView.getUrl());
		        } else if (whichButton == 1) {
		        	// Mail Link to this Page
		        	AppUtil.shareEmail(c, c.getString(R.string.email_share_subject), webView.getUrl());
		        } else if (whichButton == 2) {
		        	// Post Link to Twitter
		        	getPageSharingView().twitterPressed();
		        } else if (whichButton == 3) {
		            // Post Link to Facebook
		        	getPageSharingView().facebookPressed();		        	
				}
		    }
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Do Nothing
			}
		});
				    
		builder.show();		
	}
	
	/**
	 * A sharing bar for this page's link, so the actions dialog posts it as a detail screen does.
	 */
	private SharingView getPageSharingView() {
		// A fresh, unattached view is built for each press, only to reuse its posting logic.
		Sharing sharing = new Sharing();
		sharing.twitterPost = "";
		// The chained assignment sets both the Twitter URL and the Facebook post to the page
		// currently shown.
		sharing.twitterUrl = sharing.facebookPost = webView.getUrl();
		SharingView sharingView = new SharingView(this, null);
		sharingView.setSharing(sharing);
		return sharingView;
	}
	
	// internal browser logic
	private void refreshToolbar() {
		ImageButton back = (ImageButton)findViewById(R.id.browser_back);
		ImageButton forward = (ImageButton)findViewById(R.id.browser_forward);
		// Buttons are enabled from the WebView's own history, so they reflect what goBack and
		// goForward can still do.
		back.setEnabled(webView.canGoBack());
		forward.setEnabled(webView.canGoForward());		
	}
	
	private void checkConnectivity() {
		if (Networking.HasConnectivity(getApplicationContext())) {
			
		}
	}
	
	
	/**
	 * Finishing here is a side effect: a true result means the activity is already closing.
	 */
	private boolean closeIfInterceptingBack() {
		boolean ret = false;
		
		if (isInterceptingBack) {
			finish();
			ret = true;
		}
		
		return ret;
	}
}
