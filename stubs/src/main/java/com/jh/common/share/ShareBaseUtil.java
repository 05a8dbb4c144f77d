/*
 * Stand-in for the maker's share service (com.jh.common.share), which is not rebuilt: shares the
 * text through an ACTION_SEND intent to the named app, or through the system chooser when that
 * app takes none.
 */
package com.jh.common.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class ShareBaseUtil {

	private static ShareBaseUtil instance;

	private Context context;
	private String content;

	public static synchronized ShareBaseUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ShareBaseUtil();
		}
		instance.setContext(context);
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/** Only the text is shared; title, link and image are not used by this stand-in. */
	public void setShareContent(String title, String url, String content, String imageUrl) {
		this.content = content;
	}

	public void shareToQQ() {
		shareToOtherApps("com.tencent.mobileqq");
	}

	public void shareToWeiXin() {
		shareToOtherApps("com.tencent.mm");
	}

	public void shareToSinaWB() {
		shareToOtherApps("com.sina.weibo");
	}

	public void shareToOtherApps(String packageName) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, content);
		send.setPackage(packageName);
		try {
			start(send);
		} catch (ActivityNotFoundException e) {
			send.setPackage(null);
			start(Intent.createChooser(send, null));
		}
	}

	private void start(Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
