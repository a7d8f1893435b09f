/*
 * Plain table with the same non-selectable banner header as the grouped variant; row positions are
 * shifted by one to skip it.
 */
package com.lanmetra.thechurchapp;

import android.view.View;
import android.widget.ImageView;

import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.ImageLoader;
import com.lanmetra.util.ViewUtil;

public class HeaderPlainTableActivity extends TableActivity 
{
    static final private String TAG = "HeaderPlainTableActivity";

	@Override
	protected void configureContentForDisplay() {
    	View header = ViewUtil.inflate(R.layout.table_header, null, this);
    	ImageView bannerImage = (ImageView) header.findViewById(R.id.table_banner);

    	ImageLoader loader = getImageLoader();
    	loader.load(bannerImage, table.bannerImage.getImageSource(), true);
    	
    	getListView().addHeaderView(header, null, false);
	}
	
	/**
	 * The header occupies list position 0, so position 3 becomes row 2.
	 */
	@Override
	protected int getRowPositionOffset(int position) {
		return position - 1;
	}
}
