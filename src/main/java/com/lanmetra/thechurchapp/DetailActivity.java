/*
 * Loads a detail feed from the URL in the intent's data through the handler common's structure
 * loader, and shows a loading state until StructureLoaded or StructureLoadError arrives. A feed
 * that is not a JSON object, or a subclass field that fails to read, takes the same error path,
 * which logs and shows the error state. showDetail fills the fixed views from optional keys, so a
 * missing key shows as empty text. Subclasses override it, call super first, then add their own
 * fields, and showMedia adds one button per media row that opens that row's handler.
 */
package com.lanmetra.thechurchapp;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmetra.thechurchapp.api.StructureDelegate;
import com.lanmetra.thechurchapp.connectionchurch.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A media detail from the feed named by the intent's data: title, subtitle, date, image,
 * description, media rows that open their own handlers, and the sharing bar.
 */
public class DetailActivity extends StatefulActivity implements StructureDelegate {
	static final private String TAG = "DetailActivity";
	static final private int LAYOUT = R.layout.detail;

	/**
	 * Subclasses set their sharing bar style in their constructor.
	 */
	protected int sharingStyle = SharingView.MEDIA_STYLE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LAYOUT);
		showLoading();
		getHandlerCommon().loadStructure(getIntent().getData().toString(), this);
	}

	@Override
	public void StructureLoaded(String json) {
		try {
			// showContent runs only after showDetail finishes, so a JSONException partway through
			// leaves the error state shown instead of a half-filled screen.
			showDetail(new JSONObject(json));
			showContent();
		} catch (JSONException e) {
			StructureLoadError(e);
		}
	}

	@Override
	public void StructureLoadError(Exception e) {
		Log.e(TAG, "Unable to load detail: " + e);
		showError();
	}

	/**
	 * Subclasses show their own fields after these.
	 */
	protected void showDetail(JSONObject detail) throws JSONException {
		setTitle(detail.optString("title"));
		setText(R.id.detail_title, detail.optString("title"));
		setText(R.id.detail_subtitle, detail.optString("subtitle"));
		setText(R.id.detail_date, detail.optString("date"));
		setText(R.id.detail_description, detail.optString("description"));
		// With the null default, the image loader gets no source when "image" is absent, rather
		// than an empty string.
		getImageLoader().load((ImageView) findViewById(R.id.detail_image), detail.optString("image", null));
		showMedia(detail.optJSONArray("media"));

		SharingView sharingView = (SharingView) findViewById(R.id.detail_sharing);
		sharingView.setStyle(sharingStyle);
		sharingView.setSharing(Sharing.parse(detail.optJSONObject("sharing")));
	}

	protected void setText(int id, String text) {
		TextView textView = (TextView) findViewById(id);
		textView.setText(text);
	}

	private void showMedia(JSONArray media) throws JSONException {
		LinearLayout container = (LinearLayout) findViewById(R.id.detail_media);
		for (int i = 0; media != null && i < media.length(); i++) {
			final JSONObject row = media.getJSONObject(i);
			Button button = new Button(this);
			button.setText(row.optString("title"));
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NavigationHandler nav = new NavigationHandler(row.optString("handler"), row.optString("url"));
					NavigationHandler.loadHandler(TAG, nav, DetailActivity.this);
				}
			});
			container.addView(button);
		}
	}
}
