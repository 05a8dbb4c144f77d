/*
 * Thin wrapper that passes tag and message straight to Log.e.
 */
package com.norradex.appmarket.utils;

import android.util.Log;

public class JHLogUtil {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
