/*
 * Stand-in for the maker's sign-in service (com.jh.common.login), which is not rebuilt: a local
 * sign-in that takes any account whose password passes the app's own checks (6 to 16
 * characters), keeps that user signed in for the life of the process and gives it a user id
 * derived from the account.
 */
package com.jh.common.login;

import android.content.Context;

import com.jh.exception.JHException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class ILoginService {

	private static final ILoginService INSTANCE = new ILoginService();

	private String userId;
	private String userName;

	public static ILoginService getIntance() {
		return INSTANCE;
	}

	/** Refused accounts throw a JHException without a message: the sign-in screen then shows its own failure text. */
	public synchronized void login(Context context, String account, String password) throws JHException {
		if (account == null || account.trim().length() == 0 || password == null
				|| password.length() < 6 || password.length() > 16) {
			throw new JHException();
		}
		userName = account.trim();
		userId = UUID.nameUUIDFromBytes(userName.getBytes(StandardCharsets.UTF_8)).toString();
	}

	public synchronized void logout() {
		userId = null;
		userName = null;
	}

	public synchronized boolean isUserLogin() {
		return userId != null;
	}

	public synchronized String getLoginUserId() {
		return userId;
	}

	public synchronized String getLoginUserName() {
		return userName;
	}

	/** The stand-in keeps no photos. */
	public String getPhoto() {
		return "";
	}
}
