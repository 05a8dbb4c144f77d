/*
 * Shows the list of installed apps that the server offers updates for, and drives each row's
 * download, pause, install, open, ignore and restore actions. The list is built on a worker thread
 * in onResult by matching the server reply against the installed-app list and the database cache,
 * and is then handed to mHandler, which swaps it into mData and refreshes the adapter. Download
 * progress comes back through DownLoadManager listeners keyed by apk address and tagged with a row
 * index, so any change of row positions must re-register them. Install and uninstall broadcasts
 * update or drop rows, and row state is written back to the database through BaseDbAdapter as it
 * changes.
 */
package com.norradex.appmarket.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prinoria.sdk.common.http.HttpUtil;
import com.prinoria.sdk.common.http.TaskEntity;
import com.prinoria.sdk.common.util.ConnectionUtil;
import com.prinoria.sdk.common.util.Logg;
import com.jh.util.LogUtil;
import com.norradex.appmarket.AppMarketApplication;
import com.norradex.appmarket.R;
import com.norradex.appmarket.activity.AppUpdateActivity;
import com.norradex.appmarket.adpter.UpdateApplistAdapter;
import com.norradex.appmarket.base.BaseFragment;
import com.norradex.appmarket.broadcast.InstallReceiver;
import com.norradex.appmarket.cfg.AppSetting;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.cfg.PersonalPreference;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.entity.AppDownloadInfoEntity;
import com.norradex.appmarket.entity.AppInfoData;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.itemview.UpdateAppListItemView;
import com.norradex.appmarket.manager.ApkManager;
import com.norradex.appmarket.manager.DownLoadManager;
import com.norradex.appmarket.parser.AppDownloadParser;
import com.norradex.appmarket.parser.AppInfoParser;
import com.norradex.appmarket.utils.JhUtils;
import com.norradex.appmarket.utils.JsonFactory;
import com.norradex.appmarket.widget.EmptyDownLoadView;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshBase;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 立即更新页
 */
