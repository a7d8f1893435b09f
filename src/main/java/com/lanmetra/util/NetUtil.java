package com.lanmetra.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.util.Log;

import com.lanmetra.thechurchapp.TheChurchApp;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class NetUtil {

	private static final String TAG = "NetUtil";

	public static boolean isOfflineUrl(String url) {
		boolean isOfflineUrl = false;

		try {
			URI uri = new URI(url);

			boolean isAbsoluteFilePath = url.startsWith("/");
			boolean isRelativeUrl = !uri.isAbsolute();
			boolean isFileScheme = "file".equals(uri.getScheme());
			boolean isAndroidResourceScheme = "android.resource".equals(uri.getScheme());

			if(isAbsoluteFilePath || (!isRelativeUrl && !isFileScheme && !isAndroidResourceScheme)) {
				isOfflineUrl = false;
			}
			else {
				isOfflineUrl = true;
			}
		} catch(Exception e) {
			Log.d(TAG, "Error checking for offline URL: " + url);
			e.printStackTrace();
		}

		return isOfflineUrl;
	}

	public static boolean offlineFileExists(String offlineUrl) {
		try {
            InputStream stream = TheChurchApp.getContext().getAssets().open(offlineUrl);
			int size = stream.available();
			stream.close();
			// An asset whose stream reports zero bytes available counts as absent.
			return size > 0;
		} catch (Exception e) {
			Log.d(TAG, "Checking to see if '" + offlineUrl + "' exists.  Attempted to open the file but couldn't " +
					"so it's most likely not an offline file");
		}

		return false;
	}

	/**
	 * Returns null when the string is neither a resolvable offline path nor a valid URL.
	 */
	public static URL getURL(String path) {
		URL url = null;
		try {
			if(isOfflineUrl(path)) {
				url = getURLFromOfflinePath(path);
			}
			else {
				url = new URL(path);
			}
		}
		catch(Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}

		return url;
	}

	public static Uri getAndroidResourceUriFromOfflineFilePath(String path) {
		String androidResource = "android.resource://%s/%s";
		// The path part is the prefixed asset path from getPathToAsset, placed after the fixed
		// package name.
		String uriPath = String.format(androidResource, "com.lanmetra.thechurchapp.connectionchurch", getPathToAsset(path));
		return Uri.parse(uriPath);
	}

	public static Uri getFileUriFromOfflineFilePath(String path) {
		String realPath = getPathToAsset(path);
		URL url = getURL(realPath);
		String newPath = (url != null) ? url.toString().replaceFirst("localhost", "/android_asset") : realPath;
		return Uri.parse(newPath);
	}

	public static String getPathToAsset(String path) {
		String resolvedPath = path;
		if(isOfflineUrl(path)) {
			// an android.resource URI has no URL form, so its path is taken as it stands
			URL url = getURL(resolvedPath);
			resolvedPath = (url != null ? url.getPath() : URI.create(path).getRawPath()).replaceFirst("^\\/", "");
			resolvedPath = resolveOfflineFilePath(resolvedPath);
		}
		return resolvedPath;
	}
	
	public static AssetFileDescriptor getAssetFileDescriptorForOfflineFile(Context context, String filePath) {
		AssetFileDescriptor afd = null;

		// Returns null for paths that aren't offline and when the asset can't be opened as a
		// descriptor.
		if(NetUtil.isOfflineUrl(filePath)) {
			try {
				String path = NetUtil.getPathToAsset(filePath);
				afd = context.getAssets().openFd(path);
			}
			catch(Exception e) {
				Log.d(TAG, "Error getting file descriptor for offline file: " + e.toString());
			}
		}

		return afd;
	}

	private static String resolveOfflineFilePath(String offlinePath) {
		final String ns = "${app.offlineFilePath}";
		String path = offlinePath;
		// A path already containing the token is left as it is, so resolving twice doesn't add a
		// second prefix.
		if(!offlinePath.contains(ns)) {
			String fmt = "%s/%s";
			path = String.format(fmt, ns, offlinePath);
		}
		return path;
	}

	private static URL getURLFromOfflinePath(String offlinePath) throws URISyntaxException, MalformedURLException {
		// resolve keeps relative paths under the localhost root; an absolute URI such as
		// android.resource: comes back from resolve unchanged and then fails in toURL.
		URI uri = new URI("file://localhost/");
		return uri.resolve(offlinePath).toURL();
	}
}
