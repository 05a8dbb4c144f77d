package com.norradex.appmarket.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

public class RootUtil {

	/**
	 * Moves an installed app to the other storage, phone memory or SD card, by reinstalling it
	 * there in a root shell. Returns 1 when the package manager reports success, else 0.
	 */
	public static int movepkg(Context context, String pkgName) {
		int result = 0;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkgName, 0);
			boolean onSdCard = (info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
			Process process = Runtime.getRuntime().exec("su");
			ShellUtils.drain(process.getErrorStream());
			DataOutputStream shell = new DataOutputStream(process.getOutputStream());
			shell.writeBytes("pm install -r " + (onSdCard ? "-f " : "-s ") + info.sourceDir + "\n");
			shell.writeBytes("exit\n");
			shell.flush();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			for (String line; (line = reader.readLine()) != null;) {
				if (line.trim().equals("Success")) {
					result = 1;
				}
			}
			reader.close();
			process.waitFor();
			process.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
