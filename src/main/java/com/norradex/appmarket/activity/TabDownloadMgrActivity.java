/*
 * Shows the download-management list. On every resume, and on each ACTION_BROADCAST, a worker
 * thread asks ApkManager for the current download entries and splits them into in-progress entries
 * followed by history entries, each group sorted. It then sends the result to mHandler as
 * RESET_DATA_LIST, and the handler replaces mData and refreshes the adapter. Package install and
 * removal events from InstallReceiver change mData directly and post SHOW_DATA_LIST to redraw the
 * list.
 */
package com.norradex.appmarket.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.adpter.TabDownLoadApkAdpter;
import com.norradex.appmarket.base.BaseActivity;
import com.norradex.appmarket.broadcast.InstallReceiver;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.manager.ApkEditComparator;
import com.norradex.appmarket.manager.ApkManager;
import com.norradex.appmarket.manager.DownLoadManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 此界面用来显示下载管理列表
 */
public class TabDownloadMgrActivity extends BaseActivity implements InstallReceiver.AppInstallListener{
	
	private ListView downloadappList;
	private TabDownLoadApkAdpter mAdapter;
	/**
	 * The adapter's backing list; RESET_DATA_LIST replaces its contents in place with clear and
	 * addAll.
	 */
	private ArrayList<AppInfoEntity> mData = new ArrayList<AppInfoEntity>();
	private View emptyLayout;

    /**
     * Redraws from the current mData, or shows the empty layout when it has no rows.
     */
    protected static final int SHOW_DATA_LIST = 0;
    /**
     * Carries a freshly loaded list in msg.obj, which then replaces mData.
     */
    protected static final int RESET_DATA_LIST = 1;

