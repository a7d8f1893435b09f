/*
 * Reads the structure URL from the intent's "structure" extra, registers itself as the current app
 * instance's tab activity, and asks the shared client to load the structure. On success the parsed
 * structure becomes the shared one and its navigation items build the tabs. A parse failure, an
 * empty item list or a load error is logged, opens the failure screen and finishes this one.
 */
package com.lanmetra.thechurchapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanmetra.thechurchapp.api.Lanmetra;
import com.lanmetra.thechurchapp.api.StructureDelegate;
import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.ApplicationInstance;

/**
 * The start after the splash: loads the "structure" extra and shows one tab per navigation item.
 */
public class MainActivity extends SubtabsActivity implements StructureDelegate {
	private static final String TAG = "MainActivity";

	public MainActivity() {
		super();
		// Set in the constructor, so the inherited layout field is in place before any lifecycle
		// call reads it.
		LAYOUT = R.layout.main;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationInstance.getCurrentInstance().setTabActivity(this);
		Lanmetra.getInstance().loadStructure(getIntent().getStringExtra("structure"), HandlerType.Structure.name(), this);
	}

	@Override
	public void StructureLoaded(String structure) {
		ApplicationStructure applicationStructure = new ApplicationStructure();
		applicationStructure.parse(structure);
		if (applicationStructure.didFailToLoad() || applicationStructure.getNavigationItems().isEmpty()) {
			StructureLoadError(new Exception("Structure could not be parsed"));
			return;
		}
		ApplicationStructure.setSharedStructure(applicationStructure);
		navItems = applicationStructure.getNavigationItems();
		initializeTabHost();
		configureTabHost();
	}

	@Override
	public void StructureLoadError(Exception e) {
		Log.e(TAG, "Unable to load structure: " + e);
		startActivity(new Intent(this, FailureActivity.class));
		finish();
	}
}
