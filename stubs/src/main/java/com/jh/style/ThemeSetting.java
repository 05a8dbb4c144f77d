/*
 * Stand-in for the maker's SDK theme switcher (com.jh.style): the app ships one theme, the
 * one its manifest gives, so there is nothing to switch.
 */
package com.jh.style;

import android.app.Activity;

public class ThemeSetting {

	public static void setTheme(Activity activity) {
	}
}
