/*
 * Adapts a list of Field objects to rows that each show a field's name above its value, reusing
 * recycled rows when the list offers them.
 */
package com.lanmetra.thechurchapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.ViewUtil;

import java.util.List;

/**
 * Rows of a location's fields: the name above its value.
 */
public class OtherFieldsAdapter extends ArrayAdapter<Field> {
	static final private int ROW_LAYOUT = R.layout.location_detail_field;

	public OtherFieldsAdapter(Context context, List<Field> fields) {
		super(context, ROW_LAYOUT, fields);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already has this layout, so only its two texts need resetting.
		View row = (convertView != null) ? convertView : ViewUtil.inflate(ROW_LAYOUT, null, getContext());
		Field field = getItem(position);
		((TextView) row.findViewById(R.id.location_detail_field_name)).setText(field.name);
		((TextView) row.findViewById(R.id.location_detail_field_value)).setText(field.value);
		return row;
	}
}
