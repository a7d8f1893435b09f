// Stand-in for the Google Maps add-on library (com.google.android.maps), which is not published
// for builds: only the members the app calls. It keeps the span and centre it is given; there is
// no map to move.
package com.google.android.maps;

public class MapController {
	int latitudeSpanE6;
	int longitudeSpanE6;
	GeoPoint center = new GeoPoint(0, 0);

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		latitudeSpanE6 = latSpanE6;
		longitudeSpanE6 = lonSpanE6;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}
}
