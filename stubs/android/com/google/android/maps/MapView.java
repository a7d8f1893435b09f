// Stand-in for the Google Maps add-on library (com.google.android.maps), which is not published
// for builds: only the members the app calls. It draws no map: it keeps its overlays and reports
// the span and centre its controller was given.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private List<Overlay> overlays = new ArrayList<Overlay>();
	private MapController controller = new MapController();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return controller.center;
	}

	public int getLatitudeSpan() {
		return controller.latitudeSpanE6;
	}

	public int getLongitudeSpan() {
		return controller.longitudeSpanE6;
	}
}
