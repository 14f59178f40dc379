package com.zalrevan.restaurant.properties;

import android.app.ActionBar;
import android.content.Context;

import com.zalrevan.restaurant.R;

import java.io.File;

/**
 * The folder where ImageLoader keeps the pictures it downloaded, one file per URL.
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		// Inside the app's cache directory, which the system may clear at any time.
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public File getFile(String url) {
		// The file name is the URL's hashCode in decimal and may be negative. For example, "ab"
		// gives 97 * 31 + 98 = 3105.
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	public static class ActionBarProperties {

		/**
		 * Replaces the action bar's own title with the app's title bar (menu, title, share and
		 * plus buttons).
		 */
		public static void setActionBarStandard(ActionBar actionBar) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			// title_bar holds title_bar_title, which the fragments rewrite on each screen change.
			actionBar.setCustomView(R.layout.title_bar);
		}
	}
}
