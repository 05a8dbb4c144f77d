package com.norradex.appmarket.utils.action;

import android.os.Message;

public class ActionMessage {

	/**
	 * A message from the global pool carrying what and obj, for Handler.sendMessage.
	 */
	public static Message obtain(int what, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		return msg;
	}
}
