package com.lanmetra.thechurchapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanmetra.thechurchapp.api.Lanmetra;
import com.lanmetra.thechurchapp.api.StructureDelegate;

/**
 * Sub tabs from a structure file: the feed is a structure XML whose tabs become this screen's tabs.
 * It is parsed into a structure of its own, so the shared structure (the main tabs) is untouched.
 */
public class StructureFileSubtabsActivity extends SubtabsActivity implements StructureDelegate {

	static final private String TAG = "StructureFileSubtabsActivity";

	private ApplicationStructure structure = new ApplicationStructure();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		setTitle(title != null ? title : getIntent().getStringExtra("altTitle"));

		String feedUrl = getIntent().getData().toString();
		Lanmetra.getInstance().loadStructure(feedUrl, HandlerCommon.getHandlerName(getIntent()), this);
	}

	/* 
	 * StructureDelegate methods
	 */
	@Override
	public void StructureLoaded(String xml) {
		structure.parse(xml);
		navItems = structure.getNavigationItems();
		// The tab screens hide their own title bar.
		for (NavigationItem item : navItems) {
			item.getNavigationHandler().setSubtabHandler(true);
		}
		initializeTabHost();
		configureTabHost();
	}

	@Override
	public void StructureLoadError(Exception e) {
		Log.e(TAG, "Unable to load structure file");
		Intent intent = new Intent(this, FailureActivity.class);
		startActivity(intent);
		finish();
	}
}
