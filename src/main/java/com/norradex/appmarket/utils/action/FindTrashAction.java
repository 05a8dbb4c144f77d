/*
 * Scans the device for reclaimable storage in one background pass and leaves the results in static
 * collections that other code reads and prunes through the static getters and remove methods.
 * doBackground first asks the package manager, through a reflectively found getPackageSizeInfo,
 * for each listed package's sizes; PkgSizeObserver callbacks fill systemCacheMap and count down a
 * latch while the rest of the scan runs. It then gathers leftovers of uninstalled apps from the
 * database, empty folders, .log and .tmp files, thumbnails, download-folder APKs, and database
 * entries for installed apps, posting running totals in one ProgressEntity through the Handler.
 * Last, it waits up to ten seconds for the size callbacks and adds the cached sizes. Constructing
 * a new instance replaces every static collection, so results from an earlier scan are dropped.
 */
package com.norradex.appmarket.utils.action;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.norradex.appmarket.bean.AppInfo;
import com.norradex.appmarket.bean.ProgressEntity;
import com.norradex.appmarket.bean.Trash;
import com.norradex.appmarket.db.DatabaseHelper;
import com.norradex.appmarket.manager.ApkManager;
import com.norradex.appmarket.utils.AppUtils;
import com.norradex.appmarket.utils.FileUtils;
import com.norradex.appmarket.utils.ShellUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 垃圾文件扫描
 */
public class FindTrashAction extends FindActionBase {

	/**
	 * Database handle used to read saved Trash entries of type RESIDUAL and APP; obtained once in
	 * the constructor.
	 */
	private DbUtils db;

	private Context mContext;
	/**
	 * Receives every progress message that doBackground posts, from whatever thread runs the scan.
	 */
	private Handler mHandler;

	/**
	 * Entries for apps that are still installed, keyed by AppInfo; filled by the APP-type database
	 * pass and returned live by getAppTrash.
	 */
	private static Map<AppInfo, Set<Trash>> appTrash;

	/** 系统残留 **/
	private static List<Trash> systemResidualList;

	/**
	 * Every .apk found directly inside the apkDirExternal folders, including zero-byte ones,
	 * because files are added before their size is checked.
	 */
	private static List<File> apkFileList;

	/**
	 * Residual entries whose package is no longer installed, grouped by the AppInfo they were
	 * saved with.
	 */
	private static Map<AppInfo, Set<Trash>> uninstallAppTrash;

	/**
	 * Replaces all five static collections with new empty ones; a caller still holding a
	 * collection from an earlier getter keeps the old object, while later getters return the new
	 * one.
	 */
	public FindTrashAction(Context context, Handler handler) {
		super();

		mContext = context;
		mHandler = handler;
		db = DatabaseHelper.getDbUtils(context);
		appTrash = new HashMap<AppInfo, Set<Trash>>();
		uninstallAppTrash = new HashMap<AppInfo, Set<Trash>>();
		systemResidualList = new ArrayList<Trash>();
		systemCacheMap = new HashMap<String, Trash>();
		apkFileList = new ArrayList<File>();
	}

	/**
	 * Empty; the scan runs only in doBackground.
	 */
	@Override
	public void doAction() {
	}

