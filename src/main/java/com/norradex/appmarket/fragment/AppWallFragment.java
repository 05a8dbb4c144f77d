/*
 * Shows a pull-to-refresh list of apps, with an optional image-carousel header, loaded in pages
 * from a URL given through the fragment arguments. getDataFromNet queues a POST task whose result
 * returns to onResult as task 0. onResult passes the list to MyDataThread, which caches the first
 * page in the database, checks download status and posts the list to mHandler. Without a
 * connection the cached list for categoryId is used instead. Install and uninstall broadcasts
 * update the matching entry's status, and an install also triggers a reward request for a
 * logged-in user.
 */
package com.norradex.appmarket.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.prinoria.sdk.common.http.HttpUtil;
import com.prinoria.sdk.common.http.TaskEntity;
import com.prinoria.sdk.common.util.ConnectionUtil;
import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.norradex.appmarket.AppMarketApplication;
import com.norradex.appmarket.R;
import com.norradex.appmarket.activity.appdetail.AppWallDetailActivity;
import com.norradex.appmarket.adpter.AppWallAdapter;
import com.norradex.appmarket.broadcast.InstallReceiver;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.entity.BestAppResultBean;
import com.norradex.appmarket.entity.RoundImgBean;
import com.norradex.appmarket.itemview.JinPinPicHeadItemView;
import com.norradex.appmarket.manager.ApkManager;
import com.norradex.appmarket.parser.AppwallAppParser;
import com.norradex.appmarket.utils.JsonFactory;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshBase;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AppWallFragment extends BestFragment{
	
    private boolean nextRequest;
    /**
     * Replaced in onCreate by the "requestUrl" argument, or by APPWALL_APP when the fragment has
     * no arguments, so this initial value is never used for a request.
     */
    private String requestUrl = BasicConfig.RECOMMOND_URL;
	/**
	 * 是否已发送奖励积分的请求
	 */
	private boolean deliverGoldRequest = false;
	/**
	 * Offset of the next page to request; it advances by requestSize each time a list result
	 * arrives and is never reset in this class.
	 */
	private int fromIndex = 0;
	/**
	 * Page size of the latest request, recorded in getDataFromNet so that onResult can advance
	 * fromIndex by the amount that was asked for.
	 */
	private int requestSize = 20;
	
	/**
	 * Packs the arguments into a Bundle that onCreate reads back. roundImgUrl and postParamsMap
	 * are stored only when present, so onCreate gets null for them when they were left out.
	 */
	public static AppWallFragment newInstance(String requestUrl,String roundImgUrl,boolean isShowRoundImg,HashMap postParamsMap,String categoryId){
		AppWallFragment newFragment = new AppWallFragment();
		Bundle bundle = new Bundle();
		 bundle.putString("requestUrl", requestUrl);
		 bundle.putString("categoryId", categoryId);
		 if(!TextUtils.isEmpty(roundImgUrl)){
			 bundle.putString("roundImgUrl", roundImgUrl);
		 }
		 bundle.putBoolean("isShowRoundImg", isShowRoundImg);
		 if(postParamsMap != null){
			 bundle.putSerializable("postParamsMap", postParamsMap);
		 }
		 newFragment.setArguments(bundle);
		return newFragment;
		
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bun = getArguments();
		// Every argument is read through the same null check, so a fragment without arguments
		// falls back to APPWALL_APP, ROUND_URL, a shown carousel, and null params and category.
		requestUrl= bun != null? bun.getString("requestUrl") : BasicConfig.APPWALL_APP;
		roundImgUrl = bun != null? bun.getString("roundImgUrl") : BasicConfig.ROUND_URL;
		isShowRoundImg = bun != null? bun.getBoolean("isShowRoundImg") : true;
		postParamsMap = (HashMap) (bun != null? bun.getSerializable("postParamsMap") : null);
		categoryId = bun != null? bun.getString("categoryId") : null;
		//注册程序卸载或安装的广播
		InstallReceiver.registAppInstallListener(this);
		//下载排行每次加载10条
		if(requestUrl != null && requestUrl.contains(BasicConfig.DOWN_RANK_APP_URL)){
			// Only needs requestUrl, so it must run after the arguments have been read above.
			firstSize = 10;
			moreSize = 10;
		}
	}
	

	/**
	 * Views must exist before setListener wires them. The first page request and the optional
	 * carousel request start as soon as the view is built.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bestfragment_layout, container, false);		
			initView(view);
			setListener();
			setViewShowStatus(LOADING);
			getDataFromNet(firstSize);
			if(isShowRoundImg){
				getRoundImgDataFromNet();
			}
		return view;
	}
	
	
	/**
	 * Builds the POST body, for example getParam(20, 40) gives fromindex 40 and count 20 together
	 * with phoneType "1", the app id and the login user id. Any exception while building it makes
	 * the method return null.
	 */
	public String getParam(int maxSize, int fromIndex){
		String jsonStr = null;
		 try {
			 JSONObject JsonObject = new JSONObject();
	            JsonObject.put("fromindex", fromIndex);
	            JsonObject.put("count", maxSize);
	            JsonObject.put("phoneType", "1");
	            JsonObject.put("appId", AppSystem.getInstance().getAppId());
	            JsonObject.put("userId", ILoginService.getIntance().getLoginUserId());
	            jsonStr = JsonObject.toString();
		} catch (Exception e) {
		}
		 return jsonStr;
	}
	
	
	/**
	 * Online, the result comes back later through onResult as task 0. Offline, this method falls
	 * back to the database copy of the first page for categoryId.
	 */
	protected void getDataFromNet(int maxSize) {
		try {
			if (ConnectionUtil.isConnected(getActivity())) {
				// Must be stored before the request is queued, because onResult uses it to advance
				// fromIndex.
				requestSize = maxSize;
				String postParam = getParam(maxSize, fromIndex);
				// Task id 0 is the value onResult uses to tell the app list apart from the
				// carousel task 1.
				HttpUtil.AddJHPostTaskToQueueHead(requestUrl, postParam, 0, new AppwallAppParser(), this);
			}else{
				// The cached list replaces nothing; it is added only when the list is empty, and
				// otherwise the user just sees the failure toast.
				ArrayList<AppInfoEntity> list = BaseDbAdapter.getInstance(AppMarketApplication.getInstance().getApplicationContext()).getAPPWallinfo(categoryId);
				if (list != null && list.size() > 0) {
					if (mData.size() == 0) {
						mData.addAll(list);
					} else {
						Toast.makeText(getActivity(), getActivity().getString(R.string.getDataFailure), Toast.LENGTH_SHORT).show();
					}
					// Message 0 is sent one second later for both offline cases that found a
					// cache.
					mHandler.sendEmptyMessageDelayed(0, 1000);
				} else {
					Toast.makeText(getActivity(), getActivity().getString(R.string.getDataFailure), Toast.LENGTH_SHORT).show();
					// Only when there is neither a connection nor a cache does the full-screen
					// failure view appear.
					setViewShowStatus(FAILLOUDING);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	
	/**
	 * 这是一个存数据的线程
	 */
	public class MyDataThread extends Thread {

		ArrayList<AppInfoEntity> entityList;
		int pageIndex = fromIndex;// the page's fromIndex, taken before onResult advances it

		public MyDataThread(ArrayList<AppInfoEntity> entityList) {
			this.entityList = entityList;
		}

		/**
		 * Runs off the UI thread and hands the list back through mHandler. msg.what tells the
		 * handler which case it is: 1 for a first page that was saved, 2 for a later page, and 0
		 * (the Message.obtain default) for a null list.
		 */
		@Override
		public void run() {
			Message msg = Message.obtain();
			if (entityList != null) {
				// Only the first page (offset 0) is written to the database, so the offline cache
				// always holds the first page for the category.
				if (pageIndex == 0) {
					BaseDbAdapter.getInstance(AppMarketApplication.getInstance().getApplicationContext()).saveAppWallInfo(entityList, categoryId);
					msg.what = 1;
				}
				ApkManager.getInstance().checkDownloadStatus(entityList);
				if (pageIndex != 0) msg.what = 2;
			} 
			// The list is attached even when null, so the handler receives what = 0 with a null
			// obj.
			msg.obj = entityList;
			mHandler.sendMessage(msg);
			super.run();
		}

	}
	
	
	/**
	 * Called for both queued tasks. It returns early when the fragment is no longer attached to an
	 * activity, since the toasts and views below need one.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onResult(Object result) {
		if(getActivity() == null){
			return;
		}
		TaskEntity taskEntity = (TaskEntity) result;
		if(taskEntity.taskId == 0){
			if (taskEntity != null && taskEntity.outObject != null) {
				 // The thread is built before fromIndex moves, so its pageIndex keeps this page's
				 // offset. For example, with fromIndex 0 and requestSize 20, the thread sees 0 and
				 // the next request starts at 20.
				 new MyDataThread(((BestAppResultBean)taskEntity.outObject).entityList).start();
				fromIndex = fromIndex + requestSize;
					// The "no data" toast appears only for a user-triggered refresh, because
					// needTips is set only in onRefresh.
					if((needTips && ((BestAppResultBean)taskEntity.outObject).entityList == null) ||
							(needTips && ((BestAppResultBean)taskEntity.outObject).entityList.size() == 0)){
							Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.nulldata), Toast.LENGTH_SHORT).show();
					} 
			} else {
				 new MyDataThread(null).start();
			}
			// Cleared after every list result, so later automatic loads stay silent.
			needTips = false;
		}else if(taskEntity.taskId == 1){
			// Task 1 carries the carousel images. The header is shown, filled and cached only when
			// at least one image arrived.
			ArrayList<RoundImgBean> roundImgBeanList = (ArrayList<RoundImgBean>) taskEntity.outObject;
				if (roundImgBeanList != null && roundImgBeanList.size() > 0) {
					headView.setViewVisible(true);
					headView.applyData(roundImgBeanList);
					//保存轮播图信息到本地数据库
					BaseDbAdapter.getInstance(AppMarketApplication.getInstance().getApplicationContext()).saveRoundImgInfo(roundImgBeanList);
			}
		}
		
	}
	
	/**
	 * Creates the carousel header only when isShowRoundImg is set; otherwise headView stays unset,
	 * which matches the guard in onCreateView.
	 */
	@Override
	public void initView(View view) {
		mEmptyView = view.findViewById(R.id.id_view_empty);
		fullscreLoading = view.findViewById(R.id.fullscreen_loading);
		fullscreenFailLoading = view.findViewById(R.id.fullscreen_failloading);
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		actualListView = mPullRefreshListView.getRefreshableView();
	    if(isShowRoundImg){
	        headView = new JinPinPicHeadItemView(getActivity());
			headView.applyData(null);//要先填充数据，才能隐藏该view
			headView.setViewVisible(false);
	        actualListView.addHeaderView(headView);
	    }
	    // The adapter gets mData itself, so later changes to mData show up after a notify.
	    mAdapter = new AppWallAdapter(getActivity(), categoryId);
		mAdapter.setData(mData);
		System.out.println("mData size:"+mData.size());
		actualListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onInstallReceive(Intent intent) {
		String action = intent.getAction();
		Uri packageUri = intent.getData();
		// For package broadcasts the data URI is "package:<name>", so the scheme-specific part is
		// the package name.
		String pkg = packageUri != null ? packageUri.getSchemeSpecificPart() : null;
		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			if (pkg != null && mData != null && mData.size() > 0) {// 安装成功
				// Stops at the first entry with the package, so only one entry is updated when
				// several share a package name.
				for (int i = 0; i < mData.size(); i++) {
					final AppInfoEntity entity = mData.get(i);
					if (pkg.equals(entity.getPackageName())) {
						entity.setAppStatus(6);
						//安装成功之后，发送奖励积分的请求
						System.out.println("install receiver");
						// Fetching the device id and queuing the reward run on a new thread so the
						// receiver callback returns without waiting.
						new Thread(new Runnable() {
							@Override
							public void run() {
								TelephonyManager tm= (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
								String imei= tm.getDeviceId();
								deliverGoldRequest(entity, imei);
							}
						}).start();
						
						// Message 0 is posted so the handler can refresh the list after the status
						// change.
						Message msg = mHandler.obtainMessage();
						msg.what = 0;
						mHandler.sendMessage(msg);
						break;
					}
				}
			}
		} else if (Intent.ACTION_UNINSTALL_PACKAGE.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {// 卸载成功
			if (pkg != null && mData != null && mData.size() > 0) {
				for (int i = 0; i < mData.size(); i++) {
					AppInfoEntity entity = mData.get(i);
					if (pkg.equals(entity.getPackageName())) {
						// Resets both status and progress so the entry no longer shows as
						// installed or partly downloaded.
						entity.setAppStatus(0);
						entity.setdownloadProgress(0.0f);
						Message msg = mHandler.obtainMessage();
						msg.what = 0;
						mHandler.sendMessage(msg);
						break;
					}
				}
			}
		}
		
	}
	
	
	/**
	 * 发送奖励积分的请求
	 * @param entity 实体参数
	 * @param imei 手机设备号
	 */
	private void deliverGoldRequest(AppInfoEntity entity, String imei) {
		// Sends the reward only for a logged-in user. The task is queued with no parser and no
		// callback, so onResult never sees its response.
		if (ILoginService.getIntance().isUserLogin()) {
				HttpUtil.AddJHPostTaskToQueueHead(BasicConfig.APPWALL_DELIVER_GOLD, 
				JsonFactory.getAppwallDeliverGoldUrlParam(entity.getPackageName(), entity.getAdId(), entity.getGoldCount(), imei),
				0, null, null);
				deliverGoldRequest = true;
				System.out.println("发送请求");
		}else{
			System.out.println("未发送请求");
		}	
	}
	
	
	/**
	 * Must run after initView, since it uses the list and views that initView looks up.
	 */
	public void setListener() {
		//这个监听器只能监听listview，对其他的view无效。
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions include header rows. With the carousel header present, position 3
				// maps to mData index 2.
				AppInfoEntity entity = mData.get(position- actualListView.getHeaderViewsCount());
				Intent intent = new Intent(getActivity(), AppWallDetailActivity.class);
				intent.putExtra("AppInfoEntity", entity);
				startActivity(intent);
			}
		});
		
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
		});
	
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Turns on the empty-result toast for this refresh only; onResult clears it again.
				needTips = true;
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Requests firstSize items from the current fromIndex, which earlier results have
				// already advanced.
				getDataFromNet(firstSize);
			}
		}); 
		// Retry from the failure screen shows the loading view again and repeats the first-size
		// request.
		fullscreenFailLoading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				setViewShowStatus(LOADING);		
				getDataFromNet(firstSize);			
			}
		});
		
		// The carousel keeps cycling unless it is stopped, so it is stopped whenever its header
		// view is recycled off screen.
		try {
			//当view离开屏幕回收的时候，停止轮播图
			actualListView.setRecyclerListener(new AbsListView.RecyclerListener(){
				@Override
				public void onMovedToScrapHeap(View view) {	
					try {
						if (view instanceof JinPinPicHeadItemView) {
							((JinPinPicHeadItemView) view).stopRoundImg();
						}
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
		}
	}
	
	
}
