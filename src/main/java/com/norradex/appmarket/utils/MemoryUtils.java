package com.norradex.appmarket.utils;

import android.content.Context;

import java.text.DecimalFormat;

/**
 * Sizes in bytes as text, in steps of 1024, and the phone's memory figures.
 */
public class MemoryUtils {

	private static final String[] UNITS = { "B", "KB", "MB", "GB" };

	/**
	 * The size with its unit, e.g. "4.77MB"; shortFormat keeps one decimal instead of two.
	 */
	public static String formatFileSize(long size, boolean shortFormat) {
		return format(size, shortFormat ? "0.#" : "0.##") + UNITS[unitIndex(size)];
	}

	/**
	 * The number of formatFileSize without the unit, e.g. "4.77" for 5,000,000 bytes.
	 */
	public static String formatSize(long size) {
		return format(size, "0.##");
	}

	public static long getTotalMemorySize(Context context) {
		return GetMemoryInfoUtils.getTotalMemorySize(context);
	}

	public static long getAvailableMemory(Context context) {
		return GetMemoryInfoUtils.getAvailableMemory(context);
	}

	public static int getUsedPercentValue(long totalMemorySize, long availableSize) {
		return GetMemoryInfoUtils.getUsedPercentValue(totalMemorySize, availableSize);
	}

	private static int unitIndex(long size) {
		int i = 0;
		for (double s = size; s >= 1024 && i < UNITS.length - 1; s /= 1024) {
			i++;
		}
		return i;
	}

	private static String format(long size, String pattern) {
		return new DecimalFormat(pattern).format(size / Math.pow(1024, unitIndex(size)));
	}
}
