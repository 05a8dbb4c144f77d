/*
 * Gives the private SharedPreferences file named "appmarket", so every caller reads and writes the
 * same settings.
 */
package com.norradex.appmarket.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings file.
 */
public class SharedPreferencesUtils {

	private static final String NAME = "appmarket";

	public static SharedPreferences getInstance(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
