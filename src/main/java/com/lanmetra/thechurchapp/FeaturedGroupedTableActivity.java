package com.lanmetra.thechurchapp;

import android.view.View;

import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.thechurchapp.table.TableImage;
import com.lanmetra.util.ImageLoader;
import com.lanmetra.util.ViewUtil;
import com.lanmetra.widgets.SlideShowImageView;

/**
 * A grouped table headed by a slide show of the featured images.
 */
public class FeaturedGroupedTableActivity extends GroupedTableActivity
{
    static final private String TAG = "FeaturedGroupedTableActivity";

	@Override
	protected void configureContentForDisplay() {
		View header = ViewUtil.inflate(R.layout.table_featured_header, null, this);
		SlideShowImageView slideShow = (SlideShowImageView) header.findViewById(R.id.table_slideshow);

		ImageLoader loader = getImageLoader();
		for (TableImage image : table.featured) {
			loader.load(slideShow.getBitmapCollection(), image.getImageSource());
		}

		// The header takes list position 0 and is not selectable.
		getListView().addHeaderView(header, null, false);
	}

	@Override
	protected int getRowPositionOffset(int position) {
		return position - 1;
	}
}
