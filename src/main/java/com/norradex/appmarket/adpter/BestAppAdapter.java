/*
 * Shows app entries as BestAppItemView rows and maps each row click to a download action based on
 * the entity's status code. It follows the same status steps as AppWallAdapter_new, with two
 * differences: starting a download needs no login check, and opening an app goes through
 * ApkManager.startApk. The last clicked row's manager is kept in a field that the click listener
 * writes.
 */
package com.norradex.appmarket.adpter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.prinoria.sdk.common.util.ConnectionUtil;
import com.prinoria.sdk.common.util.Logg;
import com.norradex.appmarket.R;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.itemview.BaseItemView;
import com.norradex.appmarket.itemview.BaseItemViewManager;
import com.norradex.appmarket.itemview.BestAppItemView;
import com.norradex.appmarket.manager.ApkManager;
import com.norradex.appmarket.manager.DownLoadManager;
import com.norradex.appmarket.utils.JhUtils;

import java.util.ArrayList;

public class BestAppAdapter extends BaseAdapter {
	
	/**
	 * Rows are held by reference; setData does not refresh the list.
	 */
	protected ArrayList<AppInfoEntity> mData;
	protected Context context;
	protected String categoryId;
	/**
	 * Set on each row click from the clicked view's tag, and null before the first click.
	 */
	protected BaseItemViewManager manager;
	
	public BestAppAdapter(Context c, String categoryId) {
		this.context = c;
		this.categoryId = categoryId;
	}
	
	public void setData(ArrayList<AppInfoEntity> mData) {
		this.mData = mData;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows before setData is called.
		return mData != null ? mData.size() : 0;
	}
	
	@Override
	public Object getItem(int index) {
		return mData != null ? mData.get(index) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int index, View contentView, ViewGroup parent) {
		System.out.println("BestAppAdapter getView");
		// Rows are built only when none is recycled, and all of them share one click listener.
		if (contentView == null) {
			contentView = new BestAppItemView(context,downLayoutListener);
		}
		
		((BaseItemView) contentView).applyData(mData.get(index));

		// 列表显示序号
		if("GameRank".equals(categoryId) || "SoftRank".equals(categoryId))
			((BestAppItemView) contentView).showOrderView(index);
		
		return contentView;
	}
	
	View.OnClickListener downLayoutListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View view) {
        	Log.e("System.out", "dianjile");
            manager = (BaseItemViewManager) view.getTag();
            AppInfoEntity itemBean = manager.getItemBean();
            switch (itemBean.getAppStatus()) {
                case 0: // 未下载
                	Log.e("System.out", "DOWNLOAD");
                    // With no network, a toast is shown and the status stays 0; otherwise status 2
                    // is saved as a new record with a timestamp in epoch milliseconds.
                    if (!ConnectionUtil.isConnected(context)) {// 无网状态
                        JhUtils.showToastTips(context, R.string.networkNotAvailable);
                    } else {// 有网状态
                    	itemBean.setAppStatus(2);
                    	manager.setAppStatus(itemBean.getAppStatus());
                    	itemBean.setDownloadTime(String.valueOf(System.currentTimeMillis()));
                    	BaseDbAdapter.getInstance(context).saveDownloadAppInfo(itemBean);
                    } 
                    break;

                case 1: // 下载中
                	Log.e("System.out", "DOWNLOADING");
                	// Pausing stores status 3 and the current progress before stopping the
                	// transfer and removing the URL's notify listener.
                	itemBean.setAppStatus(3);
                    BaseDbAdapter.getInstance(context).updateDownloadAppInfo(itemBean.getId(),
                    		itemBean.getAppStatus());
                    BaseDbAdapter.getInstance(context).updateDownloadProgressAppInfo(itemBean.getId(), itemBean.getdownloadProgress()); // 暂停时保存下载进度
                    DownLoadManager.getInstance().stopDownload(itemBean.mApkUrl);
                    DownLoadManager.getInstance().unregisterReceivedNotifyListener(manager.getmApkUrl());
                    manager.setAppStatus(itemBean.getAppStatus());
                    break;

                case 2: // 等待中
                	Log.e("System.out", "WAITING");
                	// Waiting is paused by the same steps as downloading.
                	itemBean.setAppStatus(3);
                	BaseDbAdapter.getInstance(context).updateDownloadAppInfo(itemBean.getId(),
                			itemBean.getAppStatus());
                	BaseDbAdapter.getInstance(context).updateDownloadProgressAppInfo(itemBean.getId(), itemBean.getdownloadProgress());
                    DownLoadManager.getInstance().stopDownload(itemBean.mApkUrl);
                    DownLoadManager.getInstance().unregisterReceivedNotifyListener(manager.getmApkUrl());
                    manager.setAppStatus(itemBean.getAppStatus());
                    break;

                case 3: // 已暂停
                	// Resuming writes only status 2 and does not save a new record or timestamp.
                	itemBean.setAppStatus(2);
                	BaseDbAdapter.getInstance(context).updateDownloadAppInfo(itemBean.getId(),
                			itemBean.getAppStatus());
                	manager.setAppStatus(itemBean.getAppStatus());
                    break;

                case 4: // 待安装
                	Log.e("System.out", "INSTALL");
                    Logg.d(context.getResources().getString(R.string.install));
                    // The installer gets the package name plus ".apk" as its file name.
                    ApkManager.getInstance().installApk(context, itemBean.getPackageName() + ".apk");
                    break;

                case 5: // 可更新
                	Log.e("System.out", "UPDATAAPP");
                	// Queued like a new download (setAppStatus(2) fetches the download URL), then
                	// the update broadcast is sent.
                	itemBean.setAppStatus(2);
                	manager.setAppStatus(itemBean.getAppStatus());
                	itemBean.setDownloadTime(String.valueOf(System.currentTimeMillis()));
                	BaseDbAdapter.getInstance(context).saveDownloadAppInfo(itemBean);
                    
                    // Sent after the record is saved, with only the action set.
                    Intent broacastIntent = new Intent();
                    broacastIntent.setAction("cn.update.action.broadcast");
                    context.sendBroadcast(broacastIntent);
                    break;

                case 6: // 可打开
                	Log.e("System.out", "OPENAPP");
                	// Opening is left to ApkManager, which gets the context and package name.
                	ApkManager.getInstance().startApk(context, itemBean.getPackageName());
                    break;
            }

        }
    };

}
