package com.lanmetra.thechurchapp;

import com.lanmetra.thechurchapp.connectionchurch.R;

/**
 * Distance groups, nearest first; the order is the order of the Nearby list. A distance belongs to
 * the first group whose limit (miles) it does not pass. Unknown is for locations with no distance.
 */
public enum LocationGroupType {
	Within5Miles(5, R.string.locations_within_5_miles),
	Within25Miles(25, R.string.locations_within_25_miles),
	Within100Miles(100, R.string.locations_within_100_miles),
	Farther(Double.MAX_VALUE, R.string.locations_farther),
	Unknown(Double.NaN, R.string.locations_unknown);

	final double maxMiles;
	final int title;

	LocationGroupType(double maxMiles, int title) {
		this.maxMiles = maxMiles;
		this.title = title;
	}
}
