/*
 * Grouped table that puts a banner image header above its list and shifts row positions by one to
 * account for it.
 */
package com.lanmetra.thechurchapp;

import android.view.View;
import android.widget.ImageView;

import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.ImageLoader;
import com.lanmetra.util.ViewUtil;

public class HeaderGroupedTableActivity extends GroupedTableActivity 
{
    static final private String TAG = "HeaderGroupedTableActivity";

    /* (non-Javadoc)
     * @see com.lanmetra.thechurchapp.GroupedTableActivity#configureContentForDisplay()
     */
    @Override
    protected void configureContentForDisplay() {
    	// The header is added with isSelectable false, so taps on the banner are not list item
    	// clicks; table.bannerImage must be set before this runs.
    	View header = ViewUtil.inflate(R.layout.table_header, null, this);
    	ImageView bannerImage = (ImageView) header.findViewById(R.id.table_banner);
    	
    	ImageLoader loader = getImageLoader();
    	loader.load(bannerImage, table.bannerImage.getImageSource(), true);
    	
    	getListView().addHeaderView(header, null, false);
    }

	/**
	 * The header takes list position 0, so position 1 maps to row 0.
	 */
	@Override
	protected int getRowPositionOffset(int position) {
		return position - 1;
	}

    
}
