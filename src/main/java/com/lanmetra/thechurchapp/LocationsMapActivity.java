/*
 * Map tab that reads the LocationList from the "locationList" extra and scans every location for
 * the latitude and longitude bounding box. It takes the box's midpoint as the center, draws one
 * pin overlay covering all locations, and zooms to fit the box. onCreate runs these steps in that
 * order because the center and zoom read the bounds the scan sets.
 */
package com.lanmetra.thechurchapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.lanmetra.thechurchapp.connectionchurch.R;

import java.util.List;

public class LocationsMapActivity extends MapActivity {
	
	static final private String TAG = "LocationsMapActivity";
	static final private int LAYOUT = R.layout.locations_map;
	static final private int PIN = R.drawable.pin;

	private LocationList locationList = null;
	
	private double centerLatitude = 0.0;
	private double centerLongitude = 0.0;
	/**
	 * Bounds start inverted, with min above max, so the first location processed replaces all
	 * four.
	 */
	private double minLatitude = 81.0;
	private double minLongitude = 181.0;
	private double maxLatitude = -81.0;
	private double maxLongitude = -181.0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(LAYOUT);
		setLocationListFromIntent();
		setMinAndMaxLatLong();
		setCenterLatLong();
		displayPinsOnMap();
		zoomMapToFitMinMaxLatLong();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void setLocationListFromIntent() {
		Intent intent = getIntent();
		if (intent.hasExtra("locationList")) {
			locationList = (LocationList) intent.getSerializableExtra("locationList");
		}
	}
	
	private void displayPinsOnMap() {
		if (locationList != null) {
			MapView mapView = (MapView) findViewById(R.id.mapView);
			// Inside the tab host, getParent returns the hosting activity and that context goes to
			// the overlay; standalone, this activity is used.
			Context context = (getParent() == null) ? this : getParent();
			Drawable drawable = this.getResources().getDrawable(PIN);
			MapOverlay mapOverlay = new MapOverlay(drawable, context); 
			mapOverlay.addLocations(locationList.getLocations());
			List<Overlay> listOfOverlays = mapView.getOverlays();
			// Clearing first leaves the pin overlay as the only one on the map.
			listOfOverlays.clear();
			listOfOverlays.add(mapOverlay);
			mapView.invalidate();
		}
	}

	private void zoomMapToFitMinMaxLatLong() {
		if (locationList != null) {
			MapView mapView = (MapView) findViewById(R.id.mapView);
			MapController controller = mapView.getController();
			// Degrees become integer microdegrees for GeoPoint, so 41.5 becomes 41500000;
			// latitudes 40 and 42 give a span of 2000000.
			GeoPoint centerGeoPoint = new GeoPoint((int) (centerLatitude * 1E6), (int) (centerLongitude * 1E6));
			GeoPoint spanGeoPoint = new GeoPoint((int) ((maxLatitude - minLatitude) * 1E6), (int) ((maxLongitude - minLongitude) * 1E6));
			controller.zoomToSpan(spanGeoPoint.getLatitudeE6(), spanGeoPoint.getLongitudeE6());
			controller.animateTo(centerGeoPoint);
			mapView.invalidate();
		}
	}
	
	/**
	 * Does nothing without a list, leaving the bounds inverted; the pin and zoom steps also skip
	 * in that case.
	 */
	private void setMinAndMaxLatLong() {
		if (locationList != null) {
			List<Location> locations = locationList.getLocations();
			for (int i = 0; i < locations.size(); i++) {
				Location location = locations.get(i);
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				updateMinMaxLatLong(latitude, longitude);
			}
		}
	}
	
	private void updateMinMaxLatLong(double latitude, double longitude) {
		minLatitude = (latitude < minLatitude) ? latitude : minLatitude;
		minLongitude = (longitude < minLongitude) ? longitude : minLongitude;
		maxLatitude = (latitude > maxLatitude) ? latitude : maxLatitude;
		maxLongitude = (longitude > maxLongitude) ? longitude : maxLongitude;
	}
	
	private void setCenterLatLong() {
		double latitudeRange = maxLatitude - minLatitude;
		double longitudeRange = maxLongitude - minLongitude;
		// Midpoint of the box: minLatitude 40 and maxLatitude 42 give a center of 41.
		centerLatitude = minLatitude + (0.5 * latitudeRange);
		centerLongitude = minLongitude + (0.5 * longitudeRange);
	}
	
}
