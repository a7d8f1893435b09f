/*
 * Unzips a buffered stream into a directory as an AsyncTask. setInputStream and setOutputPath must
 * be called before execute; if either is missing, doInBackground returns without doing anything.
 * Each entry is checked so it stays under the output path, then written with progress reports.
 * Note that onStart, onEnd and onFailed are called from the background thread, while onChange
 * arrives through publishProgress on the UI thread.
 */
package com.lanmetra.util;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CompressionUtil extends AsyncTask<Void, Integer, Void> {
	public interface ProgressListener {
		void onStart(String path);
		void onChange(int progress, int max);
		void onEnd();
		void onFailed(Exception e);
	}
	
	/**
	 * 2 MiB, allocated once per file entry and used both as the read buffer and as the size of the
	 * output buffer.
	 */
	private static final int BUFFER_SIZE = 2048 * 1024;
	
	private ProgressListener listener;
	private BufferedInputStream inputStream;
	private String outputPath;
	
	public CompressionUtil(ProgressListener listener) {
		super();
		
		this.listener = listener;
	}
	
	public void setInputStream(BufferedInputStream inputStream) {
		this.inputStream = inputStream;
	}
	
	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		if (this.inputStream != null && this.outputPath != null) {
			FileUtil.ensureDirectoryExists(this.outputPath);
			
			try {
				// Any failure, including a rejected entry path, stops the whole archive and
				// reaches the listener's onFailed.
				this.unzip();
			} catch(Exception ex) {
				this.notifyFailed(ex);
			}
		}
		
		return null;
	}
	
	protected void onProgressUpdate(Integer... params) {
		// params[0] is the bytes written so far and params[1] the entry's declared size.
		this.notifyProgress(params[0], params[1]);
	}
	
	protected void onPostExecute(Void result) {

	}
	
	private void unzip() throws IOException {
		ZipInputStream zis = new ZipInputStream(this.inputStream);
		ZipEntry zipEntry;
		
		// Read each entry
		try {
			while ((zipEntry = zis.getNextEntry()) != null) {
				if (zipEntry.isDirectory()) {
					FileUtil.ensureDirectoryExists(this.resolveEntryPath(zipEntry));
				} else {
					this.uncompress(zipEntry, zis);
				}
			}
		} finally {
			// On success and failure alike. It also closes the supplied input stream.
			zis.close();
		}
	}
	
	/**
	 * The entry name is appended to outputPath directly, so outputPath must end with a separator.
	 * With "/data/out/", an entry "../x.txt" resolves to "/data/x.txt", which lies outside the
	 * output path and raises IOException.
	 */
	private String resolveEntryPath(ZipEntry zipEntry) throws IOException {
		String path = this.outputPath + zipEntry.getName();
		String base = new File(this.outputPath).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!target.equals(base) && !target.startsWith(basePrefix)) {
			throw new IOException("Zip entry is outside of the output path: " + zipEntry.getName());
		}
		return path;
	}
	
	private void notifyStart(String path) {
		if (this.listener != null) {
			this.listener.onStart(path);
		}
	}
	
	private void notifyProgress(int currentBytes, int totalBytes) {
		if (this.listener != null) {
			this.listener.onChange(currentBytes, totalBytes);
		}
	}
	
	private void notifyEnd() {
		if (this.listener != null) {
			this.listener.onEnd();
		}
	}
	
	private void notifyFailed(Exception ex) {
		if (this.listener != null) {
			this.listener.onFailed(ex);
		}
	}
	
	private void uncompress(ZipEntry zipEntry, ZipInputStream zipInputStream) throws FileNotFoundException, IOException {
		// Create the file
		String path = this.resolveEntryPath(zipEntry);
		// ZipEntry.getSize gives -1 when the archive does not record a size, so onChange may
		// receive -1 as its maximum.
		int totalBytes = (int)zipEntry.getSize();
		
		this.notifyStart(path);
		
		int currentBytes = 0;
		byte[] buffer = new byte[BUFFER_SIZE];
		// An archive need not list the folders its files sit in.
		FileUtil.ensureDirectoryExists(new File(path).getParent());
		FileOutputStream fileOutputStream = new FileOutputStream(path);
		
		if (fileOutputStream != null) {
			BufferedOutputStream dest = new BufferedOutputStream(fileOutputStream, buffer.length);
		
			try {
				// Fill it with data
				int count;
				while ((count = zipInputStream.read(buffer, 0, buffer.length)) != -1) {
					dest.write(buffer, 0, count);
					currentBytes += count;
					
					this.publishProgress(currentBytes, totalBytes);
				}
				
				// Close
				dest.flush();
			} finally {
				dest.close();
				fileOutputStream.flush();
				fileOutputStream.close();
			}
		}
		
		// Runs after each entry, so onEnd fires once per extracted file rather than once for the
		// whole archive.
		zipInputStream.closeEntry();
		
		this.notifyEnd();
	}
}
