/*
 * Turns a locations feed string into a LocationList. Each entry's text keys are optional and empty
 * when absent, while its coordinates are required. Parsing stops at the first JSON fault and the
 * exception is only logged, so callers always get a list, possibly holding a title and the
 * locations read before the fault.
 */
package com.lanmetra.thechurchapp;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a locations feed: {"title","locations":[{"name","address","city","state","zip",
 * "latitude","longitude","fields":[{"name","value"}]}]}.
 */
public class LocationsParser {
	static final private String TAG = "LocationsParser";

	/**
	 * A feed that is not in this format gives the locations read before the fault (often none),
	 * which the screens show as no locations.
	 */
	public LocationList parse(String json) {
		LocationList locationList = new LocationList();
		try {
			JSONObject feed = new JSONObject(json);
			locationList.title = feed.optString("title");
			JSONArray locations = feed.getJSONArray("locations");
			for (int i = 0; i < locations.length(); i++) {
				locationList.locations.add(parseLocation(locations.getJSONObject(i)));
			}
		} catch (JSONException e) {
			Log.e(TAG, "Unable to parse locations", e);
		}
		return locationList;
	}

	private Location parseLocation(JSONObject json) throws JSONException {
		Location location = new Location();
		location.name = json.optString("name");
		location.address = json.optString("address");
		location.city = json.optString("city");
		location.state = json.optString("state");
		location.zip = json.optString("zip");
		// A missing or non-numeric latitude or longitude throws, which ends the whole parse at
		// this location, and every later entry is dropped.
		location.latitude = json.getDouble("latitude");
		location.longitude = json.getDouble("longitude");
		JSONArray fields = json.optJSONArray("fields");
		// "fields" may be absent, but each entry must be an object or the parse stops.
		for (int i = 0; fields != null && i < fields.length(); i++) {
			Field field = new Field();
			field.name = fields.getJSONObject(i).optString("name");
			field.value = fields.getJSONObject(i).optString("value");
			location.otherFields.add(field);
		}
		return location;
	}
}
