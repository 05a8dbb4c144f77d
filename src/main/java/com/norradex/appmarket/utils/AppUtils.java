package com.norradex.appmarket.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.norradex.appmarket.activity.ApkMgrActivity;
import com.norradex.appmarket.bean.AppInfo;
import com.norradex.appmarket.bean.CoreProcess;
import com.norradex.appmarket.bean.ProcessEntity;
import com.norradex.appmarket.bean.Trash;
import com.norradex.appmarket.bean.WhiteProcessInfo;
import com.norradex.appmarket.db.DatabaseHelper;
import com.norradex.appmarket.entity.OperationData;
import com.norradex.appmarket.entity.OperationDataEntity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AppUtils {

	/** 已安装的应用的缓存 */
	private static final ConcurrentHashMap<String, PackageInfo> packageInfoMap = new ConcurrentHashMap<String, PackageInfo>(200);
	
	/** 程序运行过程中作为缓存使用 */
	private static final Hashtable<String, ProcessEntity> cache = new Hashtable<String, ProcessEntity>(200);
	
	/** 获取已安装的所有应用信息,方法不保证100%成功 */
	public static synchronized Collection<PackageInfo> getAllPackageInfo(Context context){
		// Read again on each call, so a scan sees the apps installed or removed since the last one.
		// The map is never emptied on the way, so a lookup on another thread still finds the apps
		// that stay. If the query throws, the map keeps what it held.
		try {
			List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
			Set<String> installed = new HashSet<String>();
			for (PackageInfo p : packageInfoList) {
				packageInfoMap.put(p.packageName, p);
				installed.add(p.packageName);
			}
			packageInfoMap.keySet().retainAll(installed);
		} catch (Throwable e) {
			// 由于系统获取的记录太多太庞大，或获取不同步导致的异常，忽略即可
		}
		// A live view of the map's values, not a copy.
		return packageInfoMap.values();
	}
	
	/**
	 * Finds freeStorageAndNotify(long, observer) by reflection. Long.MAX_VALUE asks the system to
	 * free as much storage as it can, with no observer. If no public method has that name and two
	 * parameters, nothing happens.
	 */
	public static void deleteAllCache(Context context) {
		PackageManager pm = context.getPackageManager();
		for (Method m : pm.getClass().getMethods()) {
			if (m.getName().equals("freeStorageAndNotify") && m.getParameterTypes().length == 2) {
				try {
					long desiredFreeStorage = Long.MAX_VALUE;
					m.invoke(pm, desiredFreeStorage, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	
	/** 获得应用的信息 */
	public static ProcessEntity loadAppInfo(Context context, String pkgName) {
		ProcessEntity entity;
		if(cache.containsKey(pkgName)){
			entity = cache.get(pkgName);
		}else{
			entity = new ProcessEntity();
			entity.getAppInfo().setPkgName(pkgName);
			
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo pkgInfo = pm.getPackageInfo(pkgName , 0);
				
				if(pkgInfo != null && pkgInfo.applicationInfo != null){
					ApplicationInfo applicationInfo = pkgInfo.applicationInfo;
					
					entity.getAppInfo().setVersionName(pkgInfo.versionName);
					entity.getAppInfo().setVersionCode(pkgInfo.versionCode);
					
					// The masked value is either 0 or the positive FLAG_SYSTEM bit, so <= 0 means
					// not a system app.
					if((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)<=0){
						entity.setSystem(false);
					}else{
						entity.setSystem(true);
					}
					
					CharSequence label = pkgInfo.applicationInfo.loadLabel(pm);
					
					entity.getAppInfo().setLabel(label == null ? "" : label.toString());
					entity.setIcon(pkgInfo.applicationInfo.loadIcon(pm));
				}
			} catch (Throwable e) {
				// 获取不到，那也算了，使用默认的
			}
			
			try {
				DbUtils du = DatabaseHelper.getDbUtils(context);
				AppInfo appInfo = du.findFirst(Selector.from(AppInfo.class).where("pkgName","=",pkgName));
				if(appInfo != null){
					entity.getAppInfo().setProcessDescription(appInfo.getProcessDescription());
				}
				
				// The put sits inside the database try, so a database failure leaves the package
				// uncached and it is retried on the next call.
				cache.put(pkgName, entity);
			} catch (Throwable e) {

			}
		}
		
		return entity;
	}
	
	/**
	 * Applies server rows to the table named by data.table; other names are ignored. A database
	 * exception stops the remaining rows, except save errors for CoreProcess and AppInfo, which
	 * are caught per row.
	 */
	public static void updateData(Context mContext ,OperationData data) {
		DbUtils du;
		try {
			du = DatabaseHelper.getDbUtils(mContext);
			ArrayList<OperationDataEntity> mData = data.mData;
			if(mData.size() == 0){
				return;
			}
			for (OperationDataEntity entity : mData) {
				AnLog.e(AppUtils.class, data.table+" "+entity.toString());
				if(data.table.equals("WhiteProcessInfo")){ 
					WhiteProcessInfo white = new WhiteProcessInfo();
					white.setUserAdd(false);
					white.setUpdateTimeStamp(entity.updateTimestamp);
					// The whitelist row links the package's AppInfo row. For an existing row, enable
					// updates it and disable deletes it; with no AppInfo row, the entry is saved,
					// with an AppInfo made from the rule, only when enabled.
					AppInfo temp = du.findFirst(Selector.from(AppInfo.class).where("pkgName","=",entity.pkgName));
					if(temp != null){
						WhiteProcessInfo old = du.findFirst(Selector.from(WhiteProcessInfo.class).where("appInfoId","=",temp.get_id()));
						white.set_id(old == null ? 0 : old.get_id());
						white.setAppInfo(temp);
						if(entity.enable){
							du.saveOrUpdate(white);
						}else{
							du.delete(white);
						}
					}else{
						if(entity.enable){
							white.setAppInfo(ruleAppInfo(entity));
							du.save(white);
						}
					}
				}else if(data.table.equals("Trash")){
					Trash trash = new Trash();
					
					AppInfo temp = du.findFirst(Selector.from(AppInfo.class).where("pkgName","=",entity.pkgName));
					trash.setAppInfo(temp != null ? temp : ruleAppInfo(entity));
					
					trash.setPath(entity.garbagePath);
					trash.setDescription(entity.garbageDescription);
					trash.setUpdateTimeStamp(entity.updateTimestamp);
					// Only types 1, 2 and 3 map to a TrashType. Any other value leaves the type
					// unset.
					if(entity.garbageType == 1){
						trash.setType(Trash.TrashType.APP);
					}else if(entity.garbageType == 2){
						trash.setType(Trash.TrashType.RESIDUAL);
					}else if(entity.garbageType == 3){
						trash.setType(Trash.TrashType.SPECIAL);
					}
					
					du.saveOrUpdate(trash);
				}else if(data.table.equals("CoreProcess")){
					CoreProcess core = new CoreProcess();
					core.setPkgName(entity.pkgName);
					core.setEnable(entity.enable);
					core.setUpdateTimeStamp(entity.updateTimestamp);
					
					try {
						du.saveOrUpdate(core);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(data.table.equals("AppInfo")){ // 更新进程描述数据
					AppInfo temp = du.findFirst(Selector.from(AppInfo.class).where("pkgName","=",entity.pkgName));
					// New rows are inserted; an existing row is updated only when it is a placeholder
					// made by ruleAppInfo. Version code 0 and an empty version
					// name fill the fields the server does not send.
					if(temp == null){
						AppInfo appInfo = new AppInfo();
						appInfo.setLabel(entity.label);
						appInfo.setPkgName(entity.pkgName);
						appInfo.setProcessDescription(entity.processDescription);
						appInfo.setUpdateTimeStamp(entity.updateTimestamp);
						appInfo.setVersionCode(0);
						appInfo.setVersionName("");
						try {
							du.saveOrUpdate(appInfo);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if(temp.getUpdateTimeStamp() == 1){
						temp.setProcessDescription(entity.processDescription);
						temp.setUpdateTimeStamp(entity.updateTimestamp);
						try {
							du.saveOrUpdate(temp);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
	
				
			}
			
		} catch (Exception e) {
			// 数据库异常，忽略即可
			e.printStackTrace();
		}
		
	}

	/**
	 * An unsaved AppInfo of the rule's package, saved with the rule that links it. Its time stamp
	 * is older than any synced row's, so the process sync still asks for every newer row.
	 */
	private static AppInfo ruleAppInfo(OperationDataEntity entity) {
		AppInfo appInfo = new AppInfo();
		appInfo.setPkgName(entity.pkgName);
		appInfo.setLabel(entity.label);
		appInfo.setUpdateTimeStamp(1);
		return appInfo;
	}

	/**
	 * type selects the table: 0 CoreProcess, 1 AppInfo, 2 Trash, 3 WhiteProcessInfo; an empty
	 * table gives 0. Any other type, or a DbException, returns the current time.
	 */
	public static long getLatestTimeStamp(Context mContext,int type) {
		try {
			DbUtils du = DatabaseHelper.getDbUtils(mContext);
			if(type == 0){
				// orderBy with true sorts descending, so findFirst returns the newest timestamp.
				CoreProcess core = du.findFirst(Selector.from(CoreProcess.class).orderBy("updateTimeStamp",true));
				return core == null ? 0 : core.getUpdateTimeStamp();
			}
			if(type == 1){
				AppInfo appInfo = du.findFirst(Selector.from(AppInfo.class).orderBy("updateTimeStamp",true));
				return appInfo == null ? 0 : appInfo.getUpdateTimeStamp();
			}
			if(type == 2){
				Trash trash = du.findFirst(Selector.from(Trash.class).orderBy("updateTimeStamp",true));
				return trash == null ? 0 : trash.getUpdateTimeStamp();
			}
			if(type == 3){
				WhiteProcessInfo white = du.findFirst(Selector.from(WhiteProcessInfo.class).orderBy("updateTimeStamp",true));
				return white == null ? 0 : white.getUpdateTimeStamp();
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
		
		return System.currentTimeMillis();
	}

	/** 判断应用是否已安装, 应确认 {@link #getAllPackageInfo(Context)}优先调用 */
	public static boolean isPkgInstalled(String pkgName) {
		return packageInfoMap.containsKey(pkgName);
	}
	

    /** 该方法用于避免没有先调用{@link #getAllPackageInfo(Context)}方法而导致判断错误 */
    public static boolean isPkgInstalled(Context context, String pkgName) {
    	if(packageInfoMap.size() == 0){
			try {
				packageInfoMap.clear();
				List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
				for (PackageInfo p : packageInfoList)  
					packageInfoMap.put(p.packageName, p);
			} catch (Throwable e) {
				// 由于系统获取的记录太多太庞大，或获取不同步导致的异常，忽略即可
			}
		}
    	return packageInfoMap.containsKey(pkgName);
	}

	public static String getApplicationLabel(Context context, String pkgName) {
		PackageManager pm = context.getPackageManager();
		// Read again when the package is missing, as it may have been installed since the last read.
		if(!packageInfoMap.containsKey(pkgName)){
			try {
				List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
				for (PackageInfo p : packageInfoList)  
					packageInfoMap.put(p.packageName, p);
			} catch (Throwable e) {
				// 由于系统获取的记录太多太庞大，或获取不同步导致的异常，忽略即可
			}
		}		
		// A package that is not installed has no label: its name stands in, as the callers show
		// when a lookup fails.
		PackageInfo info = packageInfoMap.get(pkgName);
		String name = info == null ? pkgName : info.applicationInfo.loadLabel(pm).toString();
		return name;
	}
	
	/**
     * 通过apk路径获取apk信息
     * 
     * @param mContext
     * @param path
     *            apk路径
     * @return {@link ApkMgrActivity.ApkInfoEntity}
     */
    public static ApkMgrActivity.ApkInfoEntity getApkInfo(Context mContext, String path) {
        ApkMgrActivity.ApkInfoEntity entity = null;
        if (path == null || path.equals("")) {
            return entity;
        }
        entity = new ApkMgrActivity.ApkInfoEntity();
        String appSize = null;
        String appVer = null;
        String appName = null;
        String appPkg = null;
        int appVerCode = 0;
        Drawable appIcon = null;
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                appVer = info.versionName; // 获取app版本信息
                appPkg = info.packageName; // 获取apk包名
                appVerCode = info.versionCode;
                if (info != null) {
                    ApplicationInfo appInfo = info.applicationInfo;
                    // Pointing both source dirs at the archive lets loadLabel and loadIcon read
                    // resources from an uninstalled APK.
                    appInfo.sourceDir = path;
                    appInfo.publicSourceDir = path;
                    appName = appInfo.loadLabel(pm).toString();
                    appIcon = appInfo.loadIcon(pm);
                }

            }
            File file = new File(path);
            if (file != null && file.isFile()) {
                // Size in bytes as a decimal string, or null when the path is not a regular file.
                appSize = String.valueOf(file.length());
            }

            entity.setTotalBytes(appSize);
            entity.setName(appName);
            entity.setPackageName(appPkg);
            entity.setVersionCode(appVerCode);
            entity.setVersionName(appVer);
            entity.setLocalIcon(appIcon);
            entity.setPath(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }
	
}
