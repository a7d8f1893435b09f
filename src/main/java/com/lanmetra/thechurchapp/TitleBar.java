/*
 * A custom title bar view that inflates its own layout, shows a title text and paints one tint
 * layer of its background drawable. The constructor takes the shared tint color from
 * ApplicationStructure and falls back to parsing a hex string when that color is zero. Both color
 * setters end in setTitleBarColor(int), which darkens any color brighter than the HSV value
 * threshold before painting. setTitleButtonClickListener makes the chosen image button visible as
 * it attaches its listener.
 */
package com.lanmetra.thechurchapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.ParseUtil;
import com.lanmetra.util.ViewUtil;

public final class TitleBar extends LinearLayout {
	
	// resources
	
	private static final int LAYOUT = R.layout.title_bar;
	
	private static final int TITLE_BAR = R.id.titlebar_bar;
	
	private static final int BACKGROUND_TINT = R.id.titlebar_tint;
	
	private static final int TITLE_TEXT = R.id.titlebar_title;
	
	/**
	 * Upper bound for the HSV value (brightness) component, on its 0 to 1 scale.
	 */
	private static final float BG_COLOR_VALUE_THRESHOLD = 0.75f;
		
	// members
	
	private Context context;
	
	private View backgroundView;
		
	private View layout;
	
	private String title;
	
	// constructor method
	
	public TitleBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		layout = ViewUtil.inflate(LAYOUT, this, context);
		backgroundView = layout.findViewById(TITLE_BAR);
						
		final int tintColor = ApplicationStructure.getSharedStructure().getTintColor();
		// A zero tint means the shared structure has no color set, so the string form is parsed
		// instead.
		if(tintColor == 0) {
				
			setTitleBarColor("${app.titleBarColor}");
		} else {
			
			setTitleBarColor(tintColor);
		}
	}
	
	// public methods
	
	public void setTitle(String title) {
		
		if(title == null) title = "";
		this.title = title;
		
		TextView titleView = (TextView) layout.findViewById(TITLE_TEXT);
		if(titleView != null) titleView.setText(title);
	}
	
	public String getTitle() {
		
		return title;
	}
	
	public void setTitleBarColor(String hexColor) {
		
		hexColor = (hexColor == null ? "#000000" : hexColor);
		
		int color = ParseUtil.optionalHexColor("TitleBar", hexColor);
		// A zero result from the parser is treated as black, so the bar is always painted with
		// some color.
		if(color == 0) color = Color.BLACK;
		
		setTitleBarColor(color);
	}
	
	public void setTitleBarColor(int color) {
		
		// Zero is also fully transparent black, so it cannot be requested here; it always becomes
		// opaque black.
		if(color == 0) color = Color.BLACK;
		
		// scale the color if it's too bright
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Hue and saturation are kept and only brightness is capped: white (value 1.0) becomes a
		// grey of about #BFBFBF, because 0.75 × 255 ≈ 191.
		if(hsv[2] > BG_COLOR_VALUE_THRESHOLD) hsv[2] = BG_COLOR_VALUE_THRESHOLD;
		
		// The background must be a LayerDrawable holding a GradientDrawable layer with the tint
		// id, or these casts fail.
		LayerDrawable background = (LayerDrawable) backgroundView.getBackground();
		GradientDrawable tint = (GradientDrawable) background.findDrawableByLayerId(BACKGROUND_TINT);
		// The original alpha is reapplied, because the HSV array carries no alpha.
		tint.setColor(Color.HSVToColor(Color.alpha(color), hsv));
	}
		
	public void setTitleButtonClickListener(int id, OnClickListener listener) {
	
		// The search runs from this view, so any descendant id works, but it must be an
		// ImageButton.
		ImageButton button = (ImageButton) findViewById(id);
		button.setVisibility(VISIBLE);
		button.setOnClickListener(listener);
	}
	
	public void setTitleTextClickListener(OnClickListener listener) {
		
		TextView text = (TextView) layout.findViewById(TITLE_TEXT);
		text.setOnClickListener(listener);
	}
}
