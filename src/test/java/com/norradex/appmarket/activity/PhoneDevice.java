package com.norradex.appmarket.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.norradex.appmarket.R;
import com.norradex.appmarket.manager.MarketTestSupport;
import com.norradex.appmarket.bean.AppInfo;
import com.norradex.appmarket.bean.Trash;
import com.norradex.appmarket.bean.WhiteProcessInfo;
import com.norradex.appmarket.db.DatabaseHelper;
import com.norradex.appmarket.utils.AppUtils;
import com.norradex.appmarket.utils.action.FindProcessAction;
import com.norradex.appmarket.utils.action.FindTrashAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone the cleaning screens run on, set up by each test: installed packages with their cache
 * sizes, running processes with their memory, the files on external storage and the rule tables.
 */
public class PhoneDevice {

	/** External storage for the whole run: FindTrashAction keeps its download folders in statics. */
	private static File sdCard;

	final Context context = RuntimeEnvironment.getApplication();
	final PackageManager pm = context.getPackageManager();
	final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	private final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();

	/** The process memory Robolectric does not give, and every package a kill was asked for. */
	@Implements(ActivityManager.class)
	public static class ShadowProcessActivityManager extends ShadowActivityManager {
		static final Map<Integer, Integer> privateDirtyKb = new HashMap<Integer, Integer>();
		static final List<String> killed = new ArrayList<String>();

		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
			for (int i = 0; i < pids.length; i++) {
				infos[i] = new Debug.MemoryInfo();
				Integer kb = privateDirtyKb.get(pids[i]);
				infos[i].otherPrivateDirty = kb == null ? 0 : kb;
			}
			return infos;
		}

		@Override
		@Implementation
		protected void killBackgroundProcesses(String packageName) {
			killed.add(packageName);
			super.killBackgroundProcesses(packageName);
		}
	}

	/** Each amount of storage that the package manager was asked to free. */
	@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
	public static class ShadowFreeingPackageManager extends ShadowApplicationPackageManager {
		static final List<Long> freed = new ArrayList<Long>();

		@Override
		@Implementation
		protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
			freed.add(freeStorageSize);
		}
	}

	/**
	 * A fresh phone: mounted empty storage, no rules (synced today, so the screens ask the server
	 * for none), only this app installed and no cache.
	 */
	PhoneDevice() throws IOException {
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "inited", false);
		ReflectionHelpers.setStaticField(FindProcessAction.class, "pkgMap", null);
		((Map<?, ?>) ReflectionHelpers.getStaticField(AppUtils.class, "packageInfoMap")).clear();
		((Map<?, ?>) ReflectionHelpers.getStaticField(AppUtils.class, "cache")).clear();
		PhoneClearActivity.setResidualChange(false);
		ShadowProcessActivityManager.privateDirtyKb.clear();
		ShadowProcessActivityManager.killed.clear();
		ShadowFreeingPackageManager.freed.clear();
		if (sdCard == null) {
			sdCard = Files.createTempDirectory("sdcard").toFile();
		}
		ShadowEnvironment.setExternalStorageDirectory(sdCard.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Loaded first here, FindTrashAction makes the app's download folder before the card is emptied.
		FindTrashAction.getApkfileList();
		delete(sdCard);
		sdCard.mkdirs();
		setCache(context.getPackageName(), 0);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		syncDays().edit().putInt("dayOfYearCore", today).putInt("dayOfYearProcess", today)
				.putInt("dayOfYearWhite", today).putInt("dayOfYearTrash", today).commit();
	}

	/** The days the rules were last synced from the market server. */
	SharedPreferences syncDays() {
		return context.getSharedPreferences("PhoneSpeedUp", 0);
	}

	/** Installs a package with a label and a cache of the given size. */
	PackageInfo install(String pkg, String label, boolean system, long cacheBytes) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		shadowOf(pm).installPackage(info);
		setCache(pkg, cacheBytes);
		return info;
	}

	private static void setCache(String pkg, long cacheBytes) {
		PackageStats stats = new PackageStats(pkg);
		stats.cacheSize = cacheBytes;
		Map<String, PackageStats> all = ReflectionHelpers.getStaticField(ShadowPackageManager.class, "packageStatsMap");
		all.put(pkg, stats);
	}

	/** Runs an installed package in the background with that much private memory. */
	void run(String pkg, int pid, int memoryKb) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, pid,
				new String[] { pkg });
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		processes.add(process);
		shadowOf(am).setProcesses(processes);
		ShadowProcessActivityManager.privateDirtyKb.put(pid, memoryKb);
	}

	List<String> killed() {
		return ShadowProcessActivityManager.killed;
	}

	DbUtils db() {
		return DatabaseHelper.getDbUtils(context);
	}

	/** A rule of the trash table for the package, which need not be installed. */
	Trash trashRule(String pkg, Trash.TrashType type, String path) throws Exception {
		Trash trash = new Trash();
		trash.setAppInfo(appInfo(pkg));
		trash.setType(type);
		trash.setPath(path);
		db().saveOrUpdate(trash);
		return trash;
	}

	void whitelist(String pkg, boolean userAdd) throws Exception {
		WhiteProcessInfo white = new WhiteProcessInfo();
		white.setAppInfo(appInfo(pkg));
		white.setUserAdd(userAdd);
		db().saveOrUpdate(white);
	}

	private AppInfo appInfo(String pkg) throws Exception {
		AppInfo appInfo = db().findFirst(Selector.from(AppInfo.class).where("pkgName", "=", pkg));
		if (appInfo == null) {
			appInfo = new AppInfo();
			appInfo.setPkgName(pkg);
			appInfo.setLabel(pkg);
			db().saveOrUpdate(appInfo);
		}
		return appInfo;
	}

	/** A file of that many bytes at the path under external storage, with its folders. */
	File file(String path, int bytes) throws IOException {
		File file = sd(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[bytes]);
		out.close();
		return file;
	}

	File sd(String path) {
		return new File(sdCard, path);
	}

	/** Runs the main looper until the condition holds, while the screens' threads work. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		MarketTestSupport.await(condition);
	}

	/** The shown row of that label. */
	static View row(ExpandableListView list, String label) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.tv_label);
			if (text != null && label.equals(text.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + label);
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
