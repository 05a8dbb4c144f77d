package com.norradex.appmarket.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.norradex.appmarket.broadcast.InstallReceiver;
import com.norradex.appmarket.cfg.AppSetting;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.cfg.PersonalPreference;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.entity.AppInfoEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import marketserver.MarketServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the download and update tests share: singletons made anew for each test's application,
 * installed packages, catalog apps of the market server replacement, and waiting on the main
 * thread for what the worker threads post.
 */
public final class MarketTestSupport {

	private MarketTestSupport() {
	}

	/** The market server replacement on its port while a test class runs. */
	public static TestRule marketServer() {
		return new ExternalResource() {
			private MarketServer server;

			@Override
			protected void before() {
				server = MarketServer.start(MarketServer.PORT);
			}

			@Override
			protected void after() {
				server.stop();
			}
		};
	}

	/** Drops the singletons that keep an earlier test's context, and the install listeners. */
	public static void reset() {
		BaseDbAdapter db = ReflectionHelpers.getStaticField(BaseDbAdapter.class, "instance");
		if (db != null) {
			ReflectionHelpers.<SQLiteDatabase>getField(db, "db").close();
		}
		for (Class<?> type : new Class<?>[] {BaseDbAdapter.class, ApkManager.class, DownLoadManager.class,
				AppSetting.class, PersonalPreference.class}) {
			ReflectionHelpers.setStaticField(type, "instance", null);
		}
		ReflectionHelpers.<ArrayList<?>>getStaticField(InstallReceiver.class, "mListener").clear();
	}

	/** Runs the main looper, its delayed messages included, until the condition holds (20 s at most). */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	public static void install(String packageName, int versionCode, String versionName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.versionName = versionName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** A catalog app of the market server replacement as its lists give it, with no address yet. */
	public static AppInfoEntity catalogApp(String id, String packageName, int versionCode) {
		AppInfoEntity app = new AppInfoEntity();
		app.setId("a" + id);
		app.setPackageId("p" + id);
		app.setPackageName(packageName);
		app.setName(packageName);
		app.setVersionCode(versionCode);
		app.setTotalBytes("1000");
		app.setDownloadTime(String.valueOf(System.currentTimeMillis()));
		return app;
	}

	/** The address that the server's DownLoadApp gives for the package. */
	public static String apkUrl(String packageName) {
		return BasicConfig.SERVER_URL + "apk/" + packageName + ".apk";
	}

	public static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	public static File apkFile(String packageName) {
		return new File(ApkManager.getInstance().getApkPath(), packageName + ".apk");
	}

	public static byte[] read(File file) throws Exception {
		return Files.readAllBytes(file.toPath());
	}
}
