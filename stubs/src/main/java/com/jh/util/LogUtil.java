/* Replacement for the maker's SDK (com.jh.util): log lines through android.util.Log. */
package com.jh.util;

import android.content.Context;
import android.util.Log;

public class LogUtil {

	private static final String TAG = "LogUtil";

	public static void println(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static LogUtil newInstance(Context context) {
		return new LogUtil();
	}

	public void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
