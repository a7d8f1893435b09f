/*
 * Shows a mixed list of table items in a list view: sections as plain headers and rows with an
 * image, a title and a subtitle. Only rows report themselves enabled, so headers cannot be tapped.
 * Each row's image is requested from the shared loader with rounded corners.
 */
package com.lanmetra.thechurchapp.table;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.ImageLoader;
import com.lanmetra.util.ViewUtil;
import com.lanmetra.widgets.BetterImageView;

import java.util.List;

/**
 * Shows table items in order: a TableSection as its header, which cannot be clicked, and a
 * TableRow as a row with its image, title and subtitle.
 */
public class TableAdapter extends BaseAdapter {
	private static final double ROW_IMAGE_CORNER_RADIUS = 6;

	private Context context;
	private List<Object> items;
	private ImageLoader loader;

	public TableAdapter(Context context, List<Object> items, ImageLoader loader) {
		this.context = context;
		this.items = items;
		this.loader = loader;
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

	/**
	 * Returning false makes the list ask isEnabled for each position rather than treating every
	 * item as clickable.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Any item that is not a TableRow counts as a header and is disabled.
		return items.get(position) instanceof TableRow;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = items.get(position);

		if (item instanceof TableSection) {
			// A fresh view is inflated on every call, because a recycled view could come from the
			// other layout.
			View header = ViewUtil.inflate(R.layout.table_section_header, null, context);
			((TextView) header.findViewById(R.id.section_title)).setText(((TableSection) item).title);
			return header;
		}

		TableRow row = (TableRow) item;
		View view = ViewUtil.inflate(R.layout.table_row, null, context);
		((TextView) view.findViewById(R.id.row_title)).setText(row.title);
		((TextView) view.findViewById(R.id.row_subtitle)).setText(row.subtitle);

		BetterImageView image = (BetterImageView) view.findViewById(R.id.row_image);
		image.setCornerRadius(ROW_IMAGE_CORNER_RADIUS);
		// TableParser always sets a TableImage on each row, so row.image is not null for parsed
		// rows, though its source may be.
		loader.load(image, row.image.getImageSource(), true);
		return view;
	}
}
