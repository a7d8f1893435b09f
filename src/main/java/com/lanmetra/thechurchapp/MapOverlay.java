/*
 * Keeps two parallel lists, the locations and their overlay items, so a tapped item's index also
 * finds its Location. addLocations appends to both and calls populate, after which the overlay
 * asks createItem for each of its size items. The marker is anchored at its bottom centre, so the
 * pin's tip sits on the point.
 */
package com.lanmetra.thechurchapp;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One pin per location; tapping a pin opens that location's detail screen.
 */
public class MapOverlay extends ItemizedOverlay<OverlayItem> {
	private Context context = null;
	private List<Location> locations = new ArrayList<Location>();
	private List<OverlayItem> overlayItems = new ArrayList<OverlayItem>();

	public MapOverlay(Drawable defaultMarker, Context context) {
		super(boundCenterBottom(defaultMarker));
		this.context = context;
	}

	public void addLocations(List<Location> locations) {
		for (Location location : locations) {
			// GeoPoint takes microdegrees.
			GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
			this.locations.add(location);
			overlayItems.add(new OverlayItem(point, location.name, location.getCompleteAddress()));
		}
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlayItems.get(i);
	}

	@Override
	public int size() {
		return overlayItems.size();
	}

	@Override
	protected boolean onTap(int index) {
		context.startActivity(LocationDetailActivity.getIntentForLocation(context, locations.get(index)));
		return true;
	}
}
