/*
 * Replacement for the maker's SDK (com.jh.common.login): the saved sign-in account, password,
 * login tag and anonymous user, in the app's preferences (AppSystem's context).
 */
package com.jh.common.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;

/**
 * Reads and writes each saved value in the private "jh_login" preferences of AppSystem's context,
 * and each write is committed before the method returns.
 */
public class SharedPreferencesUtil {

	private static final SharedPreferencesUtil INSTANCE = new SharedPreferencesUtil();

	public static SharedPreferencesUtil getInstance() {
		return INSTANCE;
	}

	private SharedPreferences prefs() {
		return AppSystem.getInstance().getContext().getSharedPreferences("jh_login", Context.MODE_PRIVATE);
	}

	private String get(String key) {
		return prefs().getString(key, "");
	}

	private void put(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public String getAccount() {
		return get("account");
	}

	public void saveAccount(String account) {
		put("account", account);
	}

	public String getPassword() {
		return get("password");
	}

	public void savePassword(String password) {
		put("password", password);
	}

	public void saveLoginTag(boolean loggedIn) {
		prefs().edit().putBoolean("loginTag", loggedIn).commit();
	}

	public String getAnonymousUserId() {
		return get("anonymousUserId");
	}

	public void saveAnonymousUserId(String userId) {
		put("anonymousUserId", userId);
	}

	public void saveAnonymousRegisterAccount(String account) {
		put("anonymousRegisterAccount", account);
	}

	public void saveAnonymousRegisterPass(String password) {
		put("anonymousRegisterPass", password);
	}
}
