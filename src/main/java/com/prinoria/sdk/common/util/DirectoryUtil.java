package com.prinoria.sdk.common.util;

import android.content.Context;

import java.io.File;

/**
 * The app's cache folder: a folder of the given name under the app's external cache (its internal
 * cache when no external storage is mounted). The SDK's caches take subfolders of it.
 */
public class DirectoryUtil {

	private static DirectoryUtil instance;

	private final String cacheDirName;

	private DirectoryUtil(String cacheDirName) {
		this.cacheDirName = cacheDirName;
	}

	public static synchronized DirectoryUtil newInstance(String cacheDirName) {
		instance = new DirectoryUtil(cacheDirName);
		return instance;
	}

	/**
	 * The subfolder name of the cache folder, created when missing. Before newInstance it lies
	 * directly under the app's cache.
	 */
	public static synchronized File getCacheDir(Context context, String name) {
		File root = context.getExternalCacheDir();
		if (root == null) {
			root = context.getCacheDir();
		}
		if (instance != null) {
			root = new File(root, instance.cacheDirName);
		}
		File dir = new File(root, name);
		dir.mkdirs();
		return dir;
	}
}
