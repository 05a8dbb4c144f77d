/*
 * Broadcast receiver for package events. Added and replaced packages have their stored download
 * status updated, removals and uninstalls delete the package's upgrade record, and every received
 * intent is then passed to each registered listener. Listeners live in a static list shared across
 * receiver instances.
 */
package com.norradex.appmarket.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norradex.appmarket.db.BaseDbAdapter;

import java.util.ArrayList;

public class InstallReceiver extends BroadcastReceiver {

	/**
	 * Static, so registrations outlive any one receiver instance, and entries stay until they are
	 * unregistered.
	 */
	static ArrayList<AppInstallListener> mListener = new ArrayList<AppInstallListener>();
	
	public static void registAppInstallListener(AppInstallListener l) {
		if (l != null && !mListener.contains(l)) {
			mListener.add(l);
		}
	}

	public static void unregistAppInstallListener(AppInstallListener l) {
		if (l != null && mListener.contains(l)) {
			mListener.remove(l);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Uri	uri = intent.getData();
		String packageName = null;
		if (uri != null){
			// For a package URI this is the package name, so "package:com.example.app" yields
			// "com.example.app".
			packageName = uri.getSchemeSpecificPart();
		}
		if (Intent.ACTION_INSTALL_PACKAGE.equals(action)) {
			// install requests need no database update
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			if (packageName != null) {
				BaseDbAdapter.getInstance(context.getApplicationContext()).updateDownloadStatus(packageName, 6);
			}
		} else if (Intent.ACTION_UNINSTALL_PACKAGE.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			if (packageName != null) {
				BaseDbAdapter.getInstance(context.getApplicationContext()).deleteUpgradeApp(packageName);
			}
		}
		// Listeners get the raw intent after the database step, including install requests that
		// skip it.
		if (mListener != null && mListener.size() > 0) {
			for (int i = 0; i < mListener.size(); i++) {
				mListener.get(i).onInstallReceive(intent);
			}
		}
	}

	public interface AppInstallListener
	{
		void onInstallReceive(Intent intent);
	}
}
