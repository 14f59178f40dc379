/*
 * Fetches pictures by URL, first from the file cache and otherwise over HTTP into that cache, then
 * decodes them to bitmaps. DisplayImage runs this on a background thread and posts the bitmap to
 * the ImageView on the main thread. getImageUri saves a bitmap to the device's image store and
 * returns the content URI it gets.
 */
package com.zalrevan.restaurant.properties;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads pictures through the FileCache, off the main thread when shown in an ImageView.
 */
public class ImageLoader {

	private static final String TAG = ImageLoader.class.getName();
	/**
	 * Static and single-threaded, so every ImageLoader shares one worker, and downloads run one at
	 * a time in the order they were submitted.
	 */
	private static final ExecutorService executorService = Executors.newSingleThreadExecutor();
	private FileCache fileCache;
	private Context mContext;
	/**
	 * Bound to the main looper, so the posted setImageBitmap always runs on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		mContext = context;
		fileCache = new FileCache(context);
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				// On a null bitmap nothing is posted, and the view keeps whatever it already
				// showed.
				if (bitmap != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				}
			}
		});
	}

	/**
	 * Returns the cached picture, or downloads it into the cache first; null when it can't be had.
	 */
	public Bitmap getBitmap(String url) {
		// The cache file's name is the URL's hashCode, so the same URL always maps to the same
		// file.
		File file = fileCache.getFile(url);
		// decodeFile returns null when the file is missing or cannot be decoded, and that case
		// leads to the download below.
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap != null) {
			return bitmap;
		}
		try {
			// This does network work on the calling thread, so getBitmap must not be called on the
			// main thread.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.close();
			is.close();
			conn.disconnect();
			// The saved file is decoded; if the body was not an image this gives null, and the
			// file stays in the cache.
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			// Any failure in connecting, reading or writing ends here with a log entry and a null
			// result.
			Log.e(TAG, "getBitmap " + url, e);
			return null;
		}
	}

	/**
	 * Puts the bitmap into the shared pictures, where a share target can read it.
	 */
	public Uri getImageUri(Bitmap bitmap) {
		// Inserts the bitmap into the device's image store with the title "My Favorite" and parses
		// the returned content URI string.
		String path = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bitmap, "My Favorite", null);
		return Uri.parse(path);
	}
}
