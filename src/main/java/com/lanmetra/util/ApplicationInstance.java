/*
 * Keeps one ApplicationInstance per app key in a static registry and tracks which one is current.
 * The current instance is created lazily under key "YOUR_APP_KEY" as a non-sub-app, and a null
 * passed to setCurrentInstance is ignored.
 */
package com.lanmetra.util;

import android.app.TabActivity;
import android.util.Log;

import java.util.HashMap;

public class ApplicationInstance {
	private static String TAG = "ApplicationInstance";
	private static HashMap<String, ApplicationInstance> instances = new HashMap<String, ApplicationInstance>();
	
	private static ApplicationInstance currentInstance = null;
	public static ApplicationInstance getCurrentInstance() { 
		if (currentInstance == null) {
			currentInstance = getInstance("YOUR_APP_KEY", false);
		}
		Log.d(TAG, String.format("getCurrentInstance:: App Key: %s Is Sub App: %b", currentInstance.getAppKey(), currentInstance.getIsSubApp()));
		return currentInstance;
	}
	
	public static void setCurrentInstance(ApplicationInstance instance) { 
		
		if (instance!=null) {
			currentInstance = instance; 
			Log.d(TAG, String.format("setCurrentInstance:: App Key: %s Is Sub App: %b", currentInstance.getAppKey(), currentInstance.getIsSubApp()));
		}
	}
	
	/**
	 * The isSubApp flag only counts on first creation; a later call with the same key returns the
	 * existing instance and ignores the flag.
	 */
	public static ApplicationInstance getInstance(String appKey, Boolean isSubApp) {
		ApplicationInstance ai = instances.get(appKey);
		if (ai==null) {
			ai = new ApplicationInstance(appKey, isSubApp);
			instances.put(appKey, ai);	
		}
		return ai;	
	}
	
	protected ApplicationInstance(String appKey, Boolean isSubApp) {
		this.appKey = appKey;
		this.isSubApp = isSubApp;
	}

	private String appKey;
	public String getAppKey() { return appKey; }
	
	private Boolean isSubApp;
	public Boolean getIsSubApp() { return isSubApp; }
	
	private TabActivity tabActivity = null;
	public void setTabActivity(TabActivity tabActivity) { this.tabActivity = tabActivity; }
	/**
	 * Does nothing until setTabActivity has supplied an activity.
	 */
	public void setTabVisibility(int visibility) {
		if (tabActivity!=null) {
			tabActivity.getTabHost().getTabWidget().setVisibility(visibility);
		}
	}
	
}
