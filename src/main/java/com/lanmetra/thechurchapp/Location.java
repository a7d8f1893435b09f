package com.lanmetra.thechurchapp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One location of a locations feed. Locations sort by their group type, nearest group first.
 */
public class Location implements Serializable, Comparable<Location> {
	static final private double METERS_PER_MILE = 1609.344;

	public String name = "";
	public String address = "";
	public String city = "";
	public String state = "";
	public String zip = "";
	double latitude = 0.0;
	double longitude = 0.0;
	ArrayList<Field> otherFields = new ArrayList<Field>();
	private LocationGroupType locationGroupType = LocationGroupType.Unknown;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Miles along the earth's surface from the given point.
	 */
	public double distanceFrom(double latitude, double longitude) {
		float[] results = new float[1];
		android.location.Location.distanceBetween(this.latitude, this.longitude, latitude, longitude, results);
		return results[0] / METERS_PER_MILE;
	}

	public LocationGroupType getLocationGroupTypeForDistance(double miles) {
		for (LocationGroupType type : LocationGroupType.values()) {
			if (miles <= type.maxMiles) {
				return type;
			}
		}
		return LocationGroupType.Unknown;
	}

	public LocationGroupType getLocationGroupType() {
		return locationGroupType;
	}

	public void setLocationGroupType(LocationGroupType locationGroupType) {
		this.locationGroupType = locationGroupType;
	}

	/**
	 * The address on one line: "1 Main St, Seattle, WA 98101". Empty when the feed gives none.
	 */
	public String getCompleteAddress() {
		return getDisplayAddress().replace("\n", ", ");
	}

	/**
	 * The street on the first line, then "city, state zip".
	 */
	public String getDisplayAddress() {
		return join(address, "\n", join(join(city, ", ", state), " ", zip));
	}

	public List<Field> getOtherFields() {
		return otherFields;
	}

	@Override
	public int compareTo(Location another) {
		return locationGroupType.compareTo(another.locationGroupType);
	}

	private static String join(String first, String separator, String second) {
		if (first.equals("")) {
			return second;
		}
		if (second.equals("")) {
			return first;
		}
		return first + separator + second;
	}
}
