/*
 * Fills one app-wall list row from an AppInfoEntity and starts that app's APK download. It builds
 * on BaseItemViewManager and uses the itemBean, mApkUrl and holder fields it inherits. applyData
 * renders the row and takes a non-zero download count from the local database in place of the
 * entity's own count. getApkDownloadUrl either starts the download from a URL it already knows, or
 * queues a download-URL request. That request's answer comes back through onResult, which starts
 * the download only if the answer still matches the item the row shows.
 */
package com.norradex.appmarket.itemview;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.prinoria.sdk.common.http.HttpUtil;
import com.prinoria.sdk.common.http.TaskEntity;
import com.prinoria.sdk.common.util.Logg;
import com.norradex.appmarket.R;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.entity.AppDownloadInfoEntity;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.manager.ApkManager;
import com.norradex.appmarket.manager.DownLoadManager;
import com.norradex.appmarket.parser.AppDownloadParser;
import com.norradex.appmarket.utils.JhUtils;
import com.norradex.appmarket.utils.JsonFactory;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 应用墙 itemView 管理类
 * 
 */
public class AppWallBaseItemViewManager extends BaseItemViewManager {

    /**
     * Both constructors only delegate to the base class and add no setup of their own.
     */
    public AppWallBaseItemViewManager(Context context, View contentView, String tagJinpin,
            View.OnClickListener downLayoutListener) {
        super(context, contentView, tagJinpin, downLayoutListener);
    }

    public AppWallBaseItemViewManager(Context context, View contentView, String tag) {
        super(context, contentView, tag);
    }

