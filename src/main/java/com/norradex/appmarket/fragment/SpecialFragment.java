/*
 * Shows a pull-to-refresh list of SpecialAppBean entries that are loaded page by page from a
 * server, with rows cached in the local database as a fallback. onCreateView binds the adapter to
 * mData, shows the loading overlay and calls getDataFromNet. That method either queues a POST
 * task, whose parsed list comes back through onResult or onError, or, when offline, reads the
 * cache directly. Each path fills mData and calls setViewShowStatus to choose between the loading
 * overlay, the failure overlay and the list. Pull-to-refresh and a tap on the failure overlay both
 * repeat the fetch, and tapping a row opens SpecialInfoActivity for that entry.
 */
package com.norradex.appmarket.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.prinoria.sdk.common.http.HttpUtil;
import com.prinoria.sdk.common.http.TaskEntity;
import com.prinoria.sdk.common.util.ConnectionUtil;
import com.prinoria.sdk.common.util.Logg;
import com.norradex.appmarket.AppMarketApplication;
import com.norradex.appmarket.R;
import com.norradex.appmarket.activity.appdetail.SpecialInfoActivity;
import com.norradex.appmarket.adpter.SpecailAppAdapter;
import com.norradex.appmarket.base.BaseFragment;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.entity.SpecialAppBean;
import com.norradex.appmarket.parser.SpecialAppParser;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshBase;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class SpecialFragment extends BaseFragment implements
		TaskEntity.OnResultListener {

	private static final String TAG = "SpecialFragment";

	/**
	 * Argument key read in onCreate into hello; when the fragment has no arguments, defaultHello
	 * is used instead.
	 */
	public static final String TITLE = "title";
	private ListView actualListView;
	private View fullscreLoading;
	private View fullscreenFailLoading;

	private PullToRefreshListView mPullRefreshListView;
	private SpecailAppAdapter mAdapter;
	// 标识
	private String hello;
	private String defaultHello = "default value";

	/**
	 * The only states setViewShowStatus acts on; each one decides which of the two full-screen
	 * overlays is visible.
	 */
	private static final int LOADING = 0;
	private static final int FAILLOUDING = 1;
	private static final int SUCCESS = 2;
	private BaseDbAdapter dbAdapter;

	/**
	 * The single list behind the adapter; the item click handler indexes into it, and both network
	 * callbacks and the offline path fill it.
	 */
	private ArrayList<Object> mData = new ArrayList<Object>();

	/**
	 * Sent as "count" and "fromindex" by getPostParam; fromIndex starts at 0 and grows by each
	 * result's size, so after a 20-row reply the next request asks from index 20.
	 */
	private int maxSize = 20;
	private int fromIndex = 0;// 获取的起始位置

	/**
	 * Raw ListView position of the last tapped row, header rows included, restored with
	 * setSelection in onResume.
	 */
	private int currentItemPosition;

	/** 隐藏标志 **/
	protected static final int HIDE_BOTTOM = 0;

	/**
	 * A HIDE_BOTTOM message ends the pull-to-refresh animation; the offline branch of
	 * getDataFromNet posts it with a 1000 ms delay.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HIDE_BOTTOM:
				mPullRefreshListView.onRefreshComplete();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * No arguments are attached, so onCreate falls back to defaultHello.
	 */
	public static SpecialFragment newInstance() {
		SpecialFragment newFragment = new SpecialFragment();

		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logg.d(TAG, "SpecialFragment-----onCreate");
		// 标识
		Bundle args = getArguments();
		hello = args != null ? args.getString(TITLE) : defaultHello;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logg.d(TAG, "SpecialFragment-----onCreateView");
		// 初始化一些参数
		initData();
		mAdapter = new SpecailAppAdapter(getActivity());
		mAdapter.setData(mData);
		// 初始化View
		View view = inflater.inflate(R.layout.specialfragment_layout,
				container, false);
		initView(view);
		// 初始化监听
		setListener();
		// The list stays empty until a callback or the cache fills it, so the loading overlay is
		// shown before the request is sent.
		setViewShowStatus(LOADING);

		getDataFromNet();

		return view;

	}

	@Override
	public void onPause() {
		Logg.d(TAG, "SpecialFragment-----onPause");
		// While paused the adapter is given no data; onResume hands mData back and scrolls to the
		// last tapped row.
		mAdapter.setData(null);
		actualListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		super.onPause();
	}

	@Override
	public void onResume() {
		Logg.d(TAG, "SpecialFragment-----onResume");
		mAdapter.setData(mData);
		actualListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		actualListView.setSelection(currentItemPosition);
		super.onResume();
	}

	/**
	 * 页面View初始化
	 * */
	private void initView(View view) {
		fullscreLoading = view.findViewById(R.id.fullscreen_loading);
		fullscreenFailLoading = view.findViewById(R.id.fullscreen_failloading);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		// The inner ListView can carry header rows added by the pull-to-refresh widget, which is
		// why click positions are offset by getHeaderViewsCount.
		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(mAdapter);
	}

	/**
	 * 页面View设置监听
	 * */
	private void setListener() {
		// 设置监听器
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position counts header rows; with one header, a tap at position 3 reads mData
				// index 2.
				SpecialAppBean bean = (SpecialAppBean) mData
						.get(position - actualListView.getHeaderViewsCount());
				// 跳转到点击的应用详情
				Intent intent = new Intent(getActivity(),
						SpecialInfoActivity.class);
				intent.putExtra(SpecialInfoActivity.SPECIALINFO, bean);
				startActivity(intent);
				currentItemPosition = position;
			}
		});

		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
					}
				});

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The current date and time, with abbreviated names, become the pull header's
				// last-updated text.
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				getDataFromNet();

			}
		});

		// The failure overlay doubles as a retry button: it shows the loading overlay again and
		// repeats the fetch.
		fullscreenFailLoading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setViewShowStatus(LOADING);
				getDataFromNet();
			}
		});

	}

	/**
	 * 获取数据
	 */
	private void getDataFromNet() {
		// Online, the task goes to the head of the HTTP queue, SpecialAppParser turns the reply
		// into a list, and this fragment receives it in onResult or onError.
		if (ConnectionUtil.isConnected(getActivity())) {
			String urlLink = BasicConfig.TOPIC_URL;
			HttpUtil.AddJHPostTaskToQueueHead(urlLink, getPostParam(),
					0, new SpecialAppParser(), this);
		} else {
			// 无网络则从数据库获取 如果无数据则显示失败页面

			// 获得DBadapter
			ArrayList<SpecialAppBean> list = BaseDbAdapter.getInstance(AppMarketApplication
					.getInstance().getApplicationContext()).getTabSpecialinfo();
			// Cached rows are used only when the list is still empty; an already filled list is
			// kept and a failure toast is shown. An empty cache leads to the failure overlay.
			if (list != null && list.size() > 0) {
				/* 如果原始数据源没有数据，则显示数据库中的数据。如果有则显示失败提示 */
				if (mData.size() == 0) {
					// 往数据源添加数据
					mData.addAll(list);
					mAdapter.setData(mData);
					mAdapter.notifyDataSetChanged();
					setViewShowStatus(SUCCESS);
				} else {
					// toast
					Toast.makeText(getActivity(),
							getActivity().getString(R.string.getDataFailure),
							Toast.LENGTH_SHORT).show();
					setViewShowStatus(SUCCESS);
				}

				mHandler.sendEmptyMessageDelayed(HIDE_BOTTOM, 1000);
			} else {
				// toast
				Toast.makeText(getActivity(),
						getActivity().getString(R.string.getDataFailure),
						Toast.LENGTH_SHORT).show();
				setViewShowStatus(FAILLOUDING);
			}

		}

	}

	/**
	 * Builds the request body with fromindex, count and phoneType "1"; on the first call that is
	 * fromindex 0 and count 20. If building the JSON throws, null is returned.
	 */
	public String getPostParam() {
		String jsonStr = null;
		try {
			JSONObject JsonObject = new JSONObject();
			JsonObject.put("fromindex", fromIndex);
			JsonObject.put("count", maxSize);
			JsonObject.put("phoneType", "1");

			jsonStr = JsonObject.toString();
		} catch (Exception e) {

		}
		return jsonStr;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logg.d(TAG, "SpecialFragment-----onDestroy");
	}

	@Override
	public void onError(Object error) {
		// Callbacks can arrive after the fragment has left its activity; returning here avoids
		// touching views or showing toasts without a context.
		if (getActivity() == null) {
			return;
		}
		mPullRefreshListView.onRefreshComplete();
		Logg.d(TAG, "SpecialFragment-----onError  ");
		/* 如果原始数据源没有数据，则显示失败并从数据库获取。如果有则显示成功 */
		if (mData == null || mData.size() == 0) {
			// The failure view is shown unless cached rows are found below.
			setViewShowStatus(FAILLOUDING);
			// 获得DBadapter
			ArrayList<SpecialAppBean> list = BaseDbAdapter.getInstance(AppMarketApplication
					.getInstance().getApplicationContext()).getTabSpecialinfo();
			// Cached rows replace the failure overlay only when the list was empty; a non-empty
			// list keeps its rows and just leaves the loading state.
			if (list != null && list.size() > 0) {
				// 往数据源添加数据
				mData.addAll(list);
				mAdapter.setData(mData);
				mAdapter.notifyDataSetChanged();
				setViewShowStatus(SUCCESS);
			} else {
				// toast
				Toast.makeText(getActivity(),
						getActivity().getString(R.string.getDataFailure),
						Toast.LENGTH_SHORT).show();
				setViewShowStatus(FAILLOUDING);
			}
		} else {
			setViewShowStatus(SUCCESS);
		}
		mPullRefreshListView.onRefreshComplete();

	}

	@Override
	public void onResult(Object result) {
		if (getActivity() == null) {
			return;
		}
		// outObject holds the list produced by SpecialAppParser.
		TaskEntity taskEntity = (TaskEntity) result;
		@SuppressWarnings("unchecked")
		ArrayList<SpecialAppBean> specialAppBeanList = (ArrayList<SpecialAppBean>) taskEntity.outObject;
		// A null list leaves mData and fromIndex untouched, so the view status then depends only
		// on rows loaded earlier.
		if (specialAppBeanList != null) {
			// startFromIndex 为0的操作
			if (fromIndex == 0) {
				// 存入数据库
				BaseDbAdapter.getInstance(getActivity()).saveTabSpecialInfo(
						specialAppBeanList);
				// 清空原始数据的数据
				mData.clear();
			}
			if (specialAppBeanList.size() == 0) {
			}
			// 往数据源添加数据
			mData.addAll(specialAppBeanList);
			mAdapter.setData(mData);
			mAdapter.notifyDataSetChanged();
			// The offset moves by the number of rows received, so a later pull-to-refresh requests
			// the rows after them and appends. Only offset 0 clears the list and rewrites the cache.
			fromIndex += specialAppBeanList.size();
		}

		/* 如果原始数据源没有数据，则显示失败。如果有则显示成功 */
		if (mData == null || mData.size() == 0) {
			// 显示失败界面
			setViewShowStatus(FAILLOUDING);
		} else {
			// 显示成功页面
			setViewShowStatus(SUCCESS);
		}
		mPullRefreshListView.onRefreshComplete();
	}

	/**
	 * 初始化一些数据
	 */
	private void initData() {

	}

	/**
	 * 设置页面显示状态 提高代码可读性
	 * */
	private void setViewShowStatus(int status) {
		// LOADING shows only the spinner overlay, FAILLOUDING only the failure overlay, and
		// SUCCESS hides both so the list shows; any other value changes nothing.
		switch (status) {
		case LOADING:// 加载状态
			fullscreLoading.setVisibility(View.VISIBLE);
			fullscreenFailLoading.setVisibility(View.GONE);
			break;
		case FAILLOUDING:// 失败状态
			fullscreLoading.setVisibility(View.GONE);
			fullscreenFailLoading.setVisibility(View.VISIBLE);
			break;
		case SUCCESS:// 成功状态
			fullscreLoading.setVisibility(View.GONE);
			fullscreenFailLoading.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

}
