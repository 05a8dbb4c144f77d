/*
 * Shows the apps of one special topic, whose bean arrives in the launching intent under
 * SPECIALINFO and also fills the header view and title. Pages are requested from the topic URL
 * with fromIndex and maxSize, and onResult hands each page to a DataThread. That thread checks
 * download status off the main thread and posts the page to mHandler, which appends it to mData
 * and refreshes the adapter. Install broadcasts and results from AppDetailActivity update matching
 * entries in mData and redraw through the same handler.
 */
package com.norradex.appmarket.activity.appdetail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinoria.sdk.common.http.HttpUtil;
import com.prinoria.sdk.common.http.TaskEntity;
import com.prinoria.sdk.common.util.ConnectionUtil;
import com.jh.util.LogUtil;
import com.norradex.appmarket.R;
import com.norradex.appmarket.adpter.SpecialInfoAdapter;
import com.norradex.appmarket.base.BaseActivity;
import com.norradex.appmarket.broadcast.InstallReceiver;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.entity.BestAppResultBean;
import com.norradex.appmarket.entity.SpecialAppBean;
import com.norradex.appmarket.itemview.SpecialAppItemView;
import com.norradex.appmarket.manager.ApkManager;
import com.norradex.appmarket.parser.BestAppParser;
import com.norradex.appmarket.utils.JsonFactory;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshBase;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Receives HTTP task callbacks through onResult and onError, and package install events through
 * onInstallReceive.
 */
