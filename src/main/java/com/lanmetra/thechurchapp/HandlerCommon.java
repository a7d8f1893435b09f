/*
 * Shared helper that an activity owns and calls into for its screen setup. setContentView inflates
 * the activity layout and puts a ViewAnimator holding the loading, content and error views into
 * the view port. It then hands the tree back through Listener, and showLoading, showContent and
 * showError switch between those three children. The title bar is found by id on the activity and
 * receives the title, the now-playing button and, for sub apps, a close button. Intent extras
 * drive the title, subtab hiding and handler name, while the lifecycle hooks forward pause and
 * resume to TheChurchApp.
 */
package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import com.lanmetra.thechurchapp.api.StructureDelegate;
import com.lanmetra.thechurchapp.api.Lanmetra;
import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ImageLoader;
import com.lanmetra.util.Networking;

/**
 * The most common handler UI stuff.
 * 
 * Animating between these three view states:
 * LoadingState, LoadedState, ErrorState
 * 
 */
public class HandlerCommon 
{
	/* Static Fields */
    public static final int VIEW_STATE_LOADING = 0;
    /**
     * The three VIEW_STATE values double as child indices of the ViewAnimator, so they must match
     * the order in which setContentView adds its children: loading (0), content (1) and error (2).
     */
    public static final int VIEW_STATE_CONTENT = 1;
    public static final int VIEW_STATE_ERROR = 2;
    
    private static final int ERROR_TEXT = R.id.error_text;
    private static final int LOADING_LAYOUT = R.layout.loading;
    private static final int ERROR_LAYOUT = R.layout.error;
    private static final int NOW_PLAYING_BUTTON = R.id.titlebar_now_playing_button;
    private static final int SUB_APP_BUTTON = R.id.titlebar_sub_app_button;
    /**
     * TITLE_BAR is static and not final, so setTitleBarId changes the id used by every
     * HandlerCommon in the process, not just this one.
     */
    private static int TITLE_BAR = R.id.title_bar;


    /* Fields & Controls
    /***************************************************************************************************/
    private int currentViewState;
    private Activity activity = null;
    private Bundle extras = null;
    private View view = null;
    private FrameLayout viewPort = null;
    private ViewAnimator viewStates = null;
    /**
     * activityLayout is inflated as the whole screen, and activityViewPortLayout is the id of a
     * FrameLayout inside it that receives the state animator.
     */
    private int activityLayout;
    private int activityViewPortLayout;
    private Listener listener = null;
 
    
    /* Constructor & Initialization
    /***************************************************************************************************/
    public HandlerCommon(Activity theActivity, Bundle theExtras, Listener theListener, 
    		int theActivityLayout, int theActivityViewPortLayout)
    {
    	// Set up
    	activity = theActivity;
    	extras = theExtras;
    	listener = theListener;
    	activityLayout = theActivityLayout;
    	activityViewPortLayout = theActivityViewPortLayout;
    }
    
    
    /* View-type Setup
    /***************************************************************************************************/
    public void setTitleBarId(int theTitleBarId) {
    	// Set title bar
    	TITLE_BAR = theTitleBarId;
    }
    
    /**
     * resource is the content layout shown in state 1. viewStates is only created here, so the
     * show methods need this call first, and calling it again inflates a whole new tree.
     */
    public void setContentView(int resource)
    {
        // Inflate assets
        view = LayoutInflater.from(activity).inflate(activityLayout, null);
        viewPort = (FrameLayout) view.findViewById(activityViewPortLayout);

        viewStates = new ViewAnimator(activity);
        View loadingView = LayoutInflater.from(activity).inflate(LOADING_LAYOUT, null);
        View contentView = LayoutInflater.from(activity).inflate(resource, null);
        View errorView = LayoutInflater.from(activity).inflate(ERROR_LAYOUT, null);
        viewStates.addView(loadingView);
        viewStates.addView(contentView);
        viewStates.addView(errorView);
        
        // Add layout to root view
        viewPort.addView(viewStates);
      
        // The view is handed to the listener before configureGlobalViews and setupSubApp because
        // both look up the title bar through activity.findViewById, which searches only the
        // activity's current content.
        listener.setActivityContentView(view);
        
        // Configure how global views are drawn
        configureGlobalViews();
        
        // Set up sub app
        setupSubApp();
    }

