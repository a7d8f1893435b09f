/*
 * Loads the feed at the intent's URI, parses it into items and lists each item's title and date.
 * Tapping an item opens the browser screen on its link, passing its title and the best available
 * body text.
 */
package com.lanmetra.thechurchapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lanmetra.thechurchapp.api.StructureDelegate;
import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.LangUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An RSS or Atom feed as a list of titles and dates; an item opens the internal browser on its
 * link with its content.
 */
public class RssListActivity extends StatefulListActivity implements StructureDelegate {
	private static final String TAG = "RssListActivity";
	private static final int LAYOUT = R.layout.rss_list;

	/**
	 * Kept after parsing so that a click position indexes the same item that was drawn in that
	 * row.
	 */
	private List<FeedItem> items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LAYOUT);
		setTitle(null);

		// The feed URL comes from the intent's data, and the answer returns through
		// StructureLoaded or StructureLoadError.
		getHandlerCommon().loadStructure(getIntent().getData().toString(), this);
	}

	public void StructureLoaded(String feed) {
		items = new RssParser().parse(feed);

		// Each row map's keys match the from-array below, which places "title" in text1 and "date"
		// in text2.
		List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (FeedItem item : items) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("title", item.getTitle());
			row.put("date", item.getDate());
			rows.add(row);
		}
		setListAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] {"title", "date"}, new int[] {android.R.id.text1, android.R.id.text2}));
		showContent();
	}

	public void StructureLoadError(Exception e) {
		Log.e(TAG, "Unable to load feed", e);
		showError();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		FeedItem item = items.get(position);
		// The body is chosen in order: encoded content, then content, then description. For
		// example, an encoded value of "  " with null content falls through to the description.
		String content = item.getContentEncoded();
		if (LangUtil.isBlank(content)) {
			content = LangUtil.isBlank(item.getContent()) ? item.getDescription() : item.getContent();
		}

		Intent intent = new Intent(this, BrowserActivity.class);
		// The item's link becomes the browser's data, and the chosen text travels as the "content"
		// extra.
		intent.setData(Uri.parse(item.getLink()));
		intent.putExtra("title", item.getTitle());
		intent.putExtra("content", content);
		startActivity(intent);
	}
}
