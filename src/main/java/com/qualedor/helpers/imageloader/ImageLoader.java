/*
 * DisplayImage starts one new thread per call. The thread reads the image from a file in the cache
 * directory named by the url's hash code, downloading it there first when the file is missing, and
 * posts the decoded bitmap back to the UI thread. Callers must tag the ImageView with the url
 * before calling, or the image is never shown.
 */
package com.qualedor.helpers.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.qualedor.utilities.SCUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images off the main thread and keeps each one in the app's cache directory, so a url is
 * fetched once. The image is shown only if the view is still tagged with its url, since list rows
 * reuse their views.
 */
public class ImageLoader {

	// Guards the cache files, so two loads of one url do not both fetch it
	private static final Object CACHE_LOCK = new Object();

	private File _cacheDir;

	public ImageLoader(Context context) {
		_cacheDir = context.getCacheDir();
	}

	public void DisplayImage(final String url, final Activity activity, final ImageView imageView) {
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (bitmap != null && url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}

	private Bitmap getBitmap(String url) {
		File file = new File(_cacheDir, String.valueOf(url.hashCode()));
		// The lock is static and held through the download, so across all loaders only one cache
		// check or fetch runs at a time.
		synchronized (CACHE_LOCK) {
			if (!file.exists() && !download(url, file)) {
				return null;
			}
		}
		// Decoding happens outside the lock; a file that cannot be decoded yields null, and then
		// nothing is shown.
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	private boolean download(String url, File file) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each give up after 30 seconds, and the timeout ends in the
			// catch below.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			// Any status other than 200 leaves no file behind, so the next request for the url
			// tries again.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream input = connection.getInputStream();
			OutputStream output = new FileOutputStream(file);
			SCUtility.CopyStream(input, output);
			output.close();
			input.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// A partly written file would be taken for a cached image
			file.delete();
			return false;
		} finally {
			// Runs on every path, including the early return for a failed status.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
