/*
 * Thin wrappers over android.util.Log that drop every message unless BasicConfig.IS_DEBUG_MODE is
 * set.
 */
package com.prinoria.sdk.common.util;

import android.util.Log;

import com.norradex.appmarket.cfg.BasicConfig;

/**
 * The SDK's log: written only in debug mode (BasicConfig.IS_DEBUG_MODE).
 */
public class Logg {

	/**
	 * The tag of the one-argument d only; the other methods take their tag from the caller.
	 */
	private static final String TAG = "Logg";

	public static void d(String msg) {
		if (!BasicConfig.IS_DEBUG_MODE) {
			return;
		}
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (!BasicConfig.IS_DEBUG_MODE) {
			return;
		}
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (!BasicConfig.IS_DEBUG_MODE) {
			return;
		}
		Log.e(tag, msg);
	}
}
