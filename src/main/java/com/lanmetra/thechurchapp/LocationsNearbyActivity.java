/*
 * Nearby tab that shows loading, reads the LocationList from "locationList", and tags each
 * location with a distance group when the current position is known. It then sorts the locations,
 * splits them into runs of equal group type and hands those groups to LocationsNearbyAdapter
 * before showing the content. Tapping a row opens LocationDetailActivity for that location.
 */
package com.lanmetra.thechurchapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.LocationUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocationsNearbyActivity extends StatefulListActivity implements LocationsNearbyAdapter.LocationRowClickHandler {
	
	static final private String TAG = "LocationsNearbyActivity";
	static final private int LAYOUT = R.layout.locations_nearby;

	private LocationList locationList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LAYOUT);
		showTitleBar(false);
		showLoading();
		setLocationListFromIntent();
		setupNearbyLocationList();
	}
	
	@Override
	public void onLocationClick(Location location) {
		// The intent comes from getIntentForLocation, so the detail screen finds the location
		// under the key it expects.
		Intent intent = LocationDetailActivity.getIntentForLocation(this, location);
		startActivity(intent);
	}
	
	private void setLocationListFromIntent() {
		Intent intent = getIntent();
		if (intent.hasExtra("locationList")) {
			locationList = (LocationList) intent.getSerializableExtra("locationList");
		}
	}
	
	private void setupNearbyLocationList() {
		// Without a current position the types are not set here, so each location keeps its
		// existing group type and grouping follows that.
		if (locationList != null && LocationUtil.getInstance().getCurrentLocation() != null) {
			setLocationGroupTypeOnLocations();
		}
		List<LocationGroup> locationGroups = getLocationGroups();
		LocationsNearbyAdapter adapter = new LocationsNearbyAdapter(this, locationGroups, this); 
		setListAdapter(adapter);
		showContent();
	}
	
	private List<LocationGroup> getLocationGroups() {
		List<LocationGroup> locationGroups = new ArrayList<LocationGroup>();
		// No list is passed when there are no locations
		if (locationList == null) {
			return locationGroups;
		}
		int size = locationList.getLocations().size();
		Location[] locations = locationList.getLocations().toArray(new Location[size]);
		// Arrays.sort uses Location's natural ordering, and the loop below merges only adjacent
		// equal types, so a type that appears in two separate runs yields two groups.
		Arrays.sort(locations);
		// The Unknown placeholder group is dropped if it stays empty. For example, sorted types
		// Within5Miles, Within5Miles, Farther produce two groups: Within5Miles with two locations and
		// Farther with one.
		LocationGroup currentGroup = new LocationGroup(LocationGroupType.Unknown);
		for (int i = 0; i < locations.length; i++) {
			Location location = locations[i];
			if (currentGroup.getLocationGroupType() != location.getLocationGroupType()) {
				if (currentGroup.getLocations().size() > 0) {
					locationGroups.add(currentGroup);
				}
				currentGroup = new LocationGroup(location.getLocationGroupType());
			}
			currentGroup.addLocation(location);
		}
		if (currentGroup.getLocations().size() > 0) {
			locationGroups.add(currentGroup);
		}
		return locationGroups;
	}	
	
	private void setLocationGroupTypeOnLocations() {
		List<Location> locations = locationList.getLocations();
		for (int i = 0; i < locations.size(); i++) {
			Location location = locations.get(i);
			setLocationGroupTypeOnLocation(location);
		}
	}
	
	private void setLocationGroupTypeOnLocation(Location location) {
		// The current position is stored in microdegrees, and dividing by 1e6 gives degrees:
		// 40712800 becomes 40.7128.
		double currentLatitude = LocationUtil.getInstance().getCurrentLocation().getLatitudeE6() / 1e6;
		double currentLongitude = LocationUtil.getInstance().getCurrentLocation().getLongitudeE6() / 1e6;
		double distanceFromCurrentLocation = location.distanceFrom(currentLatitude, currentLongitude);
		// Location picks the group from the distance, which the log line reports in miles.
		LocationGroupType locationGroupType = location.getLocationGroupTypeForDistance(distanceFromCurrentLocation);
		location.setLocationGroupType(locationGroupType);
		Log.d(TAG, String.format("%s is %f miles away. %s", location.name, distanceFromCurrentLocation, locationGroupType.toString()));
	}
	
}
