/*
 * Serves as a base Activity that hands view-state, title-bar, background and content-view handling
 * to a HandlerCommon built in onCreate. Almost every method forwards to that helper, so calls made
 * before onCreate find handlerCommon null. The helper reaches back into the framework through a
 * Listener whose methods call the Activity superclass directly, because this class reroutes
 * setContentView(int) to the helper.
 */
package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.ImageLoader;

public class StatefulActivity extends Activity {
	/******************************************************************************************
	 * This class holds any capabilities that all activities should share, implementing the
	 * HandlerCommon implementation.
	 ******************************************************************************************/	
	private static final int ACTIVITY_LAYOUT = R.layout.activity_layout;
	private static final int ACTIVITY_VIEWPORT = R.id.activity_viewport;
	private HandlerCommon handlerCommon = null;
	
	private void setActivityTitle(String title) {
		super.setTitle(title);
	}
	
	private void setActivityContentView(View content) {
		super.setContentView(content);
	}
	
	/**
	 * The listener goes through the private helpers, which call super.setTitle and
	 * super.setContentView(View), so HandlerCommon reaches the real framework methods rather than
	 * this class's forwarding wrappers.
	 */
	private HandlerCommon.Listener getHandlerCommonListener() {
		final StatefulActivity activity = this;
		
		return new HandlerCommon.Listener() {
			
			public void setActivityTitle(String title) {
				activity.setActivityTitle(title);
			}
			
			public void setActivityContentView(View content) {
				activity.setActivityContentView(content);
			}
			
		};
	}
	
	@Override
	public void setContentView(int resourceId) {
		// A subclass's setContentView(layoutId) goes to HandlerCommon, which owns the outer
		// activity layout and viewport; it requires onCreate to have built the helper first.
		handlerCommon.setContentView(resourceId);
	}
	
	protected HandlerCommon getHandlerCommon() {
		return handlerCommon;
	}
	
	protected void setBackgroundResource(int resourceId) {
		handlerCommon.setBackgroundResource(resourceId);
	}
	
	protected void setBackgroundColor(int color) {
		handlerCommon.setBackgroundColor(color);
	}
	
	protected void showLoading() {
		handlerCommon.showLoading();
	}
	
	protected void showContent() {
		handlerCommon.showContent();
	}
	
	protected void showError() {
		handlerCommon.showError();
	}
	
	protected int getViewState() {
		return handlerCommon.getViewState();
	}
	
	private void checkConnectivity() {
		handlerCommon.checkConnectivity();
	}

	/**
	 * Empty hooks that subclasses may override; nothing in this class calls them.
	 */
	protected void configureContentForDisplay() {}
	
	protected void configureListForDisplay() {}
	
	/**
	 * An overload of Activity's setTitle(CharSequence), not an override: only calls with a String
	 * argument on this class reach HandlerCommon.
	 */
	protected void setTitle(String title)
	{
		handlerCommon.setTitle(title);
	}
	
	protected TitleBar getTitleBar()
	{
		return handlerCommon.getTitleBar();
	}

	public void showTitleBar(boolean showTitleBar) {
		handlerCommon.showTitleBar(showTitleBar);
	}
	
	protected void configureGlobalViews() {
		handlerCommon.configureGlobalViews();
	}
	
	protected int getRootViewId() {
		return handlerCommon.getRootViewId();
	}
	
	private void applyBackgroundToViewport() {
		
	}
	
	public boolean isChildOfSubtabs() {
		return handlerCommon.isChildOfSubtabs();
	}
	
	public HandlerType getHandlerType() {
		return handlerCommon.getHandlerType();
	}
	
	public ImageLoader getImageLoader() {
		
		return handlerCommon.getImageLoader();
	}
	
	// Activity
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs first. Then HandlerCommon is built from the intent extras, the
		// listener, and the layout and viewport ids, and is given the saved state, so subclasses
		// must call super.onCreate before any forwarding method.
		super.onCreate(savedInstanceState);
		
		handlerCommon = new HandlerCommon(this, getIntent().getExtras(), getHandlerCommonListener(), ACTIVITY_LAYOUT, ACTIVITY_VIEWPORT);
		handlerCommon.onCreate(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		// Pause and resume are forwarded to the helper after the framework's own handling.
		super.onPause();
		handlerCommon.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		handlerCommon.onResume();
	}
}
