/*
 * Scans running processes in the background and reports each one the user may act on to a Handler.
 * doBackground builds the whitelist, the ignored set and the description map from the database and
 * system services. It then maps each process to its package, fills a ProcessEntity, sends it as
 * message 256, and sends 262 when the scan ends. Results are also kept in a static map shared by
 * every instance, which each constructor replaces and each scan clears. doAction, run later on the
 * handler's thread, sorts the adapter.
 */
package com.norradex.appmarket.utils.action;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.norradex.appmarket.R;
import com.norradex.appmarket.adpter.ProcessExpandableListAdapter;
import com.norradex.appmarket.bean.AppInfo;
import com.norradex.appmarket.bean.CoreProcess;
import com.norradex.appmarket.bean.ProcessEntity;
import com.norradex.appmarket.bean.WhiteProcessInfo;
import com.norradex.appmarket.db.DatabaseHelper;
import com.norradex.appmarket.utils.AppUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FindProcessAction extends FindActionBase{
    private Handler mHandler;
    private ProcessExpandableListAdapter adapter;

    /**
     * Static, so it outlives the action; keyed by package name and read or trimmed by other code
     * through the static methods below.
     */
    private static Map<String, ProcessEntity> runningProcessMap;
    private Context mContext;
    /**
     * Package descriptions loaded once from the database and reused by every later scan.
     */
    private static HashMap<String, AppInfo> pkgMap;

    public FindProcessAction(Context context,Handler handler, ProcessExpandableListAdapter mAdapter){
        mContext = context;
        mHandler = handler;
        // Each new action swaps in a fresh map, so references taken earlier through
        // getRunningProcessMap no longer see its results.
        runningProcessMap = Collections.synchronizedMap(new HashMap<String, ProcessEntity>());
        adapter = mAdapter;
    }

    @Override
    public void preAction() {
        super.preAction();
        if(adapter != null){
        }
    }

    @Override
    public void doBackground(){
        Collection<PackageInfo> packages = AppUtils.getAllPackageInfo(mContext);
        PackageManager pm = mContext.getApplicationContext().getPackageManager();
        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager
                .getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
        Set<String> whiteList = getWhiteProcessList(mContext);
        Set<String> ignoredSet = getIgnoredList(mContext,pm);
        HashMap<String,AppInfo> descriptionMap = getPackageDescriptionList(mContext);
        // Cleared before the loop so processes that have ended since the last scan drop out.
        runningProcessMap.clear();
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo
            runningAppProcessInfo = iterator.next();
            // Keeps processes whose importance value is 130 or more; on Android's scale a larger
            // value means less important, so more foreground processes are skipped.
            if (runningAppProcessInfo.importance >= 130) {
                int pid = runningAppProcessInfo.pid;
                int uid = runningAppProcessInfo.uid;
                PackageInfo packageInfo = getPackageInfo(runningAppProcessInfo.processName,packages);
                // Processes with no matching package are left out, as are launcher, input method
                // and enabled core-process packages.
                if (packageInfo != null && !ignoredSet.contains(packageInfo.packageName)) {
                    int[] memPid = new int[]{pid};
                    int memSize = activityManager.getProcessMemoryInfo(memPid)[0].getTotalPrivateDirty();
                    ProcessEntity entity = new ProcessEntity();
                    entity.getAppInfo().setLabel(packageInfo.applicationInfo.loadLabel(pm).toString());
                    entity.setPid(pid);
                    entity.setUid(uid);
                    entity.getAppInfo().setPkgName(packageInfo.packageName);
                    entity.setProcessName(runningAppProcessInfo.processName);
                    // getTotalPrivateDirty reports kilobytes, so the multiply stores bytes; for
                    // example, 2048 kB becomes 2,097,152.
                    entity.setMemory(memSize * 1024);
                    entity.getAppInfo().setVersionName(packageInfo.versionName);
                    entity.getAppInfo().setVersionCode(packageInfo.versionCode);
                    entity.setWhiteProcess(false);

                    // Falls back to the default description string when the package has no
                    // database entry or has an empty description.
                    AppInfo appInfo = descriptionMap.get(packageInfo.packageName);
                    if(appInfo!=null){
                        if(appInfo.getProcessDescription() != null && !TextUtils.isEmpty(appInfo.getProcessDescription())){
                            entity.getAppInfo().setProcessDescription(appInfo.getProcessDescription());
                        }else{
                            entity.getAppInfo().setProcessDescription(mContext.getString(R.string.process_default_description));
                        }
                    }else{
                        entity.getAppInfo().setProcessDescription(mContext.getString(R.string.process_default_description));
                    }
                    // Only system apps that have not been updated count as system: no FLAG_SYSTEM
                    // gives false, FLAG_UPDATED_SYSTEM_APP (value 128) also gives false, and
                    // anything else gives true.
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                        entity.setSystem(false);
                    } else if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 128) {
                        entity.setSystem(false);
                    } else {
                        entity.setSystem(true);
                    }

                    // Whitelisted packages start unchecked and marked white; all others start
                    // checked.
                    if(whiteList.contains(packageInfo.packageName)){
                        entity.setChecked(false);
                        entity.setWhiteProcess(true);
                    }else{
                        entity.setChecked(true);
                        entity.setWhiteProcess(false);
                    }

                    if(mHandler != null ){
                        if(runningProcessMap.containsKey(packageInfo.packageName)){

                        }
                        // Two processes of one package share a key, so the later one overwrites
                        // the earlier here while both are still sent as entities.
                        runningProcessMap.put(packageInfo.packageName,entity);
                        mHandler.sendMessage(ActionMessage.obtain(256,entity));
                    }
                }
            }
        }
        // Marks the end of the scan for the receiver.
        mHandler.sendMessage(ActionMessage.obtain(262,""));
    }

    @Override
    public void doAction(){
        // Called through DelayActionHandler after doBackground, and skipped when a newer scan of
        // this class is queued behind it.
        if(adapter != null){
            adapter.sortDefault();
        }
    }

    public static Map<String, ProcessEntity> getRunningProcessMap(){
        // Created lazily so callers get a map even before any action has been built.
        if(runningProcessMap == null){
            runningProcessMap = Collections.synchronizedMap(new HashMap<String, ProcessEntity>());
        }

        return runningProcessMap;
    }

    public synchronized static void removeRunningProcess(String pkgName){
        if((runningProcessMap != null && runningProcessMap.containsKey(pkgName))){
            runningProcessMap.remove(pkgName);
        }
    }

    public static HashMap<String,AppInfo> getPackageDescriptionList(Context context){
        // Loaded only on the first call; later calls return the same map even if that load threw
        // and left it empty or partial, and rows added to the database later are not seen.
        if(pkgMap == null){
            pkgMap = new HashMap<String,AppInfo>();
            DbUtils du = DatabaseHelper.getDbUtils(context);
            try{
                List<AppInfo> list = du.findAll(AppInfo.class);
                if(list !=null ){
                    for(AppInfo appInfo : list){
                        if(appInfo!= null){
                            // Keyed by package name, so a later row with the same name replaces an
                            // earlier one.
                            pkgMap.put(appInfo.getPkgName(),appInfo);
                        }
                    }
                }
            }catch(DbException e){}
        }
        return pkgMap;
    }

    /**
     * Returns the first package, in collection order, whose name equals the process name, or whose
     * name plus a colon prefixes it when that package is not a system app. For example, process
     * pkg.name:remote matches package pkg.name only if pkg.name lacks FLAG_SYSTEM; a null name or
     * no match gives null.
     */
    public static PackageInfo getPackageInfo(String processName,Collection<PackageInfo> allAppList) {
        if (processName != null) {
            for (PackageInfo packageInfo : allAppList) {
                if (processName.equals(packageInfo.packageName)) {
                    return packageInfo;
                } else if (processName.startsWith(packageInfo.packageName + ":")
                        && processName.contains(":")
                        && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                    return packageInfo;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * 获取忽略检测的进程列表<br>
     * 包括输入法应用、Launcher的Home应用，以及数据库中启用的核心进程
     *
     * @param mPm
     * @return
     */
    private Set<String> getIgnoredList(Context context, PackageManager mPm) {
        Set<String> ignoredSet = new HashSet<String>();
        getHomes(ignoredSet, mPm);
        getInputMethodList(ignoredSet, context);
        // A database error leaves the set holding only the launcher and input method packages.
        DbUtils du = DatabaseHelper.getDbUtils(context);
        try{
            List<CoreProcess> list = du.findAll(CoreProcess.class);
            if(list != null){
                for(CoreProcess coreProcess : list){
                    // Core processes that are disabled, or null rows, are not ignored.
                    if(coreProcess != null && coreProcess.isEnable()){
                        ignoredSet.add(coreProcess.getPkgName());
                    }
                }
            }
        }catch(DbException e){}
        return ignoredSet;
    }

    private Set<String> getWhiteProcessList(Context context){
        Set<String> whiteSet = new HashSet<String>();
        DbUtils du = DatabaseHelper.getDbUtils(context);
        try{
            List<WhiteProcessInfo> list = du.findAll(WhiteProcessInfo.class);
            if(list != null){
                for(WhiteProcessInfo whiteProcessInfo : list){
                    // Entries without an AppInfo are skipped.
                    AppInfo appInfo = whiteProcessInfo.getAppInfo();
                    if(appInfo != null){
                        whiteSet.add(appInfo.getPkgName());
                    }
                }
            }
        }catch(DbException e){}
        return whiteSet;
    }

    /**
     * 将输入法应用的包名存入一个Set
     *
     * @param names
     * @param context
     */
    private void getInputMethodList(Set<String> names, Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> inputProcesses = inputMethodManager
                .getInputMethodList();
        // Adds every installed input method's package, so none of them is ever reported.
        for (InputMethodInfo input : inputProcesses) {
            names.add(input.getPackageName());
        }
    }

    /**
     * 将所有可以作为桌面(Home)的应用的包名存入一个Set
     *
     * @param names
     * @param packageManager
     */
    private void getHomes(Set<String> names, PackageManager packageManager) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // MATCH_DEFAULT_ONLY limits the result to home activities that also declare the default
        // category.
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
    }

}
