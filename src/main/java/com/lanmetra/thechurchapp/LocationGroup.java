package com.lanmetra.thechurchapp;

import java.util.ArrayList;
import java.util.List;

/**
 * The locations of one distance group: one section of the Nearby list.
 */
public class LocationGroup {
	private LocationGroupType locationGroupType;
	private List<Location> locations = new ArrayList<Location>();

	public LocationGroup(LocationGroupType locationGroupType) {
		this.locationGroupType = locationGroupType;
	}

	public LocationGroupType getLocationGroupType() {
		return locationGroupType;
	}

	public List<Location> getLocations() {
		return locations;
	}

	public void addLocation(Location location) {
		locations.add(location);
	}
}
