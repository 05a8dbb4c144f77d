/*
 * Stand-in for the maker's share service (com.jh.common.share.webservice), which is not
 * rebuilt: sharing goes through the system's ACTION_SEND, which needs no app ids, so there is
 * nothing to fetch.
 */
package com.jh.common.share.webservice;

import android.content.Context;

public class ShareAppIdServiceFromServer {

	public static void getShareAppId(Context context) {
	}
}
