package com.prinoria.sdk.common.util;

import android.util.Log;

/**
 * The SDK's log.
 */
public class Logg {

	private static final String TAG = "Logg";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
