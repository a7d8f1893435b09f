/*
 * Downloads the PDF at the intent's URI into a file in the external cache, then asks another app
 * to view it. Download failures and the lack of any viewer both end on the error state.
 */
package com.lanmetra.thechurchapp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.http.AsyncHttpDownloader;
import com.lanmetra.util.http.AsyncHttpDownloaderCallback;

import java.io.File;

/**
 * Fetches the feed's PDF to a file and hands it to a PDF viewer, or says that none can open it.
 */
public class PDFActivity extends StatefulActivity {
	private static final String TAG = "PDFActivity";
	private static final int LAYOUT = R.layout.pdf;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LAYOUT);
		setTitle(null);

		Uri uri = getIntent().getData();
		// The file is named after the URI's last path segment, so two URIs ending in the same
		// segment share one cache file.
		final File file = new File(getExternalCacheDir(), uri.getLastPathSegment());
		new AsyncHttpDownloader(new AsyncHttpDownloaderCallback() {
			@Override
			public void Handle() {
				openViewer(file);
			}

			@Override
			public void Handle(byte[] data) {
			}

			@Override
			public void HandleException(Exception exception) {
				Log.e(TAG, "Unable to fetch the PDF", exception);
				showError();
			}
		}).executeWithRedirectResolution(this, uri.toString(), file);
	}

	/**
	 * Content is shown only when a viewer accepted the intent; otherwise the error text is set
	 * before the error view appears.
	 */
	private void openViewer(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/pdf");
		try {
			startActivity(intent);
			showContent();
		} catch (ActivityNotFoundException e) {
			((TextView) findViewById(R.id.error_text)).setText(R.string.error_no_pdf_viewer);
			showError();
		}
	}
}
