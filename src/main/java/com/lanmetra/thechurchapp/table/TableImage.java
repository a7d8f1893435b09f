package com.lanmetra.thechurchapp.table;

public class TableImage {
	private String imageSource;

	public TableImage(String imageSource) {
		this.imageSource = imageSource;
	}

	/**
	 * Null when the feed names no image.
	 */
	public String getImageSource() {
		return imageSource;
	}
}