    /**
     * Both background setters do nothing until setContentView has created the view port.
     */
    public void setBackgroundResource(int resource) {
    	if (viewPort != null) {
    		viewPort.setBackgroundResource(resource);
    	}
    }
    
    public void setBackgroundColor(int color) {
    	if (viewPort != null) {
    		viewPort.setBackgroundColor(color);
    	}
    }
    
    public void showLoading()
    {
        setViewState(VIEW_STATE_LOADING);
    }

    public void showContent()
    {
        setViewState(VIEW_STATE_CONTENT);
    }

    public void showError()
    {
        setViewState(VIEW_STATE_ERROR);
    }

    /**
     * The state is stored before switching so getViewState can report it; before any call it
     * reports 0, the loading state.
     */
    private void setViewState(int viewState)
    {
    	currentViewState = viewState;
        viewStates.setDisplayedChild(viewState);
    }

    public int getViewState() {
    	return currentViewState;
    }
    
    
    /* Connectivity
    /***************************************************************************************************/
    // Check if the application has connection to data
    public void checkConnectivity()
    {
        if (Networking.HasConnectivity(activity.getApplicationContext()))
        {
        }
    }

    
    /* Sub App
    /***************************************************************************************************/
    
    private View.OnClickListener getSubAppOnClickListener() {
    	// The activity is captured in a final local so the anonymous listener can reach it, and a
    	// tap on the sub-app button finishes that activity.
    	final Activity context = activity;
    	return new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		context.finish();
        	}
    	};
    }
    
    /** 
     * Set up now playing button listener
     */
    private View.OnClickListener getNowPlayingOnClickListener() {
    	// A tap opens the shared AudioPlayer over the captured activity.
    	final Activity context = activity;
        return new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		AudioPlayer.getInstance().show(context);
        	}
        };
    }

    /**
     * The close button is wired only when the current ApplicationInstance reports a sub app and
     * the intent carries showSubAppButton set to true; with no instance, isSubApp stays false and
     * nothing is wired.
     */
    public void setupSubApp() {
     	boolean isSubApp = false;
    	ApplicationInstance instance = ApplicationInstance.getCurrentInstance();
    	if (instance != null) {
    		isSubApp = instance.getIsSubApp();
    	}
    	boolean showSubAppButton = activity.getIntent().getBooleanExtra("showSubAppButton", false);

    	if (isSubApp && showSubAppButton) {
	    	// Set up sub app listener
	    	View.OnClickListener listener = getSubAppOnClickListener();
	    	getTitleBar().setTitleButtonClickListener(SUB_APP_BUTTON, listener);
    	}
    }
    
    /**
     * Throws through getTitleBar if the layout has no view with the TITLE_BAR id.
     */
    public void setupNowPlayingButton() {
    	// Set up now playing button listener
    	View.OnClickListener listener = getNowPlayingOnClickListener();
    	getTitleBar().setTitleButtonClickListener(NOW_PLAYING_BUTTON, listener);
    }
    
	/**
	 * Sets the title of the Activity and the TitleBar text, giving priority to text from intent keys:
	 * the first time these are set they'll be overridden if the intent contains the keys "altTitle" or "title". 
	 * @param title
	 */
	public void setTitle(String title)
	{
		// altTitle only fills in for a null or blank argument, while a non-null "title" extra
		// always wins: setTitle("Events") with title="Calendar" shows Calendar, and setTitle("  ")
		// with only altTitle="News" shows News.
		String altTitle = activity.getIntent().getStringExtra("altTitle");
		
		if (title == null || "".equals(title.trim()))
		{
			title = altTitle;
		}

		// By this point title should always have something, assuming 
        // the extras bundle was populated correctly.  
		String navTitle = activity.getIntent().getStringExtra("title");
		
		if (navTitle != null)
		{
			title = navTitle;
		}
		
		// When every source is null or blank, neither the activity title nor the title bar is
		// touched.
		if (title != null && !"".equals(title.trim()))
		{
			listener.setActivityTitle(title);
			getTitleBar().setTitle(title);
		}  
	}

	/**
	 * Unlike configureGlobalViews, which tolerates a missing title bar, this method throws, so
	 * callers need a layout that contains the TITLE_BAR id.
	 */
	public TitleBar getTitleBar() {
		TitleBar titleBar = (TitleBar) activity.findViewById(TITLE_BAR);
		
		// Throw exception if element isn't found
		if (titleBar == null) {
			throw new RuntimeException("Attempt to access the TitleBar, which is null");
		} else {
			return titleBar;
		}
	}
	
	public void showTitleBar(boolean on) {
		if (on) {
			getTitleBar().setVisibility(View.VISIBLE);
		} else {
			getTitleBar().setVisibility(View.GONE);
		}
	}
	
    
	/**
	 * Hide the title bar and make sure that global views are drawn correctly.
	 */
	public void configureGlobalViews() {
		// Only activities launched with the "subtab" extra set to true hide their title bar;
		// missing extras count as false.
		if (isChildOfSubtabs()) {
			// Hide title bar
			TitleBar titleBar = (TitleBar) activity.findViewById(TITLE_BAR);
			if (titleBar != null) {
				titleBar.setVisibility(View.GONE);
			}
		}
	}

    public int getRootViewId() {
    	return R.id.activity_window;
    }
    
    private void applyBackgroundToViewport() 
    {
    }

    
    /* Other
    /***************************************************************************************************/

	public boolean isChildOfSubtabs() {
		return activity.getIntent().getExtras() != null && activity.getIntent().getExtras().getBoolean("subtab", false);
	}

	/**
	 * valueOf is case-sensitive and throws if the "handler" string is null or names no HandlerType
	 * constant; with no extras at all, calling getString on the null bundle fails first.
	 */
	public HandlerType getHandlerType() {
		// this will throw an exception if it doesn't find the handler type
		String typeName = activity.getIntent().getExtras().getString("handler");	
		return HandlerType.valueOf(typeName);
	}
	
	public String getHandlerName() {
		return getHandlerName(activity.getIntent());
	}
	
	/**
	 * Static so that code holding only an Intent can read the handler name, as LocationsActivity
	 * does; it fails when the intent has no extras.
	 */
	public static String getHandlerName(Intent intent) {
		return intent.getExtras().getString("handlerName");
	}

	public ImageLoader getImageLoader() {
		// Casts the application context to TheChurchApp, and the cast fails if the application
		// object is anything else.
		return ((TheChurchApp) activity.getApplicationContext()).getImageLoader();
	}
	
	public void loadStructure(final String feedUrl, StructureDelegate delegate) {
		// The handler name from this activity's intent is sent along with the feed URL, and the
		// result arrives on delegate.
		Lanmetra.getInstance().loadStructure(feedUrl, getHandlerName(), delegate);
	}	
	
	
	/* Activity Lifecycle
    /***************************************************************************************************/

    public void onCreate(Bundle savedInstanceState) {
        // Requests a 32-bit RGBA pixel format for this activity's window.
        activity.getWindow().setFormat(PixelFormat.RGBA_8888);
    }
    
    public void onPause() {
    	TheChurchApp.registerPause();
    }
    
    public void onResume() {
    	// Resume is registered with TheChurchApp before the now-playing button is wired, and that
    	// wiring runs again on every resume.
    	TheChurchApp.registerResume(activity);
    	setupNowPlayingButton();
    }
	
	
    /* Listener
    /***************************************************************************************************/
    
    public interface Listener {
    	/**
    	 * Implemented by the owning activity: setActivityContentView receives the full inflated
    	 * tree from setContentView, and setActivityTitle receives the title chosen by setTitle.
    	 */
    	public void setActivityContentView(View view);
    	public void setActivityTitle(String title);
    }
}
