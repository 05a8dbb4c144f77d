package com.prinoria.sdk.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The device's screen size in pixels, read once at start-up; 0 until then.
 */
public class DeviceUtil {

	private static int screenWidth;
	private static int screenHeight;

	public static void initDeviceInfo(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}
}