	/**
	 * Runs the whole scan synchronously. Residual categories add to residualSize, app entries and
	 * system cache to trashSize, and APKs to apkSize, each posted on the same entity as it grows.
	 * Messages 290, 289 and 2 are posted in that order: after the residual categories, after the
	 * APK pass, and at the very end.
	 */
	@Override
	public void doBackground() {
		ProgressEntity entity = new ProgressEntity();

		long trashSize = 0;
		long residualSize = 0;
		long apkSize = 0;

		// 扫描系统缓存 数据
		CountDownLatch sizesAnswered = new CountDownLatch(0);
		// sizesAnswered stays at zero if listing packages throws, so the final await then returns
		// at once instead of waiting.
		try {
			PackageManager mPm = mContext.getPackageManager();
			Collection<PackageInfo> localList = AppUtils
					.getAllPackageInfo(mContext);
			// One count per package; each observer counts down once, either in its callback or
			// right away when the reflective call cannot be made. Example: 120 packages give a
			// latch of 120.
			sizesAnswered = new CountDownLatch(localList.size());
			// 遍历所有应用程序
			for (PackageInfo pInfo : localList) {
				PkgSizeObserver observer = new PkgSizeObserver(mContext,
						systemCacheMap, sizesAnswered);
				// Returns without waiting; the size answer arrives later in onGetStatsCompleted,
				// so the remaining passes run while the answers come in.
				observer.invokeGetPkgSize(pInfo.packageName, mPm);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		List<Trash> trashList = new ArrayList<Trash>();
		// Residual pass: only entries with an AppInfo whose package is not installed and whose
		// path now holds more than zero bytes are kept, and their stored size and count are
		// refreshed from disk.
		try {
			// 已经卸载应用留下的残留文件和文件夹
			trashList = db.findAll(Selector.from(Trash.class).where("type", "=",
					Trash.TrashType.RESIDUAL));
			if(trashList != null) {
				for (int i = 0; i < trashList.size(); i++) {
					Trash trash = trashList.get(i);
					AppInfo appInfo = trash.getAppInfo();
					if(appInfo == null) {
						continue;
					}
					if(AppUtils.isPkgInstalled(mContext,
							appInfo.getPkgName())) {
						continue;
					}
					// 加载缓存数据
					String path = trash.getPath();
					FileUtils.PathInfo pathInfo = FileUtils.getPathInfo(path);
					if(pathInfo.size > 0) {
						trash.setSize(pathInfo.size);
						trash.setCount(pathInfo.count);
						if(appInfo != null
								&& !AppUtils.isPkgInstalled(mContext,
								appInfo.getPkgName())) {
							// Each kept entry adds its on-disk size to residualSize and reports
							// its path as the current one.
							residualSize += pathInfo.size;
							entity.setResidualSize(residualSize);
							entity.setCurrentPath(path);
							mHandler.sendMessage(ActionMessage.obtain(274,
									entity));
							trash.setChecked(true);

							// Entries with an equal AppInfo key share one set, so an uninstalled
							// app with several saved paths ends up as one key with several Trash
							// values.
							if(uninstallAppTrash.containsKey(appInfo)) {
								Set<Trash> set = uninstallAppTrash.get(appInfo);
								set.add(trash);
								uninstallAppTrash.put(appInfo, set);
							} else {
								Set<Trash> set = new HashSet<Trash>();
								set.add(trash);
								uninstallAppTrash.put(appInfo, set);
							}

						}
					}

				}
			}

		} catch (Throwable e) {
		}

		// 扫描空文件夹：先用命令行找，找不到再遍历sd卡
		String sdcardPath = FileUtils.getSdCardDir().getPath();
		// Empty-folder pass: it records folder paths and a count but no size, so it adds nothing
		// to residualSize.
		try {
			Trash emptyTrash = new Trash();
			StringBuilder emptyPaths = new StringBuilder();
			String emptyFolder = ShellUtils.runCmd("find " + sdcardPath
					+ " -type d -empty");
			// find prints one path per line. Empty output splits into a single empty string, and a
			// single-folder result also gives one element, so both fall back to the Java walk.
			// Example: "/sdcard/a\n/sdcard/b" gives count 2 and path "/sdcard/a|/sdcard/b|".
			String[] emptys = emptyFolder.split("\n");
			if(emptys.length > 1) {
				for (String emptyD : emptys) {
					emptyPaths.append(emptyD).append("|");
				}
				emptyTrash.setCount(emptys.length);
				emptyTrash.setPath(emptyPaths.toString());
				emptyTrash.setChecked(true); // 默认是需要选
				emptyTrash.setLabel("空文件夹(" + emptyTrash.getCount() + "个)");
				systemResidualList.add(emptyTrash);
			} else {
				// The walk counts each empty directory and appends it to emptyPaths; the entry is
				// added only if at least one was found.
				findEmptyDirs(FileUtils.getSdCardDir(), emptyPaths, emptyTrash,
						entity);
				if(emptyTrash.getCount() > 0) {
					emptyTrash.setPath(emptyPaths.toString());
					emptyTrash.setChecked(true); // 默认是需要选
					emptyTrash.setLabel("空文件夹(" + emptyTrash.getCount() + "个)");
					systemResidualList.add(emptyTrash);
				}
			}
		} catch (Throwable e) {
		}

		// 扫描日志文件
		try {
			// Log pass: the shell result is used when it has two or more lines; otherwise the
			// recursive scann overload counts matches and collects each file's length into a list
			// that is summed here.
			Trash logTrash = new Trash();
			StringBuilder paths = new StringBuilder();
			long sizeTemp = 0;
			String logFiles = ShellUtils.runCmd("find " + sdcardPath
					+ " -name *.log");
			String[] logFils = logFiles.split("\n");
			if(logFils.length > 1) {
				for (String logFile : logFils) {
					File temp = new File(logFile);
					if (temp.exists()) {
						sizeTemp += temp.length();
						paths.append(logFile).append("|");
					}
				}
				// Size and paths cover only lines naming an existing file, while the label uses
				// every line. Example: lines for a 100-byte and a 50-byte file give 150 bytes and
				// "a.log|b.log|".
				residualSize += sizeTemp;

				entity.setResidualSize(residualSize);
				entity.setCurrentPath("日志文件");
				mHandler.sendMessage(ActionMessage.obtain(274, entity));

				logTrash.setPath(paths.toString());
				logTrash.setChecked(true);
				logTrash.setSize(sizeTemp);
				logTrash.setLabel("日志文件(" + logFils.length + "个)");
				systemResidualList.add(logTrash);
			} else {
				List<Long> list = new ArrayList<Long>();
				// 如果命令行没有找到 才会用io遍历所有文件的方法来找.log文件 特别耗时
				scann(sdcardPath, true, "log", logTrash, paths, list);
				for (Long temp : list) {
					sizeTemp += temp;
				}

				residualSize += sizeTemp;

				entity.setResidualSize(residualSize);
				entity.setCurrentPath("日志文件");
				mHandler.sendMessage(ActionMessage.obtain(274, entity));

				// In this branch the count comes from matches found during the walk, so the label
				// and the size describe the same files; progress above is posted even when nothing
				// matched.
				if(logTrash.getCount() > 0) {
					logTrash.setPath(paths.toString());
					logTrash.setChecked(true);
					logTrash.setSize(sizeTemp);
					logTrash.setLabel("日志文件(" + logTrash.getCount() + "个)");
					systemResidualList.add(logTrash);

				}
			}
		} catch (Throwable e) {
		}

		// 扫描*.tmp 文件
		try {
			// The tmp pass mirrors the log pass with the suffix tmp, and its sizes also go to
			// residualSize.
			Trash tempTrash = new Trash();
			StringBuilder paths = new StringBuilder();
			long sizeTemp = 0;
			String logFiles = ShellUtils.runCmd("find " + sdcardPath
					+ " -name *.tmp");
			String[] logFils = logFiles.split("\n");
			if(logFils.length > 1) {
				for (String logFile : logFils) {
					File temp = new File(logFile);
					if (temp.exists()) {
						sizeTemp += temp.length();
						paths.append(logFile).append("|");
					}
				}
				residualSize += sizeTemp;

				entity.setResidualSize(residualSize);
				entity.setCurrentPath("临时文件");
				mHandler.sendMessage(ActionMessage.obtain(274, entity));

				tempTrash.setPath(paths.toString());
				tempTrash.setChecked(true);
				tempTrash.setSize(sizeTemp);
				tempTrash.setLabel("临时文件(" + logFils.length + "个)");
				systemResidualList.add(tempTrash);
			} else {
				List<Long> list = new ArrayList<Long>();
				// 如果命令行没有找到 才会用io遍历所有文件的方法来找*.tmp
				// 文件 特别耗时
				scann(FileUtils.getSdCardDir().getPath(), true, "tmp",
						tempTrash, paths, list);
				for (Long temp : list) {
					sizeTemp += temp;
				}

				residualSize += sizeTemp;

				entity.setResidualSize(residualSize);
				entity.setCurrentPath("临时文件");
				mHandler.sendMessage(ActionMessage.obtain(274, entity));
				if(tempTrash.getCount() > 0) {
					tempTrash.setPath(paths.toString());
					tempTrash.setChecked(true);
					tempTrash.setSize(sizeTemp);
					tempTrash.setLabel("临时文件(" + tempTrash.getCount() + "个)");
					systemResidualList.add(tempTrash);
				}
			}
		} catch (Throwable e) {
		}

		// 扫描DCIM/.thumbnails/文件
		String dcimPath = FileUtils.getSdCardDir() + "/"
				+ Environment.DIRECTORY_DCIM + "/.thumbnails/";
		File dcimFile = new File(dcimPath);
		ArrayList<File> fileList = new ArrayList<File>();

		// Collects files under the DCIM .thumbnails folder through FileUtils.searchAction; this
		// block sits outside any try, so an exception here ends doBackground before the later
		// passes run.
		FileUtils.searchAction(dcimFile, fileList,
				NorradexFilenameFilter.TYPE.NAME, "", null);
		if(fileList.size() != 0) {
			StringBuilder paths = new StringBuilder();
			Trash thumbnailsTrash = new Trash();
			long size = 0;

			// Files that report zero bytes are left out of the size and paths, yet the label
			// counts every file found.
			for (int i = 0; i < fileList.size(); i++) {
				File file = fileList.get(i);
				FileUtils.PathInfo pathInfo = FileUtils.getPathInfo(file
						.getPath());
				if(pathInfo.size > 0) {
					size += pathInfo.size;
					paths.append(file.getPath()).append("|");
				}
			}

			residualSize += size;

			entity.setResidualSize(residualSize);
			entity.setCurrentPath("缩略图文件");
			mHandler.sendMessage(ActionMessage.obtain(274, entity));

			thumbnailsTrash.setPath(paths.toString());
			thumbnailsTrash.setChecked(true);
			thumbnailsTrash.setSize(size);
			thumbnailsTrash.setLabel("缩略图文件(" + fileList.size() + "个)");
			systemResidualList.add(thumbnailsTrash);
		}

		// Posted once all residual categories are summed and before the APK pass starts.
		mHandler.sendMessage(ActionMessage.obtain(290, entity));

		// 扫描安装包（不递归子目录）
		try {
			// APK pass: each listed folder is read one level deep, so for the storage root only
			// APKs lying directly in it are found. scann returns null for a missing folder or a
			// null path, and that folder is skipped.
			ArrayList<File> tFiles = new ArrayList<File>();
			for (int i = 0; i < apkDirExternal.length; i++) {
				ArrayList<File> files = scann(apkDirExternal[i], false, "apk");
				if(files != null) {
					tFiles.addAll(files);
				}
			}

			if(tFiles.size() != 0) {
				for (int i = 0; i < tFiles.size(); i++) {
					File file = tFiles.get(i);
					// Added before the size check, so a zero-byte APK is still listed but adds
					// nothing to apkSize.
					apkFileList.add(file);
					FileUtils.PathInfo pathInfo = FileUtils.getPathInfo(file
							.getPath());
					if(pathInfo.size > 0) {
						apkSize += pathInfo.size;
						entity.setApkSize(apkSize);
						entity.setCurrentPath("安装包");
						mHandler.sendMessage(ActionMessage.obtain(274,
								entity));
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Posted once the APK total is final.
		mHandler.sendMessage(ActionMessage.obtain(289, entity));
		try {
			// App pass, the reverse of the residual pass: only entries whose package is still
			// installed are kept, sized from disk and added to trashSize.
			trashList = db.findAll(Selector.from(Trash.class).where("type", "=",
					Trash.TrashType.APP));
			if(trashList != null) {
				for (int i = 0; i < trashList.size(); i++) {
					Trash trash = trashList.get(i);
					AppInfo appInfo = trash.getAppInfo();
					if(appInfo == null) {
						continue;
					}
					if(!AppUtils.isPkgInstalled(mContext,
							appInfo.getPkgName())) {
						continue;
					}
					// 加载缓存数据
					String path = trash.getPath();
					FileUtils.PathInfo pathInfo = FileUtils.getPathInfo(path);
					if(pathInfo.size > 0) {

						trash.setSize(pathInfo.size);
						trash.setCount(pathInfo.count);

						if(appInfo != null
								&& AppUtils.isPkgInstalled(mContext,
								appInfo.getPkgName())) {
							trashSize += pathInfo.size;
							entity.setTrashSize(trashSize);
							entity.setCurrentPath(path);
							mHandler.sendMessage(ActionMessage.obtain(274,
									entity));

							// Fills a missing label from AppUtils.getApplicationLabel for the
							// installed package before the entry is grouped.
							if(TextUtils.isEmpty(appInfo.getLabel())) {
								appInfo.setLabel(AppUtils
										.getApplicationLabel(mContext,
												appInfo.getPkgName()));
							}
							trash.setChecked(true);
							trash.setPath(path);

							if(appTrash.containsKey(appInfo)) {
								Set<Trash> set = appTrash.get(appInfo);
								set.add(trash);
								appTrash.put(appInfo, set);
							} else {
								Set<Trash> set = new HashSet<Trash>();
								set.add(trash);
								appTrash.put(appInfo, set);
							}
						}

					}

				}
			}

		} catch (Throwable e) {
		}

		// 系统缓存
		try {
			// Sums the sizes the observers have stored once every package has answered, or after
			// 10 seconds. Each entry adds to trashSize, not to residualSize.
			sizesAnswered.await(10, TimeUnit.SECONDS);
			Collection<Trash> list;
			// Copies the values under the map's lock because late callbacks may still be writing
			// when the wait times out.
			synchronized (systemCacheMap) {
				list = new ArrayList<Trash>(systemCacheMap.values());
			}
			for (Trash item : list) {
				trashSize += item.getSize();
				entity.setTrashSize(trashSize);
				entity.setCurrentPath("系统缓存");
				mHandler.sendMessage(ActionMessage.obtain(274, entity));

			}
		} catch (Throwable e) {

		}

		// Final message; by now trashSize includes the system cache total.
		mHandler.sendMessage(ActionMessage.obtain(2, entity));

	}

	/**
	 * Returns the live map itself, not a copy; the null check covers the case where no instance
	 * has been constructed yet.
	 */
	public static Map<AppInfo, Set<Trash>> getAppTrash() {
		if(appTrash == null) {
			appTrash = new HashMap<AppInfo, Set<Trash>>();
		}
		return appTrash;
	}

	/**
	 * Static and synchronized, so removal locks the class; a key that is absent leaves the map
	 * unchanged.
	 */
	public static synchronized void removeAppTrash(AppInfo appInfon) {
		if(appTrash != null) {
			try {
				if(appTrash.containsKey(appInfon)) {
					appTrash.remove(appInfon);
				}
			} catch (Throwable e) {
			}
		}

	}

	// 系统缓存
	private static Map<String, Trash> systemCacheMap;

	/**
	 * Live map from package name to a Trash holding that package's cache size in bytes; only
	 * caches above 12288 bytes are ever stored.
	 */
	public static Map<String, Trash> getSystemCacheMap() {
		if(systemCacheMap == null) {
			systemCacheMap = new HashMap<String, Trash>();
		}
		return systemCacheMap;
	}

	/**
	 * Removes one package's entry by name; unknown names are ignored.
	 */
	public static synchronized void removeSystemCacheMap(String pkgName) {
		if(systemCacheMap != null) {
			try {
				if(systemCacheMap.containsKey(pkgName)) {
					systemCacheMap.remove(pkgName);
				}
			} catch (Throwable e) {
			}
		}
	}

	/** 删除一条安装包 **/
	public static synchronized void removeApkfile(File apk) {
		// List.remove matches by File.equals, which compares path names, so the File passed must
		// carry the same path as the stored one.
		if(apkFileList != null) {
			try {
				if(apkFileList.contains(apk)) {
					apkFileList.remove(apk);
				}
			} catch (Throwable e) {
			}
		}
	}

	public static List<File> getApkfileList() {
		if(apkFileList == null) {
			apkFileList = new ArrayList<File>();
		}
		return apkFileList;
	}

	/**
	 * Lazily created like the other getters; the returned map is the one doBackground fills.
	 */
	public static Map<AppInfo, Set<Trash>> getUninstallAppTrash() {
		if(uninstallAppTrash == null) {

			uninstallAppTrash = new HashMap<AppInfo, Set<Trash>>();
		}
		return uninstallAppTrash;
	}

	// 删除一条卸载残留
	public static synchronized void removeUninstallAppTrash(AppInfo appInfo) {
		if(uninstallAppTrash != null) {
			try {
				if(uninstallAppTrash.containsKey(appInfo)) {
					uninstallAppTrash.remove(appInfo);
				}
			} catch (Throwable e) {
			}
		}
	}

	public static List<Trash> getSystemResidualList() {
		if(systemResidualList == null) {
			systemResidualList = new ArrayList<Trash>();
		}
		return systemResidualList;
	}

	/**
	 * Removes one residual category, such as the empty-folder or log entry, through List.remove,
	 * which matches by equals.
	 */
	public static synchronized void removeSystemResidualList(Trash trash) {
		if(systemResidualList != null) {
			try {
				if(systemResidualList.contains(trash)) {
					systemResidualList.remove(trash);
				}
			} catch (Throwable e) {
			}
		}
	}

	/** 扫描apk 的文件目录 **/
	private static String[] apkDirInternal = { "/data" };
	/**
	 * Overwritten by the static block below at class load, because static initializers run in
	 * textual order.
	 */
	private static String[] apkDirExternal = { "/sdcard" };

	static {
		apkDirInternal = new String[]{"/sys", "/system", "/data/app", "/etc",
				"/acct", "/bin", "/dev", "/home", "/media", "/proc", "/srv",
				"/usr", "/boot", "/lib", "/cache", "/tmp", "/res", "/mnt/asec",
				"/data/hwvefs",};
		// Built from the external storage root; it includes the root itself and the path from
		// ApkManager. If that path is null, scann returns null and the APK pass skips it.
		apkDirExternal = new String[]{
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/Download",
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/UCDownloads/",
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/baidu/AppSearch/downloads",
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/PandaSpace/apps",
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/Yingyonghui/apk",
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/gomarket/download",
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/mumayi/download",
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/mm/download",
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/wostore",
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/gfan/market",
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/nDuoaMarket",
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/hispace/application",
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/aoramarket/download",
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/.LeStore/download",
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/ggmarket",
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/wandoujia/app",
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/360Download",
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/JHDownLoad",
				Environment.getExternalStorageDirectory().getAbsolutePath(),
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/kbrowser_fast/kbrowser_apk",
				ApkManager.getInstance().getApkPath()};
	}

	/** 扫描文件 **/
	private ArrayList<File> scann(String path, boolean scannChildren,
			String fileType) {
		// Returns null for a null or empty path or for a path that is not a directory, and
		// otherwise a list that may be empty. With an empty fileType every file matches; with
		// scannChildren false, subfolders are ignored.
		ArrayList<File> filterFiles = null;
		if(path == null || path.equals("")) {
			return filterFiles;
		} else {
			File file = new File(path);
			if(!file.isDirectory()) {
				return filterFiles;
			} else {
				filterFiles = new ArrayList<File>();
				File[] files = file.listFiles();
				if(files != null && files.length > 0) {
					if(fileType == null || fileType.equals("")) {
						for (File f : files) {
							if(f.isDirectory() && scannChildren) {
								ArrayList<File> filesTmp = scann(
										f.getPath(), scannChildren, fileType);
								if(filesTmp != null && filesTmp.size() > 0) {
									filterFiles.addAll(filesTmp);
								}
							} else if(f.isFile()) {
								filterFiles.add(f);
							}
						}
					} else {
						for (File f : files) {
							if(f.isDirectory() && scannChildren) {
								ArrayList<File> filesTmp = scann(f.getPath(),
										scannChildren, fileType);
								if(filesTmp != null && filesTmp.size() > 0) {
									filterFiles.addAll(filesTmp);
								}
							} else if(f.isFile()) {
								// Compares the end of the lowercased path with the type preceded
								// by a dot, so ".APK" matches too.
								String name = f.getPath().toLowerCase();
								String type = "." + fileType.toLowerCase();
								if(name.endsWith(type)) {
									filterFiles.add(f);
								}
							}
						}
					}

				}
			}
		}
		return filterFiles;
	}

	/** 扫描指定后缀的文件，把数量、路径和大小记到sysTrash、paths、list中 **/
	private void scann(String path, boolean scannChildren, String fileType,
			Trash sysTrash, StringBuilder paths, List<Long> list) {
		// Accumulates into the caller's objects instead of returning: each match adds its length
		// to list, one to sysTrash's count, and its path plus "|" to paths. A missing folder lists
		// as null and is skipped; with an empty fileType nothing is recorded.
		if(path == null || path.equals("")) {
			return;
		} else {
			File file = new File(path);
			if(file.isFile()) {
				return;
			} else {
				File[] files = file.listFiles();
				if(files != null && files.length > 0) {
					if(fileType == null || fileType.equals("")) {
						for (File f : files) {
							if(f.isDirectory() && scannChildren) {
								scann(f.getPath(), scannChildren, fileType,
										sysTrash, paths, list);
							} else if(f.isFile()) {

							}
						}
					} else {
						for (File f : files) {
							if(f.isDirectory() && scannChildren) {
								scann(f.getPath(), scannChildren, fileType,
										sysTrash, paths, list);
							} else if(f.isFile()) {
								// Compares the end of the lowercased path with the type preceded
								// by a dot, so ".LOG" matches too.
								String name = f.getPath().toLowerCase();
								String type = "." + fileType.toLowerCase();
								if(name.endsWith(type)) {
									list.add(f.length());
									sysTrash.setCount(sysTrash.getCount() + 1);
									paths.append(f.getPath()).append("|");
								}
							}
						}
					}

				}
			}
		}
	}

	// 递归查找空文件夹
	private void findEmptyDirs(File file, StringBuilder dirs, Trash sysTrash,
			final ProgressEntity entity) {
		// Posts a progress message for each empty directory found, reusing the caller's entity.
		if(file != null) {
			File[] files = file.listFiles();
			// A directory whose listing is empty counts as empty. This includes the
			// starting directory itself. One that cannot be listed is skipped.
			if(files != null && files.length > 0) {
				for (File f : files) {
					if(f.isDirectory()) {
						findEmptyDirs(f, dirs, sysTrash, entity);
					}
				}
			} else if(files != null) {
				String path = file.getPath();
				entity.setCurrentPath(path);
				mHandler.sendMessage(ActionMessage.obtain(274, entity));

				sysTrash.setCount(sysTrash.getCount() + 1);
				dirs.append(path).append("|");
			}
		}
	}

	/** 获取应用程序缓存大小的回调 */
	private static final class PkgSizeObserver extends
			IPackageStatsObserver.Stub {
		/**
		 * Binder callback for one package's size query; it writes into the shared cache map under
		 * the map's lock and counts down the shared latch once per package.
		 */
		private Context context;
		private Map<String, Trash> map;
		private CountDownLatch answered;

		PkgSizeObserver(Context context, Map<String, Trash> map, CountDownLatch answered) {
			this.context = context;
			this.map = map;
			this.answered = answered;
		}

		/**
		 * If the reflective method is missing or invoking it throws, counts down here so the await
		 * does not wait for a callback that will not come.
		 */
		void invokeGetPkgSize(String pkgName, PackageManager mPm) {
			if(mdGetPackageSizeInfo != null) {
				try {
					mdGetPackageSizeInfo.invoke(mPm, pkgName, this);
					return;
				} catch (Exception e) {
				}
			}
			answered.countDown();
		}

		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
				throws RemoteException {
			// Locks the map because callbacks arrive on binder threads while doBackground may be
			// copying it.
			synchronized (map) {
			Trash pkgTrash = map.get(pStats.packageName);
			if(pkgTrash != null) {
				synchronized (pkgTrash) {
					final long cache = pStats.cacheSize;
					// Only caches above 12 * 1024 = 12288 bytes are stored; an existing entry
					// keeps its old size when the new cache is at or below that. Example: 8192
					// bytes leaves the map untouched, while 20480 bytes is stored.
					if(cache > 12 * 1024) {
						pkgTrash.setSize(cache);
						map.put(pStats.packageName, pkgTrash);
					}
				}
			} else {
				Trash temp = new Trash();
				final long cache = pStats.cacheSize;
				if(cache > 12 * 1024) {
					temp.setSize(cache);
					map.put(pStats.packageName, temp);
				}
			}
			}
			// Counted down after the map lock is released, whether or not succeeded is true.
			answered.countDown();
		}
	}

	/**
	 * Looked up once at class load; it stays null if the lookup throws, and each observer then
	 * counts down immediately.
	 */
	static Method mdGetPackageSizeInfo;
	static {
		try {
			mdGetPackageSizeInfo = PackageManager.class.getMethod(
					"getPackageSizeInfo", new Class[]{String.class,
							IPackageStatsObserver.class});
		} catch (Exception e) {
		}
	}

}
