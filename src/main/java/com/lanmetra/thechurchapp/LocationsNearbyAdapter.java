/*
 * Flattens the location groups into one list, each group followed by its locations, and serves it
 * to a ListView with two view types. A group header shows the group type's title string, and a
 * location row shows the name and one-line address. Only rows are enabled, so headers can't be
 * tapped, and tapping a row passes its Location to the click handler. The list is built once in
 * the constructor, so locations added to a group later are not shown.
 */
package com.lanmetra.thechurchapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The Nearby list: each group's header followed by a row per location. Header items are the
 * groups, row items the locations.
 */
public class LocationsNearbyAdapter extends BaseAdapter {
	static final private int HEADER_LAYOUT = R.layout.locations_nearby_header;
	static final private int ROW_LAYOUT = R.layout.locations_nearby_row;

	public interface LocationRowClickHandler {
		void onLocationClick(Location location);
	}

	private Context context = null;
	private LocationRowClickHandler clickHandler = null;
	private List<Object> items = new ArrayList<Object>();

	public LocationsNearbyAdapter(Context context, List<LocationGroup> locationGroups, LocationRowClickHandler clickHandler) {
		this.context = context;
		this.clickHandler = clickHandler;
		for (LocationGroup group : locationGroups) {
			items.add(group);
			items.addAll(group.getLocations());
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is a group header and type 1 a location row; recycling of convertView relies on
		// these matching getItemViewType.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return (items.get(position) instanceof LocationGroup) ? 0 : 1;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = items.get(position);
		if (item instanceof LocationGroup) {
			// A recycled view here is always of the header type, so it is the header TextView.
			TextView header = (TextView) ((convertView != null) ? convertView : ViewUtil.inflate(HEADER_LAYOUT, null, context));
			header.setText(((LocationGroup) item).getLocationGroupType().title);
			return header;
		}
		final Location location = (Location) item;
		View row = (convertView != null) ? convertView : ViewUtil.inflate(ROW_LAYOUT, null, context);
		((TextView) row.findViewById(R.id.locations_nearby_row_name)).setText(location.name);
		((TextView) row.findViewById(R.id.locations_nearby_row_address)).setText(location.getCompleteAddress());
		// The listener is set on every bind, so a recycled row calls back with its current
		// location, not the one it was first made for.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickHandler.onLocationClick(location);
			}
		});
		return row;
	}
}
