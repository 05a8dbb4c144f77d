package com.norradex.appmarket.utils;

public class Utility {

	/**
	 * The extension of a file name, lower case and without the dot ("a.APK" gives "apk"); null
	 * when the name has none.
	 */
	public static String getFileExtension(String fileName) {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		if (dot < 0 || dot == fileName.length() - 1) {
			return null;
		}
		return fileName.substring(dot + 1).toLowerCase();
	}
}