    @SuppressWarnings("unused")
    private void registerReceiver() {
        // install app broadcast
        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_PACKAGE_ADDED);
        f.addDataScheme("package");
    }

    /**
     * Rows are rebound to new items, so the listener for the previously shown URL is removed
     * first; otherwise that item's download callbacks would keep updating this row.
     */
    @Override
    public void applyData(Object entity) {
        itemBean = (AppInfoEntity) entity;
        if (itemBean != null) {
            if (!TextUtils.isEmpty(mApkUrl)) {
                DownLoadManager.getInstance().unregisterReceivedNotifyListener(mApkUrl);
                mApkUrl = null;
            }
            setTextView(itemBean.getName(), holder.appTitle);
            setImage(holder.appIcon, itemBean.getIcon(), R.drawable.default_appicon);
            StringBuffer strB = new StringBuffer();
            // 数据库查到的下载量
            int downCount = BaseDbAdapter.getInstance(mContext).getDownloadAppDownCount(itemBean);
            System.out.println("数据库查到的下载次数：" + downCount);
            if (downCount != 0) {
                itemBean.setDownLoadCount(String.valueOf(downCount));
            }
            int count = 0;
            // The count is shown in units of ten thousand: "25300" gives 2 and "2万次下载", while
            // "8000" gives 0 and falls back to "8000次下载". A non-numeric count leaves count at 0,
            // so the raw string is shown.
            try {
                count = Integer.valueOf(itemBean.getDwnLoadCount()) / 10000;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Converts bytes to megabytes rounded to two decimals, e.g. 1500000 / 1048576 =
            // 1.4305, round(143.05) = 143, giving 1.43.
            float packgeSize = Float.valueOf(itemBean.getTotalBytes()) / 1024 / 1024;
            packgeSize = (float) (Math.round(packgeSize * 100) / 100.0);
            if (count > 0) {
                strB.append(count).append("万次下载");
            } else {
                strB.append(itemBean.getDwnLoadCount()).append("次下载");
            }
            setTextView(strB.toString(), holder.appDownCount);
            setTextView(packgeSize + "M", holder.appSize);
            holder.goldCoinCount.setText(Html.fromHtml("送<font color='#44ff0000'>"
                    + itemBean.getGoldCount() + "</font>金币"));

            setAppStatus(itemBean.getAppStatus());

        }
    }

    /**
     * Handles only answers to the APPWALL_DOWNLOADAPP request, and only while an item is bound.
     */
    @Override
    public void onResult(Object result) {
        System.out.println("onResult");
        TaskEntity taskEntity = (TaskEntity) result;
        if (taskEntity.baseUrl.equals(BasicConfig.APPWALL_DOWNLOADAPP) && itemBean != null) {
            AppDownloadInfoEntity entity = (AppDownloadInfoEntity) taskEntity.outObject;
            String apkUrl = entity.mApkUrl;
            // 验证返回结果对应的请求参数与当前应用是否一致
            String params = JsonFactory.getAppwallDownloadUrlParam(itemBean.getPackageId(),
                    itemBean.getGoldCount());
            String jhPostParams = taskEntity.jhPostParams;
            if (!TextUtils.isEmpty(apkUrl) && jhPostParams != null && jhPostParams.equals(params)) {
                mApkUrl = apkUrl;
                boolean isPass = true;
                // The count is raised and the record saved before the URL is checked, so the save
                // happens even when the URL turns out to be malformed.
                try {
                    try {
                        itemBean.setDownLoadCount(String.valueOf(Integer
                                .valueOf(itemBean.getDwnLoadCount()) + 1));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    BaseDbAdapter.getInstance(mContext).saveDownloadAppInfo(itemBean);
                    // The URL object is built only to check the format; it is then discarded.
                    new URL(mApkUrl);

                } catch (MalformedURLException e) {
                    Toast.makeText(mContext, "服务器下载地址不可用", Toast.LENGTH_SHORT).show();
                    isPass = false;
                }
                // Storing the URL on the entity lets a later getApkDownloadUrl start the download
                // without another request.
                if (isPass) {
                    itemBean.setmApkUrl(mApkUrl);
                    DownLoadManager.getInstance().registerReceivedNotifyListener(mApkUrl, this);
                    DownLoadManager.getInstance().startDownload(itemBean);
                }

            } else {
                // When the URL is empty or the answer belongs to another item, only a server
                // message, if one is present, is shown.
                if (entity != null) {
                    if (entity.mMessage != null) {
                        JhUtils.showToastTips(mContext, entity.mMessage, Toast.LENGTH_SHORT);
                    }
                }
            }
        }

    }

    /**
     * Increments the count held as a string; a non-numeric count throws NumberFormatException here
     * because nothing catches it.
     */
    @Override
    public void refreshDownCount() {
        itemBean.setDownLoadCount(String.valueOf(Integer
                .valueOf(itemBean.getDwnLoadCount()) + 1));
    }

    /**
     * Looks for the URL on the entity first, then in the database by item id. With a URL, the
     * download starts at once and the record is saved. Without one, a request is put at the head
     * of the HTTP queue and onResult takes over. Any exception is printed and swallowed.
     */
    @Override
    public void getApkDownloadUrl(String appPackageId) {
        try {
            mApkUrl = itemBean.getmApkUrl();
            if(TextUtils.isEmpty(mApkUrl)){
                mApkUrl = BaseDbAdapter.getInstance(mContext).getDownloadUrl(itemBean.getId());
            }
            if (!TextUtils.isEmpty(mApkUrl)) {
                itemBean.setmApkUrl(mApkUrl);
                Logg.d("huashao", "mApkUrl=" + mApkUrl);
                ApkManager.getInstance().setDownUrlList(appPackageId);
                DownLoadManager.getInstance().registerReceivedNotifyListener(mApkUrl, this);
                DownLoadManager.getInstance().startDownload(itemBean);
                BaseDbAdapter.getInstance(mContext).saveDownloadAppInfo(itemBean);
            } else {
                ApkManager.getInstance().setDownUrlList(appPackageId);
                HttpUtil
                        .AddJHPostTaskToQueueHead(BasicConfig.APPWALL_DOWNLOADAPP, JsonFactory
                                .getAppwallDownloadUrlParam(appPackageId, itemBean.getGoldCount()),
                                0, new AppDownloadParser(), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
