/*
 * Detail screen for one Location read from the "location" extra. onCreate inflates the layout,
 * reads the location, sets the title, then appends one small table per field to the tables
 * container, address first and the location's other fields after it, and finally shows the content
 * state. The location must be read before the other steps, which all do nothing when it is null.
 */
package com.lanmetra.thechurchapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationDetailActivity extends StatefulActivity {

	//Begin instance variables
	private Location location = null;
	//End instance variables

	// Begin Static Final
	static final private String TAG = "LocationDetailActivity";
	static final private int LAYOUT = R.layout.location_detail;
	static final private int TITLE = R.id.location_detail_title;
	static final private int TABLES_CONTAINER= R.id.location_detail_tables_container;
	static final private int TABLE_LAYOUT = R.layout.location_detail_table;
	// End Static Final

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LAYOUT);
		setLocationFromIntent();
		setTitleText();
		showAddressIfAvailable();
		showOtherFields();
		showContent();
	}

	/**
	 * Callers build the intent here so the key matches what setLocationFromIntent reads; a null
	 * location leaves the intent without extras, and the screen shows only the empty layout.
	 */
	public static Intent getIntentForLocation(Context context, Location location) {
		Intent intent = new Intent(context, LocationDetailActivity.class);
		if (location != null) {
			Bundle extras = new Bundle();
			extras.putSerializable("location", location);
			intent.putExtras(extras);
		}

		return intent;		
	}

	private void setLocationFromIntent() {
		Intent intent = getIntent();
		if (intent.hasExtra("location")) {
			location = (Location) intent.getSerializableExtra("location");
		}
	}

	private void setTitleText() {
		if (location != null) {
			TextView title = (TextView) findViewById(TITLE);
			title.setText(location.name);			
		}
	}

	private void showAddressIfAvailable() {
		// The complete address decides whether an address row appears, while the display form is
		// what gets shown; getCompleteAddress must not return null, since equals is called on its
		// result.
		if (location != null && !location.getCompleteAddress().equals("")) {
			String address = location.getDisplayAddress();
			Field addressField = getKeyValuePairAsField("address", address);
			addFieldTableToContainer(addressField);
		}
	}

	/**
	 * Each field gets its own table: it is wrapped in a one-item list so OtherFieldsAdapter can
	 * build row 0, which goes into a freshly inflated table layout that is then appended to the
	 * container in call order.
	 */
	private void addFieldTableToContainer(Field field) {
		List<Field> fields = getFieldAsList(field);
		ViewGroup container = (ViewGroup) findViewById(TABLES_CONTAINER); 
		LinearLayout table = (LinearLayout) ViewUtil.inflate(TABLE_LAYOUT, null, this);
		table.setLayoutParams(getTableLayoutParams());
		OtherFieldsAdapter adapter = new OtherFieldsAdapter(this, fields);
		View view = adapter.getView(0, null, table);
		table.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		container.addView(table);
	}

	private LinearLayout.LayoutParams getTableLayoutParams() {
		LinearLayout.LayoutParams tableLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A 20 pixel top margin separates consecutive tables.
		tableLayoutParams.setMargins(0, 20, 0, 0);
		return tableLayoutParams;
	}

	private void showOtherFields() {
		if (location != null) {
			// Other fields take the same path as the address, so each one appears as its own table
			// below it.
			List<Field> fields = location.getOtherFields();
			for (Field field : fields) {
				addFieldTableToContainer(field);
			}	
		}
	}

	private Field getKeyValuePairAsField(String key, String value) {
		Field field = new Field();
		field.name = key;
		field.value = value;
		return field;
	}

	private List<Field> getFieldAsList(Field field) {
		List<Field> fields = new ArrayList<Field>();
		fields.add(field);
		return fields;
	}

}
