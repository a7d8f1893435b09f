/*
 * Displays bitmaps like a plain ImageView, but when the corner radius is positive it clears the
 * background to transparent and rounds each incoming bitmap to the view's current width and height
 * before handing it on.
 */
package com.lanmetra.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanmetra.util.ImageUtil;

public class BetterImageView extends ImageView
{		
	public BetterImageView(Context context) { super(context); }
	public BetterImageView(Context context, AttributeSet attrs) { super(context, attrs); }
	public BetterImageView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
	
	/**
	 * Zero or negative disables rounding; a change only affects later setImageBitmap calls, since
	 * already shown bitmaps are not reprocessed.
	 */
	private double  		cornerRadius = 0.0f;
	
	public double getCornerRadius() 					{ return cornerRadius; 	}
	public void setCornerRadius(double value) 		{ cornerRadius = value; }
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		if (cornerRadius > 0) {
			setBackgroundColor(Color.TRANSPARENT);
			// getWidth and getHeight are 0 until the view has been laid out, so calls made earlier
			// pass a zero size.
			bitmap = ImageUtil.getRoundedBitmap(bitmap, getWidth(), getHeight(), cornerRadius);
		}
		super.setImageBitmap(bitmap);
	}
}
