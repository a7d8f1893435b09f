/*
 * Converts between encoded image bytes and bitmaps, and produces scaled copies with rounded
 * corners. Encoding always uses PNG, and the rounding uses a rounded-rectangle mask.
 */
package com.lanmetra.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;

public class ImageUtil {
	public static Bitmap getBitmapFromData(byte[] data) {
		// decodeByteArray returns null when the bytes do not decode to an image.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static byte[] getDataFromBitmap(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * The bitmap scaled to width x height with rounded corners; unchanged when a size or the
	 * radius is not above 0.
	 */
	public static Bitmap getRoundedBitmap(Bitmap bitmap, int width, int height, double cornerRadius) {
		if (bitmap == null || width <= 0 || height <= 0 || cornerRadius <= 0) {
			return bitmap;
		}
		// The rounded rectangle is drawn first as a mask; SRC_IN then keeps the scaled bitmap's
		// pixels only where the mask is opaque, leaving the corners transparent.
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF rect = new RectF(0, 0, width, height);
		canvas.drawRoundRect(rect, (float) cornerRadius, (float) cornerRadius, paint);
		paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true), 0, 0, paint);
		return output;
	}
}
