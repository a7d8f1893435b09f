// Stand-in for the Google Maps add-on library (com.google.android.maps), which is not published
// for builds: only the members the app calls. Something a MapView shows over its map.
package com.google.android.maps;

public abstract class Overlay {
}
