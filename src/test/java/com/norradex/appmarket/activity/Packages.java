/*
 * Builds a PackageInfo for a test app after writing a zero-filled file of the given size at its
 * source path. Installing it into Robolectric's package manager is a separate call, so a test can
 * still change the info before installing.
 */
package com.norradex.appmarket.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;

/** The phone's packages for the tests: an app's package file of a given size, and its info. */
class Packages {

	static PackageInfo info(String packageName, String label, String version, int flags, File file, int bytes)
			throws Exception {
		// Parent directories are made first, so any nested path works; the file then holds exactly
		// bytes zero bytes.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[bytes]);
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = version;
		// Every package gets version code 1; only the version name varies.
		info.versionCode = 1;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// nonLocalizedLabel gives the label directly as text, without a string resource.
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		// Both source paths point at the written file.
		info.applicationInfo.sourceDir = file.getPath();
		info.applicationInfo.publicSourceDir = file.getPath();
		return info;
	}

	static void install(PackageInfo info) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}
}