public class AppUpdateFragment extends BaseFragment implements TaskEntity.OnResultListener,
												Handler.Callback,UpdateAppListItemView.OnViewClickListener,DownLoadManager.MutiDownLoadListener,InstallReceiver.AppInstallListener,
												EmptyDownLoadView.IGotoDownloadCallback{
	
	private static final String TAG = "AppUpdateFragment";
	public static final String TITLE = "title";
	private String defautlfragmentTag ="default value";
	private View fullscreLoading;
	private View fullscreenFailLoading;
	
	//下拉刷新 PullToRefresh listview
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private UpdateApplistAdapter mAdapter =null;
	private EmptyDownLoadView mEmptyDownLoadView = null;
	/**
	 * Backing list of the adapter, indexed by the same row numbers that download listeners carry.
	 * MSG_REFRESH_NEW and loadLocalData replace the whole list rather than editing it in place.
	 */
	private ArrayList<AppInfoEntity> mData = new ArrayList<AppInfoEntity>();
    /** 是否初始化成功，只有初始化成功后才能允许该类接收外界调用 */
	private boolean mInited = false;
	/**
	 * Written by getAppListFromServer and read later by onResult and getDataFromLocalCache, so
	 * those two read whatever list the last request stored.
	 */
	private ArrayList<AppInfoEntity> mInstalledApp;
	private HashMap<String, Integer> mApkUrlMap = new HashMap<String, Integer>();
	/**
	 * Messages run on the looper of the thread that constructed the fragment, because the handler
	 * is built in a field initializer with no explicit looper.
	 */
	Handler mHandler = new Handler(this);
	public IIgnoreClickCallback mIIgnoreClickCallback = null;
	private static final int LOADING=0;			//加载中...
	private static final int FAILLOUDING=1;		//加载失败...
	private static final int SUCCESS=2;			//加载成功
    /**
     * Message codes for mHandler; MSG_REFRESH_NEW carries a replacement row list in msg.obj.
     */
    public static final int MSG_REFRESH = 0;
    public static final int MSG_GET_APPLIST_SERVER = 1;
    public static final int MSG_SAVE_ITEM_DATA = 2;
    private static final int MSG_REFRESH_NEW = 3;
	/**初始化获取更新APP列表的url*/
	public static final int FLAG_GET_URL_INIT = 1;
    
	/**获取更新app列表的任务*/
	public static final int TASK_GET_APP_LIST = 0;
	
	/**
	 * Stores the title in the argument bundle under TITLE so it survives fragment re-creation.
	 */
	public static AppUpdateFragment newInstance(String title) {  
        AppUpdateFragment f = new AppUpdateFragment();  
        Bundle args = new Bundle();  
        args.putString(TITLE, title);  
        f.setArguments(args);  
        return f;  
    }  
	
	public void setIgnoreClickCallback(IIgnoreClickCallback callback){
		mIIgnoreClickCallback = callback;
	}
	
	/**
	 * 忽略点击的回调函数
	 *
	 */
	public interface IIgnoreClickCallback{
		
		public void onIgnoreClick();
	}
	
	  @Override  
	    public void onCreate(Bundle savedInstanceState) {  
	        super.onCreate(savedInstanceState);  
	        LogUtil.newInstance(getActivity()).info(TAG, "TestFragment-----onCreate");
	    }  
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.newInstance(getActivity()).info(TAG, "TestFragment-----onCreateView");
	
		// initData runs before inflation; it starts loadData on a background thread, which only
		// sends the network request and touches no views.
		initData();
		View view = inflater.inflate(R.layout.update_applist_fragment_layout, container, false);
		initView(view);
		setListener();
		setViewShowStatus(LOADING);
		// Set last, so a setUserVisibleHint call that arrives before the views exist does not
		// reach setViewShowStatus with null views.
		mInited = true;
		
		return view;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		// A first visit with an empty list shows the loading screen; loadData itself only asks the
		// server when mData is empty, so returning to a filled page does not reload it.
		if (mInited && isVisibleToUser) {
			if(mData==null||mData.size()<=0){
				setViewShowStatus(LOADING);
			}
			loadData();
		}
	}

	private void initView(View view) {
		fullscreLoading = view.findViewById(R.id.fullscreen_loading);
		fullscreenFailLoading = view.findViewById(R.id.fullscreen_failloading);
		
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		mListView = mPullRefreshListView.getRefreshableView();
		mAdapter = new UpdateApplistAdapter(getActivity());
		mAdapter.setData(mData);
		mAdapter.setViewClickListener(this);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// The empty view's button leads to onGotoDownloadViewClicked through the callback set
		// here.
		mEmptyDownLoadView = (EmptyDownLoadView) view.findViewById(R.id.empty_layout);
		mEmptyDownLoadView.setEmptyIcon(R.drawable.bg_update_is_null);
		mEmptyDownLoadView.setEmptyTips(R.string.soft_upgrade_empty);
		mEmptyDownLoadView.setGotoDownloadCallback(this);
	}
	
	private void setListener(){
		//set the listener for list item click
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
						}
					});
		
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			    //do nothing for now					
			}

		});
		
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						
						// Pull-to-refresh only stamps the current date and time on the header; it
						// sends no request.
						String label = DateUtils.formatDateTime(
								getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					}

				});
		
		
	}

	// 从服务器获取需要更新的应用列表
	private void getAppListFromServer() {
		String urlLink = BasicConfig.UPDATE_APPS_URL;
		try {
			// The installed-app list is read again for each request. onResult matches the server reply
			// against this same list.
			mInstalledApp = ApkManager.getInstance()
					.getLocalInstalledApkInfo(false);
            // Placed at the head of the queue; the reply arrives in onResult (or onError) with
            // taskId TASK_GET_APP_LIST.
            HttpUtil.AddJHPostTaskToQueueHead(urlLink,
					JsonFactory.getAppUpdateListParam(mInstalledApp), TASK_GET_APP_LIST,
					new AppInfoParser(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onDestroy() {
		// The database write runs on its own thread after the fragment is gone, using the
		// application context so it needs no activity.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				BaseDbAdapter.getInstance(AppMarketApplication.getInstance()).SaveUpgradeApps(mData);
				
			}
		}).start();
		// Unregistering every row's address stops DownLoadManager from calling back into this
		// destroyed fragment.
		InstallReceiver.unregistAppInstallListener(this);
		if (mData!=null) {
			for (AppInfoEntity entity:mData) {
				DownLoadManager.getInstance().unregisterReceivedNotifyListener(entity.getmApkUrl());
				
			}
		}
		super.onDestroy();
	}
	@Override
	public void onError(Object obj) {
		// A null activity means the fragment is detached, so no UI is touched.
		if (getActivity() != null) {
			TaskEntity data = (TaskEntity) obj;
			// With rows already on screen the error only shows a toast and keeps the list; with no
			// rows the full-screen failure view replaces the loading view.
			if (mData != null&& mData.size() > 0) {
				setViewShowStatus(SUCCESS);
				if (data != null && data.errorMsg != null) {
				    JhUtils.showToastTips(getActivity(), data.errorMsg.errorMessage, Toast.LENGTH_LONG);
				}
			} else {
				setViewShowStatus(FAILLOUDING);
			}
		}
	}

	@Override
	public void onResult(final Object obj) {
		if (getActivity() != null) {
			if(obj!=null)
			{
				final TaskEntity taskEntity = ((TaskEntity)obj);
				// The reply is told apart by request address: the update-list address or the
				// download-address address.
				if (taskEntity.baseUrl.equals(BasicConfig.UPDATE_APPS_URL))
				{
					new Thread(new Runnable()
					{

						@Override
						public void run() {
							// Runs off the main thread because it reads the database, and only
							// hands its result to the UI through setDataAndRefresh.
							AppInfoData data = (AppInfoData)taskEntity.outObject;
							ArrayList<AppInfoEntity> resultData = new ArrayList<AppInfoEntity>();//最终的数据
							if (data!=null&&getActivity()!=null) {
								ArrayList<AppInfoEntity> serverData = data.entityList;
								ArrayList<AppInfoEntity> tempList = new ArrayList<AppInfoEntity>();
								ArrayList<AppInfoEntity> localCacheData = BaseDbAdapter.getInstance(getActivity().getApplicationContext()).getUpgradeApps(0);
								ArrayList<AppInfoEntity> list = new ArrayList<AppInfoEntity>();
								Map<String, AppInfoEntity> map = new HashMap<String, AppInfoEntity>();
								// Server entries are indexed by package name; a later duplicate
								// name overwrites the earlier one.
								for(int i = 0; i < serverData.size(); i++){
									map.put(serverData.get(i).getPackageName(), serverData.get(i));
								}
								// Only installed packages that the server lists and for which
								// compareApkVersionCode returns true are kept; for example
								// installed A and C against server A and B, with A newer on the
								// server, gives just A.
								for (AppInfoEntity locEntity : mInstalledApp) {
									if(map.containsKey(locEntity.getPackageName())){
										AppInfoEntity entity = map.get(locEntity.getPackageName());
										boolean ret = ApkManager.getInstance().compareApkVersionCode(entity, locEntity);
										if(ret){
											entity.setDefaultDrawwableIcon(locEntity.getDefaultDrawableIcon());
											// Fresh update rows start at status 5, the same code
											// failed downloads get, which onUpdateClick treats as
											// startable; the installed version name is kept for
											// display.
											entity.setAppStatus(5);
											entity.setAgainstVersion(locEntity.getVersionName());
											tempList.add(entity);
										}
									}
								}
								//recode the upgradeNum into preference;
								int updateNum = 0;
								if(tempList == null){
									updateNum = 0;
								}else{
									updateNum = tempList.size();
								}
								// The update count stored in preferences includes ignored apps,
								// since it is taken before the flag filter below.
								PersonalPreference.getInstance(getActivity()).setUpdateNum(updateNum);
								
								// When the cache holds the same package and package id, the cached
								// status, flag, progress and total size are carried over, so a
								// paused or ignored row keeps its state across reloads; a new
								// package id starts fresh.
								for(AppInfoEntity entity : tempList) {
									boolean ret = false;
									for(AppInfoEntity Infoentity : localCacheData) {
										if(Infoentity.getPackageName().equals(entity.getPackageName())) {
											if(Infoentity.getPackageId().equals(entity.getPackageId())) {
												entity.setAppStatus(Infoentity.getAppStatus());
												entity.setFlag(Infoentity.getFlag());
												entity.setdownloadProgress(Infoentity.getdownloadProgress());
												entity.setTotalBytes(Infoentity.getTotalBytes());
												ret = true;
												break;
											}
										}
									}
									if(!ret) {
										list.add(entity);
									}
								}
								//将忽略的从列表中过滤掉
								for(AppInfoEntity entity : tempList) {
									// Bit 1 of the flag marks an ignored app; for example flag 3
									// is dropped from the shown list while flag 2 is kept.
									if((entity.getFlag()&1) != 1){
										resultData.add(entity);
									}
								}
								if(tempList != null) {
									Logg.d("APP_SERVICE","app size="+tempList.size());
									// The cache receives every update, ignored ones included, so
									// the ignore flag survives the next merge.
									BaseDbAdapter.getInstance(getActivity().getApplicationContext()).SaveUpgradeApps(tempList);
									
								}
								
							}
							
							
							// Called even when the reply had no data, which leaves an empty result
							// and shows the empty view.
							setDataAndRefresh(resultData);								
						}
						
					}).start();				
				}
				else if (taskEntity.baseUrl.equals(BasicConfig.DOWNLOADLOAD_APP_URL))//获取app地址返回的结果
				{
					// For this request taskId is the row index passed to getApkDownloadUrl, not a
					// task type.
					AppDownloadInfoEntity entity = (AppDownloadInfoEntity)taskEntity.outObject;
					String url = entity.mApkUrl;
					int index = 0;
					if (taskEntity.entityObject!=null)
					{
						// When entityObject is 1 the download starts as soon as the address
						// arrives; otherwise the address is only stored on the row.
						index = (Integer) taskEntity.entityObject;
					}
					// The index is checked because the list may have been replaced or shortened
					// while the request was pending.
					if (mData!=null&&taskEntity.taskId<mData.size()&&(taskEntity.taskId) >=0) {

						mData.get(taskEntity.taskId).setmApkUrl(url);
					}
					if(!TextUtils.isEmpty(url))
					{
						if (index==1) {
							DownLoadManager.getInstance().registerReceivedNotifyListener(url, this, taskEntity.taskId);
							downloadApk(taskEntity.taskId);
						}
					}
					else
					{
						if (entity!=null&&entity.mMessage!=null) {
							JhUtils.showToastTips(getActivity(), entity.mMessage, Toast.LENGTH_SHORT);
						}
					}

				}
			}
			else
			{
				// A null result only redraws what is already held.
				refresh();
			}
		}
	}

	/**
	 * @function: 从服务器获取到数据后再此处进行处理，并刷新UI
	 * @param serverData
	 */
	private void setDataAndRefresh(ArrayList<AppInfoEntity> serverData) {
		// Download listeners carry a row index. All old registrations are dropped, then each row
		// of the new list is registered under its position. Rows still downloading with no address
		// get an address request carrying the same index, which resumes them.
		if (mData!=null) {
			for (int i=0;i<mData.size();i++){
				AppInfoEntity entity = mData.get(i);
				if (entity.getmApkUrl()!=null) {
					DownLoadManager.getInstance().unregisterReceivedNotifyListener(entity.getmApkUrl());
				}
				
			}			
		}

		//界面正在运行时启动下载或更新
		if(serverData!=null)
		{
			for(int i=0; i<serverData.size(); i++)
			{
				AppInfoEntity entity = serverData.get(i);
				if (entity.getmApkUrl()!=null) {
					DownLoadManager.getInstance().registerReceivedNotifyListener(entity.getmApkUrl(),this, i);
				}
				else if (entity.getAppStatus() == 1)
				{
					getApkDownloadUrl(entity.getPackageId(), i);
				}
			}
		}
		// The 100 ms delay posts the swap of mData to the handler thread, so the worker never
		// replaces mData itself.
		Message msg = mHandler.obtainMessage();
		msg.obj = serverData;
		msg.what = MSG_REFRESH_NEW;
		mHandler.sendMessageDelayed(msg, 100);
	}
	
	/**
	 * 初始化数据源，注册广播等信息
	 */
	private void initData() {
		// A fresh empty list makes loadData send its server request on each view creation.
		mData = new ArrayList<AppInfoEntity>();
		InstallReceiver.registAppInstallListener(this);
		loadData();
	}
	
	/**
	 *根据不同的状态进行设置UI显示的界面
	 * @param status  状态：加载中...,加载失败...,刷新成功
	 */
	private void setViewShowStatus(int status){
		switch(status){
			case LOADING:
				mEmptyDownLoadView.setVisibility(View.GONE);
				fullscreLoading.setVisibility(View.VISIBLE);
				fullscreenFailLoading.setVisibility(View.GONE);			
				break;
			case FAILLOUDING:
				mEmptyDownLoadView.setVisibility(View.GONE);
				fullscreLoading.setVisibility(View.GONE);
				fullscreenFailLoading.setVisibility(View.VISIBLE);			
				break;
			case SUCCESS:
				// The empty view is left as it was; refresh decides whether it shows.
				fullscreLoading.setVisibility(View.GONE);
				fullscreenFailLoading.setVisibility(View.GONE);			
				break;

		}
	}
	
	/**
	 * 加载Data，当前列表为空时到服务器获取需要更新的应用列表
	 */	
	private void loadData(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// This check runs on the background thread, so it reads mData as it stands when
				// the thread starts.
				if(mData==null||mData.size() == 0){
					getAppListFromServer();
				}
			}
		}).start();
	}
	
    /**
	 * 计算得出可以升级的APP列表
	 * @param localData 
	 * @param serverData 
	 */
	private ArrayList<AppInfoEntity> filterUpgradeApps(ArrayList<AppInfoEntity> localData,ArrayList<AppInfoEntity> serverData){
		// Unlike the merge in onResult, matching rows keep their status unless the apk file is
		// gone; status is not reset to 5 here.
		ArrayList<AppInfoEntity> tempList = new ArrayList<AppInfoEntity>();
		Map<String, AppInfoEntity> map = new HashMap<String, AppInfoEntity>();
		for(int i = 0; i < serverData.size(); i++){
			map.put(serverData.get(i).getPackageName(), serverData.get(i));
		}
		for (AppInfoEntity locEntity : localData) {
			if(map.containsKey(locEntity.getPackageName())){
				AppInfoEntity entity = map.get(locEntity.getPackageName());
				boolean ret = ApkManager.getInstance().compareApkVersionCode(entity, locEntity);
				if(ret){
					entity.setDefaultDrawwableIcon(locEntity.getDefaultDrawableIcon());
					entity.setAgainstVersion(locEntity.getVersionName());
					String filePath = entity.getSavedFilePath();
					// Without a stored path the default location is checked, for example the apk
					// folder plus "/com.example.app.apk".
					if(filePath==null) {
						filePath = ApkManager.getInstance().getApkPath()+File.separator+entity.getPackageName()+".apk";
					}
					if(filePath!=null) {
						File file = new File(filePath);
						// A missing file means a download cannot be resumed, so the row goes back
						// to status 5 with zero progress; the row stays in the list either way.
						if(file==null||!file.exists()) {
							entity.setAppStatus(5);
							entity.setdownloadProgress(0);
						}
					}
					tempList.add(entity);
				}
			}
		}
		return tempList;
		
	}
	
	/**
	 * 加载本地缓存数据
	 */
	public void loadLocalData(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Replaces mData from a background thread; the adapter is only given the new list
				// on the UI thread below.
				mData = getDataFromLocalCache();
				
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mAdapter.setData(mData);
							mAdapter.notifyDataSetChanged();
							if (mData != null && mData.size() > 0) {
								setViewShowStatus(SUCCESS);
								mEmptyDownLoadView.setVisibility(View.GONE);
							}
						}
					});
				}

			}
		}).start();
	}
	
	/**
     * 获取本地缓存的需要升级的应用列表
     */
	private ArrayList<AppInfoEntity> getDataFromLocalCache() {
		// Uses the installed list from the last getAppListFromServer call; cached rows are kept
		// only where compareApkVersionCode still reports an update.
		ArrayList<AppInfoEntity> localCacheData = BaseDbAdapter.getInstance(getActivity().getApplicationContext()).getUpgradeApps(1);
		return filterUpgradeApps(mInstalledApp, localCacheData);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		//如果在后台调用了onDestroy,这之后msg有数据了，而这时候getActivity是空的，会导致空指针异常
		if(getActivity()==null||getActivity().isRestricted()) {
			// Returning false in every case lets the handler's default processing run too.
			return false;
		}
		switch (msg.what) {
		case MSG_REFRESH:
			refresh();
			Intent i = new Intent("com.norradex.appmarket.updateNum");
			getActivity().sendBroadcast(i);
			break;
		case MSG_GET_APPLIST_SERVER:
			getAppListFromServer();
			break;
		case MSG_REFRESH_NEW:
			
			ArrayList<AppInfoEntity> serverDatas = (ArrayList<AppInfoEntity>)msg.obj;
			// A shallow copy: the rows are the same objects the worker built, only the list is
			// new.
			mData = (ArrayList<AppInfoEntity>)serverDatas.clone();
			refresh();
			Intent ii = new Intent("com.norradex.appmarket.updateNum");
			getActivity().sendBroadcast(ii);
			break;
		
		default:
			break;
		}
		return false;
	}
	
	/**
	 * 获取App下载的url
	 * @param appPackageId
	 * @param item
	 */
	private void getApkDownloadUrl(String appPackageId,int item){

		try {
			// Added to the queue tail; the extra arguments make the reply come back with an
			// entityObject that onResult checks to start the download.
			HttpUtil.AddJHPostTaskToQueue(BasicConfig.DOWNLOADLOAD_APP_URL,
					JsonFactory.getAppDownloadUrlParam(appPackageId), item, new AppDownloadParser(), this,1,true,1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取App下载的url
	 * @param appPackageId
	 * @param item
	 */
	private void getApkDownloadUrlAndStartNextDown(String appPackageId,int item){

		try {
			// Same request at the head of the queue, with no start-download argument, so its reply
			// only stores the address.
			HttpUtil.AddJHPostTaskToQueueHead(BasicConfig.DOWNLOADLOAD_APP_URL,
					JsonFactory.getAppDownloadUrlParam(appPackageId), item, new AppDownloadParser(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 把重要的数据放到数据库中
	 * @param item
	 */
	private void saveItemDatatoCache(int item){
		// Guards against the row being saved from two threads at once; the index is checked
		// because the list may have shrunk.
		synchronized (this) {
			if (mData != null && mData.size() > item&&item>=0) {
			    AppInfoEntity entity = mData.get(item);
				if(getActivity() != null) {
					BaseDbAdapter.getInstance(getActivity().getApplicationContext()).saveUpgradeApp(entity);
				}
			}			
		}
		
	}
	
	/**
	 * Registers the listener of each downloading row again under its current position.
	 */
	private void reindexDownloadListeners() {
		for (int i = 0; i < mData.size(); i++) {
			AppInfoEntity entity = mData.get(i);
			// Only rows with status 1 are re-registered; a paused or finished row was already
			// unregistered when it stopped.
			if (entity.getmApkUrl() != null && entity.getAppStatus() == 1) {
				DownLoadManager.getInstance().registerReceivedNotifyListener(entity.getmApkUrl(), this, i);
			}
		}
	}

	/**
	 * @function: 开始下载App
	 * @param item
	 */
	private void downloadApk(int item) {
		if (mData != null && mData.size() > item&&item>=0) {
			View view = mListView.getChildAt(item);

			// Status 1 is set and drawn before the listener is registered, so the row shows as
			// downloading from its first progress callback.
			mData.get(item).setAppStatus(1);
			refresh();
			
			AppInfoEntity entity = mData.get(item);

			DownLoadManager.getInstance().registerReceivedNotifyListener(entity.getmApkUrl(), this, item);
			DownLoadManager.getInstance().startDownload(entity);
			
		}
	}
	/**
	 * @function: 刷新数据
	 */
	private void refresh() {

		// With an empty list only the empty view is shown; the loading or failure screens are left
		// as they are.
		if (mData != null && mData.size() > 0) {
			setViewShowStatus(SUCCESS);
			mAdapter.setData(mData);
			mAdapter.notifyDataSetChanged();
			mEmptyDownLoadView.setVisibility(View.GONE);
		} else {
			mEmptyDownLoadView.setVisibility(View.VISIBLE);
		}
	
	}
	
	/**
	 * 处理更新按钮的逻辑
	 * @param item
	 */
	@Override
	public void onUpdateClick(int item) {
		
		if (mData != null && item < mData.size()) {
			AppInfoEntity entity = mData.get(item);
			String url = entity.getmApkUrl();
			// The package name is recorded in the application-wide set before any status case
			// runs, so even install and open clicks add it.
			AppMarketApplication.mUpgrageApps.add(entity.getPackageName());
			switch (entity.getAppStatus()) {
			// Statuses 0, 2, 3 and 5 start or resume a download; status 1 pauses, 4 installs and 6
			// opens.
			case 0:
			case 2:
			case 3:
			case 5:
				// Offline, the toast is shown and the status is not changed, but the row is still
				// saved and its package id still recorded below.
				if (ConnectionUtil.isConnected(getActivity())) {
					mData.get(item).setAppStatus(1);
					// Without an address the row waits at status 1 for the address reply, and
					// onResult then starts the download for this row.
					if (url == null || TextUtils.isEmpty(url)) {
						getApkDownloadUrl(mData.get(item).getPackageId(), item);
					} else {
						refresh();
						DownLoadManager.getInstance().registerReceivedNotifyListener(entity.getmApkUrl(), this, item);
						DownLoadManager.getInstance().startDownload(entity);
					}
				} else {
				    Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT)
							.show();
				}
				saveItemDatatoCache(item);
				ApkManager.getInstance().setDownUrlList(mData.get(item).getPackageId());
				break;
			// Pausing sets status 3 and drops the listener, so later progress callbacks for that
			// address no longer reach this list.
			case 1://暂停
                mData.get(item).setAppStatus(3);
				DownLoadManager.getInstance().stopDownload(url);
				DownLoadManager.getInstance().unregisterReceivedNotifyListener(url);
				refresh();
				saveItemDatatoCache(item);
				break;
			case 4:// 安装
				// Installs from the default apk path built from the package name, not from the
				// saved file path.
				try {
					String apkPath = ApkManager.getInstance().getApkPath()+File.separator
							+ entity.getPackageName() + ".apk";
					ApkManager.getInstance().installApk2(getActivity(), apkPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 6:// 打开
				ApkManager.getInstance().startApk(getActivity(),
						entity.getPackageName());
				break;
			default:
				break;
			}

		}
	}
    
	/**
	 * 设置某一项被忽略
	 * 
	 * @param item
	 */
	private void ignoreClick(int item) {
		if(mData != null && item < mData.size()) {
			AppInfoEntity entity = mData.get(item);
			String url = entity.getmApkUrl();
            // Only a running download needs undoing before a row is hidden; it is paused exactly
            // as in onUpdateClick.
            switch(entity.getAppStatus()) {
            case 0:
            	break;
            case 1://暂停
                mData.get(item).setAppStatus(3);
				DownLoadManager.getInstance().stopDownload(url);
				DownLoadManager.getInstance().unregisterReceivedNotifyListener(url);
				refresh();
				saveItemDatatoCache(item);
            	break;
            case 4:
            	break;
            case 6:
            	break;
            default:
            	break;
            	
            }
		}
		
	
	}


	@Override
	public void onIngoreClick(int item) {
		if(mData != null && mData.size() > item) {
			
			// Run first so an active download is stopped and saved before the row is flagged and
			// removed.
			ignoreClick(item);

			AppInfoEntity entity = mData.get(item);
			// Sets bit 1 of the flag, for example 0 becomes 1, and saves it so the next merge in
			// onResult filters the app out.
			entity.setFlag(entity.getFlag()|1);
			BaseDbAdapter db = BaseDbAdapter.getInstance(getActivity().getApplicationContext());
			db.saveUpgradeApp(entity);
			// Removing the row shifts later rows up by one, so after removing row 1 of 3 the old
			// row 2 becomes row 1.
			mData.remove(item);
			if (entity.getmApkUrl() != null) {
				DownLoadManager.getInstance().unregisterReceivedNotifyListener(entity.getmApkUrl());
			}
			// Re-registers the shifted downloads under their new indexes so progress for the old
			// row 2 now lands on row 1.
			reindexDownloadListeners();
			mAdapter.notifyDataSetChanged();
			//更新UI
			if(mIIgnoreClickCallback != null){
				mIIgnoreClickCallback.onIgnoreClick();
			}
		}
	}
	
	/**
	 * @see com.norradex.appmarket.itemview.UpdateAppListItemView.OnViewClickListener#onCancelClick(int)
	 */
	@Override
	public void onCancelClick(int item) {
		if(mData != null && mData.size() > item) {
			AppInfoEntity entity = mData.get(item);
			// Clears bit 1 so the app is no longer ignored, for example flag 3 becomes 2, then
			// saves it and drops the row from this list.
			entity.setFlag(entity.getFlag() & 0xfffe);
			BaseDbAdapter db = BaseDbAdapter.getInstance(getActivity().getApplicationContext());
			db.saveUpgradeApp(entity);
			mData.remove(item);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setDownAllSize(float downAllSize, int id) {
		if (mData != null && mData.size() > id && (id) >= 0) {
			// The total is stored as a string; setDownloadedSize parses it back to compute the
			// percentage.
			mData.get(id).setTotalBytes(String.valueOf(downAllSize));
		}
	}

	/**
	 * 此处可以更新进度信息
	 */
	@Override
	public void setDownloadedSize(float downloadedSize, int id) {
		if (mData != null && mData.size() > id && (id) >= 0)
		{
			UpdateAppListItemView curView = null;
			// Finds the on-screen row whose mItemPosition equals the listener's index; only
			// visible rows are updated.
			for (int i = 0; i < mListView.getChildCount();i++)
			{
				View view = mListView.getChildAt(i);
				if (view instanceof UpdateAppListItemView)
				{
					if (((UpdateAppListItemView)view).mItemPosition==id)
					{
						curView = (UpdateAppListItemView)view;
						break;
					}
				}
			}
		
			// If the row is scrolled off screen, neither its progress nor its status is stored,
			// and the callback returns with no change.
			if (curView!=null)
			{
				mData.get(id).setAppStatus(1);
				mData.get(id).setdownloadProgress(downloadedSize);
				
				TextView tv = (TextView)curView.findViewById(R.id.textstatus);;
				ProgressBar bar = (ProgressBar)curView.findViewById(R.id.install_progress);
				if (tv!=null)
				{
					float downAllSize = 0;
					try {
						downAllSize = Float.parseFloat(mData.get(id).getTotalBytes());
					} catch (Exception e) {
					}
					// For example 512 downloaded of a total of "2048.0" gives 100*512/2048 = 25,
					// shown as "25%".
					int progress = (int)(100*downloadedSize/downAllSize);
					tv.setText(progress+"%");
				}
				
				if (bar!=null)
				{
					if (bar.getVisibility() != View.VISIBLE)
					{
						bar.setVisibility(View.VISIBLE);
					}
				}
			}
			else
			{
				return ;
			}
		}
	}
	
	@Override
	public void success(String url, String savePath, int id) {
		if (getActivity() != null) {
			if (mData != null && mData.size() > id && id >= 0) {
				// Status 4 marks a finished download; the saved path is kept on the row and
				// written to the database.
				mData.get(id).setAppStatus(4);
				mData.get(id).setSavedFilePath(savePath);
				mAdapter.setData(mData);
				mAdapter.notifyDataSetChanged();

				saveItemDatatoCache(id);
				// With auto-install on, onUpdateClick sees status 4 and starts the install at
				// once.
				if (AppSetting
						.getInstance(getActivity().getApplicationContext())
						.isAutoInstallOnDownloaded()) {
					onUpdateClick(id);
				}

			}
			// Runs whether or not the row still exists, so the finished address never calls back
			// again.
			DownLoadManager.getInstance().unregisterReceivedNotifyListener(url);
		}
	}

	@Override
	public void failed(String url, Exception e, int id) {
		if (mData != null && mData.size() > id && id >= 0) {
			// A failed row goes back to status 5, which onUpdateClick treats as startable again.
			mData.get(id).setAppStatus(5);
			refresh();
			saveItemDatatoCache(id);
		}
		DownLoadManager.getInstance().unregisterReceivedNotifyListener(url);
	}

	@Override
	public void onInstallReceive(Intent intent) {
		String intentAction = intent.getAction();
		Uri packageData = intent.getData();
		String packageName = null;
		if (packageData != null) {
			packageName = packageData.getSchemeSpecificPart();
		}
		// The package name is the scheme-specific part of the intent data, for example
		// "com.example.app" from "package:com.example.app".
		if (Intent.ACTION_PACKAGE_ADDED.equals(intentAction)) {
			AppInfoEntity mInstalledAppInfo = null;
			if (packageName != null) {
				if (mData != null && mData.size() > 0) {
					for (int i = 0; i < mData.size(); i++) {
						AppInfoEntity candidate = mData.get(i);
						if (packageName.equals(candidate
								.getPackageName())) {
							mInstalledAppInfo = candidate;
							// Status 6 makes the row's button open the app; the redraw and the
							// count broadcast come through MSG_REFRESH 100 ms later.
							mInstalledAppInfo
									.setAppStatus(6);
							Message msg = mHandler.obtainMessage();
							msg.what = MSG_REFRESH;
							mHandler.sendMessageDelayed(msg, 100);
							break;
						}
					}
				}
			}
			// Deletes the apk at the default path only for a package that was in this list and
			// only when the auto-delete setting is on.
			if (mInstalledAppInfo != null&&AppSetting.getInstance(getActivity().getApplicationContext()).isAutoDelApkOnInstalled()) {
				String apkPath = ApkManager.getInstance().getApkPath()+File.separator
						+ mInstalledAppInfo.getPackageName() + ".apk";
				File apk = new File(apkPath);

				if (apk != null && apk.exists()) {
					apk.delete();
				}

			}
		} else if (Intent.ACTION_UNINSTALL_PACKAGE.equals(intentAction)
				|| Intent.ACTION_PACKAGE_REMOVED.equals(intentAction)) {
			if (packageName != null) {
				if (mData != null && mData.size() > 0) {
					for (int i = 0; i < mData.size(); i++) {
						AppInfoEntity mInstalledAppInfo = mData.get(i);
						if (packageName.equals(mInstalledAppInfo
								.getPackageName())) {
							// The row is removed and its database record deleted, so the app does
							// not return from the cache.
							mData.remove(i);
							if (mInstalledAppInfo.getmApkUrl() != null) {
								DownLoadManager.getInstance().unregisterReceivedNotifyListener(mInstalledAppInfo.getmApkUrl());
							}
							// Later rows have shifted up, so running downloads are registered
							// again under their new indexes.
							reindexDownloadListeners();
							BaseDbAdapter db = BaseDbAdapter.getInstance(getActivity().getApplicationContext());
							db.deleteUpgradeApp(packageName);
							mAdapter.notifyDataSetChanged();
							Message msg = mHandler.obtainMessage();
							msg.what = MSG_REFRESH;
							mHandler.sendMessageDelayed(msg, 100);
							break;
						}
					}
				}
			}
		}
	}
	

	@Override
	public void onGotoDownloadViewClicked() {
		try {
			// The cast and the static listener call are inside the try, so a host that is not
			// AppUpdateActivity only prints the exception.
			AppUpdateActivity acitvity=(AppUpdateActivity) getActivity();
			if (AppUpdateActivity.listener!=null) {
				AppUpdateActivity.listener.hideSlideMenu();
			}
			getActivity().finish();
		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
