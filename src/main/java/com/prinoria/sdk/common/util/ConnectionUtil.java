/*
 * Reports on the device's active network through the platform's ConnectivityManager: isConnected
 * checks a given context, and getNetworkType uses the context that ContextUtil keeps; both go
 * through activeNetwork.
 */
package com.prinoria.sdk.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtil {

	public static boolean isConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * 0 on Wi-Fi or Ethernet, 1 on any other network (mobile data), -1 when not connected; read
	 * through ContextUtil's context.
	 */
	public static int getNetworkType() {
		Context context = ContextUtil.getAppContext();
		NetworkInfo info = context == null ? null : activeNetwork(context);
		// A network that is active but not yet connected counts as not connected, so it also gives
		// -1.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		int type = info.getType();
		return type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET ? 0 : 1;
	}

	/**
	 * Null when the service is unavailable or no network is active; both callers treat that as not
	 * connected.
	 */
	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
