/* Replacement for the maker's SDK (com.jh.common.utils): the remember-password setting. */
package com.jh.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingConfigDao {

	private static final String REMEMBER_PASS = "rememberPass";

	private final SharedPreferences prefs;

	public SettingConfigDao(Context context) {
		prefs = context.getSharedPreferences("jh_setting_config", Context.MODE_PRIVATE);
	}

	/** Whether the sign-in screen fills in the saved password. */
	public boolean getRememberPass() {
		return prefs.getBoolean(REMEMBER_PASS, false);
	}

	/** Sets the same flag that getRememberPass reads. */
	public void saveLoginName(boolean remember) {
		prefs.edit().putBoolean(REMEMBER_PASS, remember).commit();
	}
}
