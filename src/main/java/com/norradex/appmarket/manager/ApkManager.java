package com.norradex.appmarket.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.norradex.appmarket.AppMarketApplication;
import com.norradex.appmarket.UpDowningCountListener;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 安装包管理
 * The download folder of the APKs (<packageName>.apk), the installed apps, and the status of the
 * downloads against both; starts the package installer, the uninstaller and installed apps; passes
 * the downloading count on to its listener.
 */
public class ApkManager {

	private static ApkManager instance;

	private final Context mContext;

	private UpDowningCountListener mCountListener;

	/** PackageIds of the apps whose download was started. */
	private final ArrayList<String> mDownUrlList = new ArrayList<String>();

	private ApkManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized ApkManager getInstance() {
		if (instance == null) {
			instance = new ApkManager(AppMarketApplication.getInstance());
		}
		return instance;
	}

	/**
	 * Download under the app's external files, or under its own files without external storage.
	 */
	public String getApkPath() {
		File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = new File(mContext.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
		}
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public void setUpDowningCountListener(UpDowningCountListener listener) {
		mCountListener = listener;
	}

	public static void setDownLoadingCount(int count) {
		UpDowningCountListener listener = getInstance().mCountListener;
		if (listener != null) {
			listener.upDowningCount(count);
		}
	}

	public synchronized void setDownUrlList(String packageId) {
		if (!mDownUrlList.contains(packageId)) {
			mDownUrlList.add(packageId);
		}
	}

	public synchronized void delDownUrlList(String packageId, String downUrl) {
		mDownUrlList.remove(packageId);
	}

	/**
	 * The installed apps other than the system's, with package, version, name and icon; with
	 * withSize also the size of each app's package file in bytes.
	 */
	public ArrayList<AppInfoEntity> getLocalInstalledApkInfo(boolean withSize) {
		ArrayList<AppInfoEntity> list = new ArrayList<AppInfoEntity>();
		PackageManager pm = mContext.getPackageManager();
		for (PackageInfo info : pm.getInstalledPackages(0)) {
			ApplicationInfo app = info.applicationInfo;
			if (app == null || (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}
			AppInfoEntity entity = new AppInfoEntity();
			entity.setPackageName(info.packageName);
			entity.setVersionCode(info.versionCode);
			entity.setVersionName(info.versionName);
			entity.setName(String.valueOf(app.loadLabel(pm)));
			entity.setDefaultDrawwableIcon(app.loadIcon(pm));
			if (withSize && app.sourceDir != null) {
				entity.setTotalBytes(String.valueOf(new File(app.sourceDir).length()));
			}
			list.add(entity);
		}
		return list;
	}

	/**
	 * True when the server's version is newer than the installed one.
	 */
	public boolean compareApkVersionCode(AppInfoEntity serverEntity, AppInfoEntity localEntity) {
		return serverEntity.getVersionCode() > localEntity.getVersionCode();
	}

	/**
	 * Gives each app of a server list the state of its download (status, progress, size, address)
	 * and of its installation.
	 */
	public void checkDownloadStatus(ArrayList<AppInfoEntity> list) {
		if (list == null) {
			return;
		}
		HashMap<String, AppInfoEntity> rows = new HashMap<String, AppInfoEntity>();
		for (AppInfoEntity row : BaseDbAdapter.getInstance(mContext).getAllDownAPPinfo()) {
			rows.put(row.getId(), row);
		}
		for (AppInfoEntity entity : list) {
			AppInfoEntity row = rows.get(entity.getId());
			if (row != null) {
				entity.setAppStatus(row.getAppStatus());
				entity.setdownloadProgress(row.getdownloadProgress());
				if (!TextUtils.isEmpty(row.getTotalBytes())) {
					entity.setTotalBytes(row.getTotalBytes());
				}
				if (TextUtils.isEmpty(entity.mApkUrl)) {
					entity.setmApkUrl(row.mApkUrl);
				}
			}
			entity.setAppStatus(checkStatus(entity));
		}
	}

	/**
	 * The download rows (all but status 5), their status brought up to date and saved.
	 */
	public ArrayList<AppInfoEntity> updateDownLoadStatus(Context context) {
		BaseDbAdapter db = BaseDbAdapter.getInstance(context);
		ArrayList<AppInfoEntity> list = db.getAllDownAPPinfo();
		for (AppInfoEntity entity : list) {
			int status = checkStatus(entity);
			if (status != entity.getAppStatus()) {
				entity.setAppStatus(status);
				db.updateDownloadAppInfo(entity.getId(), status);
			}
		}
		return list;
	}

	public void updateDownLoadStatusThread(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				updateDownLoadStatus(context);
			}
		}).start();
	}

	/**
	 * The downloaded APKs not installed yet.
	 */
	public int getInstallApkCount(Context context) {
		int count = 0;
		for (AppInfoEntity entity : updateDownLoadStatus(context)) {
			if (entity.getAppStatus() == 4) {
				count++;
			}
		}
		return count;
	}

	/**
	 * An installed app is 6, or 5 when the entity's version is newer and not downloaded; a complete
	 * file is 4; an app no longer installed drops back to 0. A download under way (1, 2, 3, 8)
	 * changes only once its file is complete.
	 */
	private int checkStatus(AppInfoEntity entity) {
		int status = entity.getAppStatus();
		boolean complete = isApkComplete(entity);
		if (status == 1 || status == 2 || status == 3 || status == 8) {
			return complete ? 4 : status;
		}
		PackageInfo installed = null;
		try {
			installed = mContext.getPackageManager().getPackageInfo(entity.getPackageName(), 0);
		} catch (Exception e) {
		}
		if (installed != null && entity.getVersionCode() <= installed.versionCode) {
			return 6;
		}
		if (complete) {
			return 4;
		}
		if (installed != null) {
			return 5;
		}
		return status == 5 || status == 6 ? 0 : status;
	}

	private boolean isApkComplete(AppInfoEntity entity) {
		File file = new File(getApkPath(), entity.getPackageName() + ".apk");
		try {
			float total = Float.parseFloat(entity.getTotalBytes());
			return total > 0 && file.length() >= total;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Opens the package installer on the file of that name in the download folder.
	 */
	public void installApk(Context context, String fileName) {
		installApk2(context, new File(getApkPath(), fileName).getAbsolutePath());
	}

	public void installApk2(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), FileUtils.getMime(apkPath));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void startApk(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Asks the system to uninstall the package.
	 */
	public void deleteApk(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Ends the app's download and removes its row and its file.
	 */
	public void deleteApkInfo(Context context, AppInfoEntity entity) {
		DownLoadManager.getInstance().stopDownload(entity.mApkUrl);
		DownLoadManager.getInstance().unregisterReceivedNotifyListener(entity.mApkUrl);
		BaseDbAdapter.getInstance(context).deleteDownloadingApkInfo(entity.getId());
		new File(getApkPath(), entity.getPackageName() + ".apk").delete();
	}
}
