package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lanmetra.thechurchapp.api.AppKeyResolutionDelegate;
import com.lanmetra.thechurchapp.api.Lanmetra;
import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.AppUtil;

/**
 * The app utility's start: opens the app whose key is typed as a sub app. SplashActivity starts it
 * in place of the setup only in an app utility build.
 */
public class AppUtilityActivity extends Activity implements AppKeyResolutionDelegate {
	private static final int LAYOUT = R.layout.app_utility;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LAYOUT);

		findViewById(R.id.open_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText appKey = (EditText) findViewById(R.id.app_key);
				Lanmetra.getInstance().resolveAppKey(appKey.getText().toString().trim(), AppUtilityActivity.this);
			}
		});
	}

	public void AppKeyResolved(String structureUrl, String appKey) {
		AppDetailActivity.openSubApp(this, structureUrl, appKey);
	}

	public void AppKeyResolutionError(Exception e) {
		AppUtil.showAlert(this, getString(R.string.error_app_not_opened), e.getMessage());
	}
}