    /**
     * Loading view that stays visible until the first handler message hides it.
     */
    private View fullscreLoading;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_download);
		/*********注册安装程序广播*************/
		InstallReceiver.registAppInstallListener(this);
		//注册更新下载列表数据广播
		 IntentFilter intentFilter = new IntentFilter();
		 intentFilter.addAction(ACTION_BROADCAST); 
		 // Unregistered in onDestroy, so list reloads can be triggered for the whole lifetime of
		 // the activity.
		 registerReceiver(upDateDownloadBroacast, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		/*************反注册安装程序广播****************/
		InstallReceiver.unregistAppInstallListener(this);
		//反注册更新下载列表数据广播
		unregisterReceiver(upDateDownloadBroacast);
	}
	
	@Override
	protected void onResume() {
	    DownLoadManager.getInstance().cleanListener();
		super.onResume();

		// A fresh load on each resume picks up downloads that changed while the screen was hidden.
		new UpdateDownloadDataThread().start();

	}
	@Override
	protected void findView() {
		downloadappList = (ListView) findViewById(R.id.downloadapp_list);
		fullscreLoading = findViewById(R.id.fullscreen_loading);
		emptyLayout = findViewById(R.id.empty_layout);
		// Kept hidden until a load reports no entries.
		emptyLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	
	@Override
	protected void setListener() {
	}

	@Override
	protected void initData() {
		// The adapter receives mHandler, so it can post messages back to this screen.
		mAdapter = new TabDownLoadApkAdpter(this, mHandler);
		downloadappList.setAdapter(mAdapter);
	}

	/******************************
  * 安装程序广播接口实现类
  ******************************/
	@Override
	public void onInstallReceive(Intent intent) {
		String action = intent.getAction();
		Uri uri = intent.getData();
		String packageData = null;
		if (uri != null) {
			// For package broadcasts the data URI has the form package:<name>, so the
			// scheme-specific part is the package name.
			packageData = uri.getSchemeSpecificPart();
		}
		
		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			if (packageData == null || mData == null || mData.size() < 1) {
				return;
			}
			
			for (int i = 0; i < mData.size(); i++) {
				AppInfoEntity entity = mData.get(i);
				if (packageData.equals(entity.getPackageName())) {
					// Status 6 is one of the values the loader groups into history.
					entity.setAppStatus(6);

					Message msg = mHandler.obtainMessage();
					msg.what = SHOW_DATA_LIST;
					mHandler.sendMessage(msg);
					break;
				}
			}
		} else if (Intent.ACTION_UNINSTALL_PACKAGE.equals(action)
					|| Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			if (packageData == null || mData == null || mData.size() < 1) {
				return;
			}
			
			for (int i = 0; i < mData.size(); i++) {
				AppInfoEntity entity = mData.get(i);
				if (packageData.equals(entity.getPackageName())) {
					// The loop breaks right after the removal, so the shifted indices are never
					// used.
					mData.remove(i);
					mAdapter.setData(mData);
					entity.setAppStatus(0);
					mAdapter.notifyDataSetChanged();
					Message msg = mHandler.obtainMessage();
					msg.what = SHOW_DATA_LIST;
					mHandler.sendMessage(msg);
					break;
				}
			}
		}
		
	}
	
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_DATA_LIST: {
				if (mData != null && mData.size() > 0) {
					downloadappList.setAdapter(mAdapter);
					fullscreLoading.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.GONE);
					mAdapter.setData(mData);
					mAdapter.notifyDataSetChanged();
				} else {
					fullscreLoading.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				}
				
				break;
			}
			case RESET_DATA_LIST:{
				fullscreLoading.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				// On a failed or empty load the worker thread may send null here.
				ArrayList<AppInfoEntity> tmpData = (ArrayList<AppInfoEntity>) msg.obj;
				// On a null or empty result, the rows are cleared and the empty layout is shown.
				mData.clear();
				if (tmpData == null || tmpData.size() < 1) {
					fullscreLoading.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					mAdapter.notifyDataSetChanged();
					return;
				}
				mData.addAll(tmpData);
				mAdapter.setData(mData);
				mAdapter.notifyDataSetChanged();
				break;
			}
			}
			
		};
	};
	
	/******************************
      * 更新下载列表数据=线程
      ******************************/
     public class UpdateDownloadDataThread extends Thread{
         @Override
         public void run() {
             //更新下载状态
             ArrayList<AppInfoEntity> checkedData = ApkManager.getInstance().updateDownLoadStatus(TabDownloadMgrActivity.this);
             if(checkedData != null && checkedData.size() > 0){

                 try {
                     //分组：状态为4、5、6的归入历史列表，其余为下载中
                     ArrayList<AppInfoEntity> historyList = new ArrayList<AppInfoEntity>();
                     ArrayList<AppInfoEntity> downLoadingList = new ArrayList<AppInfoEntity>();
					for (AppInfoEntity entity : checkedData) {
						// Example: statuses 1, 6, 2, 4 give in-progress [1, 2] and history [6, 4],
						// and each group is then sorted separately.
						if(entity.getAppStatus() == 4 || entity.getAppStatus() == 6 || entity.getAppStatus() == 5){
							historyList.add(entity);
						}else {
							downLoadingList.add(entity);
						}
					}
					//排序
					 Collections.sort(historyList, new ApkEditComparator());
					 Collections.sort(downLoadingList, new ApkEditComparator());
					 //清空列表
					 checkedData.clear();
					 //下载中在前，历史在后
					 checkedData.addAll(downLoadingList);
					 checkedData.addAll(historyList);
				} catch (Exception e) {
					e.printStackTrace();
				}
             }
             
             // Message.obtain gives a message with no target; mHandler.sendMessage sets it.
             Message msg = Message.obtain();
             msg.what = RESET_DATA_LIST;
             msg.obj = checkedData;
             mHandler.sendMessage(msg);
             // A Thread created without a Runnable does nothing in its base run method.
             super.run();
         }
     }
	
	 /******************************
     * 监听更新下载列表数据广播自定义广播
     ******************************/
    public static final String ACTION_BROADCAST = "cn.update.action.broadcast"; 
    /**
     * Each matching broadcast starts a new loader thread, so several loads can overlap, and the
     * last one delivered wins.
     */
    public BroadcastReceiver upDateDownloadBroacast = new BroadcastReceiver() {  
        public void onReceive(Context context, Intent intent) {  
            if(intent.getAction().equals(ACTION_BROADCAST)) {
                //启动单独线程更新下载列表数据
                new UpdateDownloadDataThread().start();
            }
        }  
    };

    /**
     * No rows are hidden on this screen.
     */
    @Override
    protected void hideDevelopmentVersion() {
    }
}