public class SpecialInfoActivity extends BaseActivity implements TaskEntity.OnResultListener,
		InstallReceiver.AppInstallListener {

	private RelativeLayout titleLayout;

	private View mEmptyView;

	private View fullscreLoading;

	private ImageView backImg;

	private TextView titleName;

	private View fullscreenFailLoading;

	private PullToRefreshListView mPullRefreshListView;

	private ListView actualListView;

	private SpecialInfoAdapter mAdapter;

	private SpecialAppBean specialAppBean;

	/**
	 * Grows only by appending pages in the handler and is never cleared, so each loaded page stays
	 * listed and its indexes match list positions after the header.
	 */
	private ArrayList<AppInfoEntity> mData = new ArrayList<AppInfoEntity>();

	private SpecialAppItemView headView;

	/**
	 * Page size sent with each request; onResult advances fromIndex by a literal 20, the same
	 * amount.
	 */
	private int maxSize = 20;

	/**
	 * Offset of the next page to request: 0 at first, then 20, 40 and so on after each result that
	 * carries a list.
	 */
	private int fromIndex = 0;

	/**
	 * Screen states handled by setViewShowStatus; FAILLOUDING is also sent as a handler message
	 * code.
	 */
	private static final int LOADING = 0;

	private static final int FAILLOUDING = 1;

	private static final int SUCCESS = 2;

	protected static final int SHOW_DATA_LIST = 0;

	protected static final int HIDE_BOTTOM = 1;

	public static final int REQUEST_CODE = 100;

	/**
	 * Intent extra key under which the caller passes the SpecialAppBean read in initData.
	 */
	public static String SPECIALINFO = "specialinfo";

	protected static final int SHOW_ADD_DATA_LSIT = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.specialapp_info_layout);

		// The loading overlay is shown before the first request so the screen has something to
		// show while waiting.
		setViewShowStatus(LOADING);
		getDataFromNet();
		// Registered here and removed in onDestroy, so onInstallReceive runs only while this
		// screen exists.
		InstallReceiver.registAppInstallListener(this);
	}

	@Override
	protected void findView() {

		mEmptyView = findViewById(R.id.id_view_empty);
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		backImg = (ImageView) findViewById(R.id.id_title_back_image);
		titleName = (TextView) findViewById(R.id.id_title_name);
		fullscreLoading = findViewById(R.id.fullscreen_loading);
		fullscreenFailLoading = findViewById(R.id.fullscreen_failloading);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		actualListView = mPullRefreshListView.getRefreshableView();
		headView = new SpecialAppItemView(this);
		// The topic header takes list position 0, so item positions are shifted by
		// getHeaderViewsCount when reading mData.
		actualListView.addHeaderView(headView);
		titleName.setText(getResources().getString(R.string.specialtitle));

		findViewById(R.id.id_title_back_image).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// Clicks on the header give a negative index and are ignored; for example,
				// position 3 with one header opens mData index 2.
				if ((position - actualListView.getHeaderViewsCount()) >= 0) {

					AppInfoEntity entity = mData.get(position - actualListView.getHeaderViewsCount());
					Intent intent = new Intent(SpecialInfoActivity.this, AppDetailActivity.class);
					intent.putExtra("AppInfoEntity", entity);
					// REQUEST_CODE lets onActivityResult pick up status changes made on the detail
					// screen.
					startActivityForResult(intent, REQUEST_CODE);
				}
			}
		});

	}

	@Override
	protected void setListener() {

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(SpecialInfoActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Refresh resets neither fromIndex nor mData, so a pull fetches the next page and
				// appends it.
				getDataFromNet();
			}
		});

		fullscreenFailLoading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setViewShowStatus(LOADING);
				getDataFromNet();
			}
		});

	}

	@Override
	protected void initData() {
		if (mAdapter == null) {
			mAdapter = new SpecialInfoAdapter(this);
		}
		mAdapter.setData(mData);
		actualListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		specialAppBean = (SpecialAppBean) this.getIntent().getSerializableExtra(SPECIALINFO);

		headView.applyData(specialAppBean);
		if(specialAppBean != null){
			titleName.setText(specialAppBean.getName());
		}
	}

	private void getDataFromNet() {
		// With a connection the request is put at the head of the HTTP queue, and its outcome
		// comes back through onResult or onError.
		if (ConnectionUtil.isConnected(this)) {
			String urlLink = BasicConfig.APP_TOPIC_URL;
			
			System.out.println("fromIndex:"+fromIndex);
			HttpUtil.AddJHPostTaskToQueueHead(urlLink,
 JsonFactory.getSpecialInfoParam(fromIndex,
					maxSize,specialAppBean.getId()), 0, new BestAppParser(), this);
		} else if(mData!=null && mData.size()>0){
			mHandler.sendEmptyMessageDelayed(FAILLOUDING, 1000);
		}else{
			setViewShowStatus(FAILLOUDING);
		}
	}

	@Override
	public void onDestroy() {

		InstallReceiver.unregistAppInstallListener(this);
		super.onDestroy();
	}

	@Override
	public void onError(Object arg0) {
		// Callbacks that arrive while the activity is finishing are ignored.
		if (!isFinishing()) {

			LogUtil.println("SpecialFragment-----onError  ");
			if (arg0 != null) {
				mPullRefreshListView.onRefreshComplete();
			}
			// Existing rows stay visible on failure; only an empty list falls back to the retry
			// screen.
			if (mData != null && mData.size() != 0) {
				setViewShowStatus(SUCCESS);
			} else {
				setViewShowStatus(FAILLOUDING);
			}
		}
	}
	/**
	 * Checks the download status of a fetched page off the main thread, then passes the list to
	 * mHandler so that mData is changed only on the main thread.
	 */
	public class DataThread extends Thread {

		ArrayList<AppInfoEntity> entityList;
		
		public DataThread(ArrayList<AppInfoEntity> entityList) {
			this.entityList = entityList;
		}

		@Override
		public void run() {
			if (entityList != null) {
				ApkManager.getInstance().checkDownloadStatus(entityList); // 检查APP的安装状态
			}
			// Posted even for a null list, so the handler still switches to SUCCESS, which shows
			// the empty view when nothing has loaded.
			Message msg = Message.obtain();
			msg.obj = entityList;
			msg.what = SHOW_ADD_DATA_LSIT;
			mHandler.sendMessage(msg);
			super.run();
		}
	}

	@Override
	public void onResult(Object arg0) {

		if (!isFinishing()) {

			LogUtil.println("SpecialFragment-----onResult  ");

			mPullRefreshListView.onRefreshComplete();
			TaskEntity taskEntity = (TaskEntity) arg0;
			BestAppResultBean bestAppResultBean = (BestAppResultBean) taskEntity.outObject;

			// A missing or empty page shows a toast, yet still flows on to DataThread below.
			if (bestAppResultBean == null || bestAppResultBean.entityList == null
					|| bestAppResultBean.entityList.size() == 0) {
				Toast.makeText(getApplicationContext(), "没有更多的应用！", Toast.LENGTH_LONG).show();
			} 
			// fromIndex advances whenever a list object came back, even an empty one; a null list
			// leaves the offset unchanged for the next try.
			if(bestAppResultBean == null || bestAppResultBean.entityList == null){
				new DataThread(null).start();
			} else{
				Log.i("System.out", bestAppResultBean.entityList.size() + "-------");
				new DataThread(bestAppResultBean.entityList).start();
				fromIndex += 20;
			}


			LogUtil.println("size1 = " + mData.size());

		}

	}

	/**
	 * Each state change also ends any running pull-to-refresh; SUCCESS shows the empty view only
	 * when mData has no rows.
	 */
	private void setViewShowStatus(int status) {
		mPullRefreshListView.onRefreshComplete();

		switch (status) {
		case LOADING:
			fullscreLoading.setVisibility(View.VISIBLE);
			fullscreenFailLoading.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.GONE);
			break;
		case FAILLOUDING:
			fullscreenFailLoading.setVisibility(View.VISIBLE);
			fullscreLoading.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.GONE);
			break;
		case SUCCESS:
			fullscreenFailLoading.setVisibility(View.GONE);
			fullscreLoading.setVisibility(View.GONE);
			if (mData != null && mData.size() > 0)
				mEmptyView.setVisibility(View.GONE);
			else
				mEmptyView.setVisibility(View.VISIBLE);
			break;
		}
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {

			// Redraws after an entry in mData was changed in place.
			case SHOW_DATA_LIST:
				mAdapter.setData(mData);
				mAdapter.notifyDataSetChanged();
				setViewShowStatus(SUCCESS);
				break;

			// Delayed offline message: only stops the refresh indicator and leaves the list as it
			// is.
			case FAILLOUDING:
				mPullRefreshListView.onRefreshComplete();
				break;

			// Appends a checked page and leaves the loading or failure view; a null list only
			// redraws.
			case SHOW_ADD_DATA_LSIT:
			ArrayList<AppInfoEntity> entityList = (ArrayList<AppInfoEntity>) msg.obj;
			if (entityList != null) {
				Log.i("System.out", ""+entityList.size());
				mData.addAll(entityList);
			}
				mAdapter.setData(mData); // 数据集合
				mAdapter.notifyDataSetChanged();
				setViewShowStatus(SUCCESS);
				break;
			default:
				break;
			}

		};
	};

	@Override
	protected void hideDevelopmentVersion() {

	}

	@Override
	public void onInstallReceive(Intent intent) {

		// The package name is the scheme-specific part of the broadcast URI; only an added package
		// that matches an entry in mData causes a change, and the loop stops at the first match.
		String action = intent.getAction();
		Uri uri = intent.getData();
		String packageData = null;
		if (uri != null)
			packageData = uri.getSchemeSpecificPart();
		if (Intent.ACTION_PACKAGE_ADDED.equals(action) && packageData != null && mData != null && mData.size() > 0) {

			for (int i = 0; i < mData.size(); i++) {

				AppInfoEntity entity = mData.get(i);
				if (packageData.equals(entity.getPackageName())) {
					// mark the app as installed
					entity.setAppStatus(6);
					Message msg = mHandler.obtainMessage();
					msg.what = SHOW_DATA_LIST;
					mHandler.sendMessage(msg);
					break;
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Copies the status and download progress from the entity returned by AppDetailActivity
		// onto the entry with the same id, then redraws.
		if (REQUEST_CODE == requestCode) {
			// Any exception, such as one raised for a missing result intent or an entity without
			// an id, is swallowed and the list stays unchanged.
			try {
				if (mData != null) {
					AppInfoEntity mAppInfoEntity = (AppInfoEntity) data.getSerializableExtra("AppInfoEntity");
					if (mAppInfoEntity != null) {
						for (int i = 0; i < mData.size(); i++) {
							AppInfoEntity entity = mData.get(i);
							if (mAppInfoEntity.getId().equals(entity.getId())) {
								entity.setAppStatus(mAppInfoEntity.getAppStatus());
								entity.setdownloadProgress(mAppInfoEntity.getdownloadProgress());
								Message msg = mHandler.obtainMessage();
								msg.what = SHOW_DATA_LIST;
								mHandler.sendMessage(msg);
								break;
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

}
