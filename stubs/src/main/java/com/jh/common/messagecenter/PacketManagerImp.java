/* Replacement for the maker's SDK (com.jh.common.messagecenter): asks the PackageManager whether a package is installed. */
package com.jh.common.messagecenter;

import android.content.Context;
import android.content.pm.PackageManager;

public class PacketManagerImp {

	private final Context context;

	private PacketManagerImp(Context context) {
		this.context = context;
	}

	public static PacketManagerImp getInstance(Context context) {
		return new PacketManagerImp(context);
	}

	public boolean isExist(String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
