package com.lanmetra.thechurchapp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A locations feed: its title and its locations, passed to the tabs as an extra.
 */
public class LocationList implements Serializable {
	String title = "";
	ArrayList<Location> locations = new ArrayList<Location>();

	public String getTitle() {
		return title;
	}

	public List<Location> getLocations() {
		return locations;
	}
}
