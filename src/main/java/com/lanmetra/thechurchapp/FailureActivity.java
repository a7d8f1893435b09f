package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lanmetra.thechurchapp.connectionchurch.R;

/**
 * Shown when the app's setup or content can't be loaded.
 */
public class FailureActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error);
		((TextView) findViewById(R.id.error_text)).setText(R.string.failure_message);
	}
}
