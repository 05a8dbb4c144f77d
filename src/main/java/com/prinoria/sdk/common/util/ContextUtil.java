package com.prinoria.sdk.common.util;

import android.content.Context;

/**
 * Keeps the application's context for the utilities that are called without one.
 */
public class ContextUtil {

	private static Context appContext;

	public static void setAppContext(Context context) {
		appContext = context;
	}

	public static Context getAppContext() {
		return appContext;
	}
}
