package com.lanmetra.thechurchapp;

import com.lanmetra.thechurchapp.connectionchurch.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event detail: the detail with the event's location and the event sharing style.
 */
public class EventActivity extends DetailActivity {

	public EventActivity() {
		super();
		sharingStyle = SharingView.EVENT_STYLE;
	}

	@Override
	protected void showDetail(JSONObject detail) throws JSONException {
		super.showDetail(detail);
		setText(R.id.detail_location, detail.optString("location"));
	}
}
