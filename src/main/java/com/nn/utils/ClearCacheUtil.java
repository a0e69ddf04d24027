package com.nn.utils;

import android.content.Context;

import java.io.File;

public class ClearCacheUtil {
	/**
	 * Deletes the files in the app's cache folder that were last changed more than the given
	 * number of days ago.
	 */
	public static void clearCache(final Context context, final int days) {
		clear(context.getCacheDir(), System.currentTimeMillis() - days * 24L * 60 * 60 * 1000);
	}

	private static void clear(final File dir, final long before) {
		final File[] files = dir == null ? null : dir.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory())
				clear(file, before);
			else if (file.lastModified() < before)
				file.delete();
		}
	}
}
