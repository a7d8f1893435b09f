package com.lanmetra.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;

/**
 * The device's current position, asked of Android's location service.
 */
public class LocationUtil implements LocationListener {
	static final private String PROVIDER = LocationManager.NETWORK_PROVIDER;
	private static LocationUtil instance = null;

	private GeoPoint currentLocation = null;

	public static LocationUtil getInstance() {
		if (instance == null) {
			instance = new LocationUtil();
		}
		return instance;
	}

	/**
	 * Starts from the last known position (null when there is none) and asks for a fresh one,
	 * which replaces it when it arrives.
	 */
	public void setCurrentLocationAsync() {
		LocationManager locationManager = (LocationManager) AppUtil.getContext().getSystemService(Context.LOCATION_SERVICE);
		setCurrentLocation(locationManager.getLastKnownLocation(PROVIDER));
		locationManager.requestSingleUpdate(PROVIDER, this, null);
	}

	/**
	 * Null until a position is known.
	 */
	public GeoPoint getCurrentLocation() {
		return currentLocation;
	}

	private void setCurrentLocation(Location location) {
		// GeoPoint takes microdegrees.
		currentLocation = (location == null) ? null : new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
	}

	@Override
	public void onLocationChanged(Location location) {
		setCurrentLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
