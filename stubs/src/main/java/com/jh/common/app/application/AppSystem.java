/* Replacement for the maker's SDK (com.jh.common.app.application): holds the app's context. */
package com.jh.common.app.application;

import android.content.Context;

public class AppSystem {

	private static final AppSystem INSTANCE = new AppSystem();

	private Context context;

	public static AppSystem getInstance() {
		return INSTANCE;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/** The app's id is its package name; null before the context is set. */
	public String getAppId() {
		return context == null ? null : context.getPackageName();
	}
}
