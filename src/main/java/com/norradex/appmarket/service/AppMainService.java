/*
 * Background service that checks installed apps for upgrades on each start and schedules itself to
 * be woken again every hour. It posts the installed app list to the update URL through the HTTP
 * task queue, with this service as the result listener. The response is handled on a worker
 * thread. Apps that are both installed and sent back by the server, and for which the version
 * comparison holds, are merged with the cached upgrade rows and saved to the database. When any of
 * them is not yet cached, a message goes to the main-thread handler, which may show a
 * notification, stores the count and sends a broadcast. mInstalledApp is written before the
 * request is queued and read in the callback, and the service stops itself once the callback or an
 * error has been handled.
 */
package com.norradex.appmarket.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.prinoria.sdk.common.http.HttpUtil;
import com.prinoria.sdk.common.http.TaskEntity;
import com.prinoria.sdk.common.util.Logg;
import com.norradex.appmarket.MainActivity;
import com.norradex.appmarket.R;
import com.norradex.appmarket.broadcast.AlarmClockReceiver;
import com.norradex.appmarket.cfg.AppSetting;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.cfg.PersonalPreference;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.entity.AppInfoData;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.manager.ApkManager;
import com.norradex.appmarket.parser.AppInfoParser;
import com.norradex.appmarket.utils.JsonFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppMainService extends Service implements TaskEntity.OnResultListener {
    public static final String TAG = "AppMainService";

    /**
     * Key of the string extra that onStartCommand reads from the start intent.
     */
    public static final String KEY_EXTERNAL_DATA = "exteranl_data";
    
    /**
     * Id attached to the queued request and matched in onResult to pick the response branch.
     */
    private final int TASK_ID_UPGRADE_APPS = 10; // 获取升级应用

    /**
     * In minutes; setAutoStartAlarmClock turns it into milliseconds.
     */
    private final int AUTO_START_TIME = 60; // 间隔1小时检查是否要自动升级

    /**
     * Installed apps sent in the request, kept so that onResult can compare them with the server's
     * list.
     */
    ArrayList<AppInfoEntity> mInstalledApp;

    public AppMainService() {
    }

    /**
     * Setting an alarm with an equal PendingIntent replaces the earlier alarm, so a service
     * created again does not stack alarms.
     */
    @Override
    public void onCreate() {
        // 设置自动检查时间
        setAutoStartAlarmClock(AUTO_START_TIME);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String data = intent.getStringExtra(KEY_EXTERNAL_DATA);
        doTask(data);
        // START_REDELIVER_INTENT has the system deliver this intent again if the process dies
        // before stopSelf, so the check is retried.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * 每次启动后, 需要做的任务
     */
    private void doTask(final String data) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Prepares a Looper only if the thread lacks one; loop() is not called.
                    if (Looper.myLooper() == null){
                        Looper.prepare();
                    }
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    // 启动后获取后台升级应用
                    getUpgradeAppsFromNet();
                    // getUpgradeAppsFromNet only starts another thread. The service stops itself
                    // once the response has been handled in onResult or onError.
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Java priority 2 on the 1 to 10 scale, below normal, on top of the background process
        // priority set inside run.
        thread.setPriority(2);

        thread.start();
    }

    /**
     * 设置自动检查时间
     * 
     * @param interval 单位：分钟 set Interval Millis time,minutes
     */
    private void setAutoStartAlarmClock(int interval) {

        // 60 minutes gives 60 * 60 * 1000 = 3,600,000 ms; the product is computed in int before
        // widening to long.
        long intervalL = interval * 60 * 1000;
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Logg.d(TAG, "set setInterval(int interval) called : " + interval);
        Intent intent = new Intent(this, AlarmClockReceiver.class);
        intent.setAction("service_alarm_clock");
        // The first alarm fires one full interval after now, not at once.
        long checkTime = System.currentTimeMillis() + intervalL;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP wakes the device. Inexact repeating lets the system shift or batch the
        // firings.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, checkTime, intervalL, pendingIntent);
    }

    private void getUpgradeAppsFromNet() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                String urlLink = BasicConfig.UPDATE_APPS_URL;
                try {
                    Logg.d(TAG, "getUpgradeAppsFromNet");
                    mInstalledApp = ApkManager.getInstance().getLocalInstalledApkInfo(false);
                    // Queued at the head of the HTTP queue. AppInfoParser's result arrives in
                    // onResult as TaskEntity.outObject, and a failure arrives in onError.
                    HttpUtil.AddJHPostTaskToQueueHead(urlLink, JsonFactory.getAppUpdateListParam(mInstalledApp),
                            TASK_ID_UPGRADE_APPS, new AppInfoParser(), AppMainService.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The request could not be queued, so no callback will come and the service
                    // stops here.
                    AppMainService.this.stopSelf();
                }
            }
        }).start();
    }

    @Override
    public void onError(Object value) {
        stopSelf();
    }

    @Override
    public void onResult(final Object value) {
        // A null value or an unknown task id leaves the service running.
        if (value != null) {
            final TaskEntity taskEntity = (TaskEntity) value;
            switch (taskEntity.taskId) {
            case TASK_ID_UPGRADE_APPS:
                // Matching, database reads and writes run on a separate thread, off the callback's
                // thread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        AppInfoData appInfo = (AppInfoData) taskEntity.outObject;
                        if (appInfo != null) {
                            ArrayList<AppInfoEntity> list = appInfo.entityList;
                            // serverList collects the upgradable entries; cacheList is the upgrade
                            // list saved to the database earlier.
                            ArrayList<AppInfoEntity> serverList = new ArrayList<AppInfoEntity>();
                            ArrayList<AppInfoEntity> cacheList = BaseDbAdapter.getInstance(getApplicationContext())
                                    .getUpgradeApps(0);
                            int cacheSize = 0;
                            if (cacheList != null) {
                                cacheSize = cacheList.size();
                            }
                            Logg.d(TAG, "cache size=" + cacheSize);
                            ArrayList<AppInfoEntity> newList = new ArrayList<AppInfoEntity>();
                            Map<String, AppInfoEntity> map = new HashMap<String, AppInfoEntity>();

                            // The server list is keyed by package name; if a name appears twice,
                            // the later entry wins.
                            for (int i = 0; i < list.size(); i++) {
                                map.put(list.get(i).getPackageName(), list.get(i));
                            }

                            // Only apps both installed and in the server's list are checked, and
                            // an entry is kept when compareApkVersionCode returns true.
                            for (AppInfoEntity locEntity : mInstalledApp) {
                                if (map.containsKey(locEntity.getPackageName())) {
                                    // 服务器与本地都有的应用
                                    AppInfoEntity entity = map.get(locEntity.getPackageName());
                                    // 本地安装已经安装的应用版本小于服务器的应用，可升级
                                    if (ApkManager.getInstance().compareApkVersionCode(entity, locEntity)) {
                                        entity.setDefaultDrawwableIcon(locEntity.getDefaultDrawableIcon());
                                        // Status 5 holds only for entries with no cached match;
                                        // the loop below overwrites it with the cached status.
                                        entity.setAppStatus(5);
                                        entity.setAgainstVersion(locEntity.getVersionName());

                                        Logg.d(TAG, "server entity apkurl=" + entity.getmApkUrl());
                                        serverList.add(entity);
                                    }
                                }
                            }
                            // A cached row matches only when both package name and package id are
                            // equal; it then passes on its status, progress, total bytes and flag,
                            // so download state survives a refresh. For example, cache A/7 and
                            // server A/7 keep the cached state, while server A/8 counts as new.
                            for (AppInfoEntity serverEntity : serverList) {
                                boolean exist = false;
                                if (cacheList != null) {
                                    for (AppInfoEntity cacheEntity : cacheList) {
                                        Logg.d(TAG, "cache entity pkgname=" + cacheEntity.getPackageName() + "entity pkgID="
                                                + cacheEntity.getPackageId());
                                        Logg.d(TAG, "cache entity apkurl=" + cacheEntity.getmApkUrl());
                                        if (cacheEntity.getPackageName().equals(serverEntity.getPackageName())
                                                && cacheEntity.getPackageId().equals(serverEntity.getPackageId())) {
                                            serverEntity.setAppStatus(cacheEntity.getAppStatus());
                                            serverEntity.setdownloadProgress(cacheEntity.getdownloadProgress());
                                            serverEntity.setTotalBytes(cacheEntity.getTotalBytes());
                                            serverEntity.setFlag(cacheEntity.getFlag());
                                            exist = true;
                                            break;
                                        }
                                    }
                                }
                                if (!exist) {
                                    newList.add(serverEntity);
                                }
                            }

                            if (serverList != null) {
                                Logg.d(TAG, "upgrade app count=" + serverList.size());
                                // The whole current list is saved, even when it is empty.
                                BaseDbAdapter.getInstance(getApplicationContext()).SaveUpgradeApps(serverList);
                            }

                            // Notifies only when at least one entry had no cached match. arg1
                            // carries the full upgrade count: 3 upgradable, 1 of them new, sends
                            // 3.
                            if (newList != null && newList.size() > 0) {
                                Logg.d(TAG, "new upgrade app count=" + newList.size());
                                final Message msg = mHandler.obtainMessage();
                                msg.what = 0;
                                msg.arg1 = serverList.size();
                                mHandler.sendMessageDelayed(msg, 100);
                            }

                        }
                        // Reached whether or not the parser produced data, so each handled
                        // response ends the service.
                        AppMainService.this.stopSelf();
                    }
                }).start();
                break;
            }
        }

    }

    /**
     * Made with the no-argument constructor while the service object is built, so it is bound to
     * the main thread's Looper and handleMessage runs there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                int num = msg.arg1;
                // The notification depends on the user setting, but the count is stored and the
                // broadcast sent in every case.
                if (AppSetting.getInstance(AppMainService.this).isSoftUpdateNotify()) {
                    notifySoftUpgrade(num);
                }
                PersonalPreference.getInstance(AppMainService.this.getApplicationContext()).setUpdateNum(num);
                // The broadcast is sent 400 ms later, after the count has been stored, and any
                // error while sending is ignored.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent intent = new Intent("com.norradex.appmarket.updateNum");
                            AppMainService.this.sendBroadcast(intent);
                        } catch (Exception e) {
                        }
                    }
                }, 400);

                break;
            }
        }
    };

    /**
     * 通知栏提示更新通知
     * 
     * @param num
     */
    @SuppressWarnings("deprecation")
    private void notifySoftUpgrade(int num) {
        NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = R.drawable.ic_launcher;
        // Uses the older Notification fields and setLatestEventInfo, which the suppression covers.
        Notification notification = new Notification();
        notification.icon = icon;
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.tickerText = this.getString(R.string.soft_upgrade_notify_ticker);
        int hasRead = Notification.FLAG_AUTO_CANCEL;
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        notification.flags = hasRead;
        Intent openintent = new Intent(this, MainActivity.class);
        // Tapping opens MainActivity; FLAG_CANCEL_CURRENT replaces any earlier pending intent with
        // this request code.
        PendingIntent pi = PendingIntent.getActivity(this, 0, openintent, PendingIntent.FLAG_CANCEL_CURRENT);
        notification.setLatestEventInfo(this, this.getString(R.string.soft_upgrade_notify_title),
                this.getString(R.string.soft_upgrade_notify, num), pi);
        // A fixed id, so each new notification replaces the previous one rather than adding
        // another.
        int tipsNotifyID = 0;
        nm.notify(tipsNotifyID, notification);
    }

}
