package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanmetra.thechurchapp.api.AppKeyResolutionDelegate;
import com.lanmetra.thechurchapp.api.Lanmetra;
import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.ApplicationInstance;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app detail: the detail with an open button that resolves the feed's "appKey" and opens that
 * app as a sub app. The launching app and its structure are current again when the sub app finishes.
 */
public class AppDetailActivity extends DetailActivity implements AppKeyResolutionDelegate {
	private ApplicationInstance launchingInstance = ApplicationInstance.getCurrentInstance();
	private ApplicationStructure launchingStructure = ApplicationStructure.getSharedStructure();

	@Override
	protected void showDetail(JSONObject detail) throws JSONException {
		super.showDetail(detail);

		final String appKey = detail.getString("appKey");
		View open = findViewById(R.id.detail_open);
		open.setVisibility(View.VISIBLE);
		open.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Lanmetra.getInstance().resolveAppKey(appKey, AppDetailActivity.this);
			}
		});
	}

	public void AppKeyResolved(String structureUrl, String appKey) {
		openSubApp(this, structureUrl, appKey);
	}

	public void AppKeyResolutionError(Exception e) {
		AppUtil.showAlert(this, getString(R.string.error_app_not_opened), e.getMessage());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ApplicationInstance.setCurrentInstance(launchingInstance);
		ApplicationStructure.setSharedStructure(launchingStructure);
	}

	/**
	 * Makes the app with this key the current sub-app instance and opens its tabs with the sub-app
	 * button. The activity gets onActivityResult when the sub app finishes.
	 */
	static void openSubApp(Activity activity, String structureUrl, String appKey) {
		ApplicationInstance.setCurrentInstance(ApplicationInstance.getInstance(appKey, true));

		Intent intent = new Intent(activity, MainActivity.class);
		intent.putExtra("structure", structureUrl);
		intent.putExtra("showSubAppButton", true);
		activity.startActivityForResult(intent, 0);
	}
}
