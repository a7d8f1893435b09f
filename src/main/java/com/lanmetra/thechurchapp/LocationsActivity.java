/*
 * Two-tab locations screen. onCreate starts an asynchronous current-location lookup and requests
 * the structure feed named by the intent's data URI. When StructureLoaded fires, the JSON is
 * parsed into a LocationList, Map and Nearby navigation items are created, and the inherited tab
 * host builds one tab per item. Each tab launches its own activity with the list in the
 * "locationList" extra, and a load failure opens FailureActivity and finishes this one.
 */
package com.lanmetra.thechurchapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.lanmetra.thechurchapp.api.StructureDelegate;
import com.lanmetra.thechurchapp.api.Lanmetra;
import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.LocationUtil;
import com.lanmetra.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationsActivity extends SubtabsActivity implements StructureDelegate {

	static final private String TAG = "LocationsActivity";
	static final private int MAP_TAB_LAYOUT = R.layout.locations_map_tab;
	static final private int NEARBY_TAB_LAYOUT = R.layout.locations_nearby_tab;

	private LocationList locationList = null;

	/**
	 * LAYOUT and TITLE_BAR are inherited fields, set in the constructor so they are in place
	 * before onCreate runs.
	 */
	public LocationsActivity() {
		super();
		LAYOUT = R.layout.locations;
		TITLE_BAR = R.id.title_bar;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LocationUtil locationUtil = LocationUtil.getInstance();
		// The lookup starts before the feed loads, so the Nearby tab may already have a position
		// when it groups locations.
		locationUtil.setCurrentLocationAsync();
		
		loadData();
	}

	/* 
	 * StructureDelegate methods
	 */
	@Override
	public void StructureLoaded(String json) {
		// Order matters: locationList must be parsed before tabs are created because each tab's
		// intent copies it, and navItems must exist before the tab host is initialized.
		parseLocations(json);
		loadSubTabs();
		initializeTabHost();
		configureTabHost();
	}

	@Override
	public void StructureLoadError(Exception e) {
		Log.e(TAG, "Unable to load structure file");
		Intent intent = new Intent(this, FailureActivity.class);
		startActivity(intent);
		finish();
	}
	/*
	 * End StructureDelegate methods
	 */

	private void loadData() {
		// Throws if the intent carries no data URI.
		String feedUrl = getIntent().getData().toString();
		Lanmetra.getInstance().loadStructure(feedUrl, HandlerCommon.getHandlerName(getIntent()), this);
	}

	private void parseLocations(String json) {
		LocationsParser parser = new LocationsParser();
		
		locationList = parser.parse(json);
		List<Location> locations = locationList.getLocations();
        setTitle(locationList.getTitle());
		Log.d(TAG, "There are " + Integer.toString(locations.size()) + " locations");
		for (int i = 0; i < locations.size(); i++) {
			Log.d(TAG, locations.get(i).name);
		}
	}

	private void loadSubTabs() {
		// Replaces any existing navItems; only these two items exist, matching the two cases in
		// createTab.
		navItems = new ArrayList<NavigationItem>();
		navItems.add(createNavigationItem("Map"));
		navItems.add(createNavigationItem("Nearby"));
	}

	private NavigationItem createNavigationItem(String name) {
		NavigationItem item = new NavigationItem(false);
		item.setName(name);		
		item.getDefaultHandler().setSubtabHandler(true);
		return item;
	}

	@Override
	protected TabHost.TabSpec createTab(NavigationItem navItem, int itemIndex, int totalCount) {

		TabHost.TabSpec tab = null;

		// Indices beyond 1 match no case and return null.
		switch (itemIndex) {
		case 0:
			tab = getTab(MAP_TAB_LAYOUT, 0, LocationsMapActivity.class);
			break;
		case 1:
			tab = getTab(NEARBY_TAB_LAYOUT, 1, LocationsNearbyActivity.class);
			break;
		}
		
		return tab;
	}

	private TabHost.TabSpec getTab(int tabLayout, final int tabPosition, Class theClass) {
		final TabHost tabHost = getTabHost();
		// Every tab uses the same empty tag, so tabs are told apart by position, and the toggle
		// button in each indicator selects its own position.
		TabHost.TabSpec tab = tabHost.newTabSpec("");

		View buttonContainer = ViewUtil.inflate(tabLayout, null, this);
		Button toggleButton = (Button) buttonContainer.findViewById(R.id.toggle_button);
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabHost.setCurrentTab(tabPosition);
			}
		});
		tab.setIndicator(buttonContainer);
		tab.setContent(getIntentForClass(theClass));

		return tab;
	}

	private Intent getIntentForClass(Class theClass) {
		Intent intent = new Intent(this, theClass);
		Bundle extras = getBundleWithLocationList();
		
		if (extras != null) {
			intent.putExtras(extras);
		}
		
		return intent;
	}

	private Bundle getBundleWithLocationList() {
		Bundle extras = null;
		
		// With no list or an empty one, null is returned and the child intent carries no
		// "locationList" extra, which the Map and Nearby activities treat as nothing to show.
		if (locationList != null && locationList.getLocations().size() != 0) {
			extras = new Bundle();
			extras.putSerializable("locationList", locationList);
		}
		
		return extras;
	}

}
