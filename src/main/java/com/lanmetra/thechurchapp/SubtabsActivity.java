/*
 * Runs a tab host whose tabs come from navigation items, each tab hosting the screen that its
 * item's handler builds. A subclass sets navItems, then calls initializeTabHost to add the tabs
 * and configureTabHost to tint the tabs and select the first one. Items whose handler fails are
 * left out with a toast.
 */
package com.lanmetra.thechurchapp;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;

import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.AppUtil;

import java.util.List;

/**
 * A tab host whose tabs are navigation items: each tab runs its item's handler screen. Subclasses
 * fill navItems, then call initializeTabHost and configureTabHost.
 */
public class SubtabsActivity extends TabActivity {
	private static final String TAG = "SubtabsActivity";

	/**
	 * These ids are instance fields, so a subclass can assign different ones before onCreate uses
	 * them.
	 */
	protected int LAYOUT = R.layout.subtabs;
	protected int TITLE_BAR = R.id.title_bar;
	/**
	 * Must be filled before initializeTabHost runs, or its loop fails on null.
	 */
	protected List<NavigationItem> navItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LAYOUT);
	}

	/**
	 * The custom title bar is optional in the layout, so it is only updated when one is found.
	 */
	protected void setTitle(String title) {
		super.setTitle(title);
		TitleBar titleBar = (TitleBar) findViewById(TITLE_BAR);
		if (titleBar != null) {
			titleBar.setTitle(title);
		}
	}

	/**
	 * The index and count go to createTab, where an override can use them; a null tab spec leaves
	 * that item out, so the tab order can skip entries.
	 */
	protected void initializeTabHost() {
		TabHost tabHost = getTabHost();
		for (int i = 0; i < navItems.size(); i++) {
			TabHost.TabSpec tab = createTab(navItems.get(i), i, navItems.size());
			if (tab != null) {
				tabHost.addTab(tab);
			}
		}
	}

	/**
	 * A tint of 0 counts as unset and leaves the tab widget's background unchanged.
	 */
	protected void configureTabHost() {
		int tint = ApplicationStructure.getSharedStructure().getTintColor();
		if (tint != 0) {
			getTabWidget().setBackgroundColor(tint);
		}
		getTabHost().setCurrentTab(0);
	}

	/**
	 * Null, with a toast, for an item whose handler gives no screen.
	 */
	protected TabHost.TabSpec createTab(NavigationItem navItem, int itemIndex, int totalCount) {
		// The parent's "showSubAppButton" extra is copied into each tab's intent, so nested
		// screens show the same button setting.
		try {
			Intent intent = navItem.getNavigationHandler().getIntent(this, navItem.getName());
			intent.putExtra("showSubAppButton", getIntent().getBooleanExtra("showSubAppButton", false));
			return getTabHost().newTabSpec(navItem.getName()).setIndicator(navItem.getName()).setContent(intent);
		} catch (HandlerException e) {
			Log.e(TAG, e.toString());
			AppUtil.showToast(this, getString(R.string.error_content_is_unavailable));
			return null;
		}
	}
}
