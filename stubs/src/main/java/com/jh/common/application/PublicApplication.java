/* Replacement for the maker's SDK (com.jh.common.application): the base of the app's Application. */
package com.jh.common.application;

import android.app.Application;

public class PublicApplication extends Application {

	/** Hands the signed-in user to iUserInfo; the app's own Application does this. */
	public void getUserInfo(IUserInfo iUserInfo) {
	}

	/** Whether the app handles Back itself on a forced sign-in; it does not. */
	public boolean isDealBack() {
		return false;
	}

	/** Leaves the app: ends its process. */
	public void makeExitException() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
