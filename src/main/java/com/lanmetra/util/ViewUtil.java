/*
 * Helpers for Android views: switching visibility between visible and gone, inflating layouts,
 * converting dp and sp to pixels, detaching background drawables down a view tree, and resizing
 * layout params to fit a target size. Each method is static and stands alone, except that the two
 * pixel converters take their context from AppUtil.
 */
package com.lanmetra.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {
	public static void hideConditionally(View view, boolean hideConditions) {
		showConditionally(view, !hideConditions);
	}
	public static void showConditionally(View view, boolean showConditions) {
		// A null view is ignored, so callers need no null check of their own.
		if (view != null) {
			if (showConditions) {
				view.setVisibility(View.VISIBLE);
			} else {
				// GONE rather than INVISIBLE, so the hidden view also takes no layout space.
				view.setVisibility(View.GONE);
			}
		}
	}

	public static View inflate(int resource, ViewGroup root, Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return layoutInflater.inflate(resource, root);
	}

	public static int pixelsFromDIP(double dip) {
		Context context = AppUtil.getContext();
		// applyDimension multiplies by the display density and the cast truncates: 10 dp at
		// density 1.5 gives 15, and 0.5 dp at density 1.5 gives 0.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dip, context.getResources().getDisplayMetrics());
	}

	public static int pixelsFromSP(double sp) {
		Context context = AppUtil.getContext();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float) sp, context.getResources().getDisplayMetrics());
	}

	public static float getDimensionInSP(Context context, int dimenResource){
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		float pixels = context.getResources().getDimension(dimenResource);
		// getDimension returns pixels, so dividing by scaledDensity converts back to sp: 30 px at
		// a scaled density of 2.0 gives 15.
		return pixels/scale;
	}

	public static void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				// Children are visited before removeAllViews, because after removal the child
				// count is zero.
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				try{
					((ViewGroup) view).removeAllViews();
				}catch(Exception e){
					// failures while removing child views are ignored
				}
			}
		}
	}

	/** scales layout params so that the longer side matches the given size */
	public static ViewGroup.LayoutParams scaleLayoutParams(ViewGroup.LayoutParams layoutParams, float viewWidth, float viewHeight) {
		float width = layoutParams.width;
		float height = layoutParams.height;

		// Example: params of 200 by 100 with viewWidth 400 become 400 by 200. Equal sides take the
		// else branch and match viewHeight.
		if (width > height) {
			height = getScaledValue(width, viewWidth, height);
			width = viewWidth;
		} else {
			width = getScaledValue(height, viewHeight, width);
			height = viewHeight;
		}

		layoutParams.width = (int) width;
		layoutParams.height = (int) height;

		return layoutParams;
	}

	private static float getScaledValue(float source, float destination, float valueToScale) {
		float scale = destination / source;
		return scale * valueToScale;
	}
}
