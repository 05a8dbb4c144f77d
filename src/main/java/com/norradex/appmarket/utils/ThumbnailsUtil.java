package com.norradex.appmarket.utils;

import java.util.HashMap;

/**
 * The thumbnails of the media store, image id to thumbnail path. Filled on a worker thread and read
 * on the UI thread.
 */
public class ThumbnailsUtil {

	private static final String FILE_SCHEME = "file://";

	private static final HashMap<Integer, String> thumbnails = new HashMap<Integer, String>();

	public static synchronized void clear() {
		thumbnails.clear();
	}

	public static synchronized void put(int imageId, String path) {
		thumbnails.put(imageId, path);
	}

	/**
	 * The file path of the image's thumbnail, else defaultPath; a "file://" in front is dropped, so
	 * that the answer names a File.
	 */
	public static synchronized String MapgetHashValue(int imageId, String defaultPath) {
		String path = thumbnails.get(imageId);
		if (path == null) {
			path = defaultPath;
		}
		if (path != null && path.startsWith(FILE_SCHEME)) {
			path = path.substring(FILE_SCHEME.length());
		}
		return path;
	}
}
