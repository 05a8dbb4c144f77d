/*
 * Shows one page-by-page list of app entries, with an optional rotating image header, inside a
 * pull-to-refresh list, fetched by JSON POST requests and backed by a local database cache.
 * newInstance packs the request settings into arguments, and onCreate unpacks them. onCreateView
 * starts the list request (task id 0) and, if enabled, the header request (task id 1). onResult
 * and onError receive both tasks and branch on that id. List results go through a DataThread,
 * which caches the first page and checks download state, then reach mHandler, which owns all
 * changes to mData and the adapter on the main thread. Install and uninstall broadcasts update
 * matching entries in place.
 */
package com.norradex.appmarket.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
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
import com.prinoria.sdk.common.util.Logg;
import com.norradex.appmarket.AppMarketApplication;
import com.norradex.appmarket.R;
import com.norradex.appmarket.activity.appdetail.AppDetailActivity;
import com.norradex.appmarket.adpter.BestAppAdapter;
import com.norradex.appmarket.broadcast.InstallReceiver;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.entity.BestAppResultBean;
import com.norradex.appmarket.entity.RoundImgBean;
import com.norradex.appmarket.itemview.JinPinPicHeadItemView;
import com.norradex.appmarket.manager.ApkManager;
import com.norradex.appmarket.manager.DownLoadManager;
import com.norradex.appmarket.parser.BestAppParser;
import com.norradex.appmarket.parser.RoundImgParser;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshBase;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class BestFragment extends Fragment implements TaskEntity.OnResultListener,
		InstallReceiver.AppInstallListener {

	/**
	 * 软件精品，推荐
	 */
	public static final String SOFT_RECOMMEND_CATEGROYID = "SoftRecommend";

	/**
	 * app软件分类下所有软件
	 */
	public static final String SOFT_CATEGORYSID = "SoftCategorys";

	/**
	 * app软件排行
	 */
	public static final String SOFT_RANK = "SoftRank";

	/**
	 * Key name only; nothing in this class reads it.
	 */
	public static final String SOFT_TYPE = "softType";

	/**
	 * 游戏精品，推荐
	 */
	public static final String GAME_RECOMMEND_CATEGROYID = "GameRecommend";
	/**
	 * 游戏分类下所有游戏
	 */
	public static final String GAME_CATEGORYSID = "GameCategorys";
	/**
	 * app游戏排行
	 */
	public static final String GAME_RANK = "GameRank";

	public static final String GAME_TYPE = "gameType";

	/**
	 * 首页
	 */
	public static final String SHOUYE_CATEGORYID = "SOUYE";
	/**
	 * 排行软件
	 */
	public static final String RANKAP_CATEGORYID = "RankApp";

	/**
	 * 日新榜 RiseRankAppUrl
	 */
	public static final String RISERANKAP_CATEGORYID = "RiseRankAp";

	/**
	 * 下载榜
	 */
	// 下载排行软件
	public static final String DOWNRANKAPP_CATEGORYID = "DownRankApp";

	private static final String TAG = "TestFragment";

	/** 网络请求参数的方式类型 */
	String categoryId;

	protected String hello;

	protected String defaultHello = "default value";

	protected View mEmptyView = null;

	protected PullToRefreshListView mPullRefreshListView;

	protected BaseDbAdapter dbAdapter;
	/**
	 * The one list backing the adapter, changed only on the main thread via mHandler, onError,
	 * getDataFromNet's offline path and onInstallReceive.
	 */
	protected ArrayList<AppInfoEntity> mData = new ArrayList<AppInfoEntity>();
	protected BestAppAdapter mAdapter;

	/**
	 * Page sizes: firstSize for the initial or retry request, moreSize for each later page and for
	 * the fromIndex step. Both drop to 10 for the download ranking URL in onCreate.
	 */
	protected int firstSize = 20, moreSize = 20;;
	/**
	 * Server offset of the next page, starting at 0 and raised by moreSize after every successful
	 * list result. A page fetched at 0 replaces the list, and any other offset appends.
	 */
	protected int fromIndex;
	protected boolean isFirstPage = true;

	protected boolean isShowRoundImg = true;
	/**
	 * Set by a pull-to-refresh so an empty reply shows the "no data" toast. Cleared after each
	 * list result or error.
	 */
	protected boolean needTips = false;

	protected HashMap postParamsMap;

	protected String roundImgUrl;
	protected JinPinPicHeadItemView headView;
	// 传过来的请求地址
	private String requestUrl = BasicConfig.RECOMMOND_URL;

	protected ListView actualListView;

	protected View fullscreLoading, fullscreenFailLoading;

	/**
	 * View states for setViewShowStatus. They share values with the handler codes below but are a
	 * separate set.
	 */
	protected static final int LOADING = 0, FAILLOUDING = 1, SUCCESS = 2;

	/**
	 * mHandler message codes: redraw as is, replace the list with msg.obj, or append msg.obj.
	 */
	protected static final int SHOW_DATA_LIST = 0, SHOW_DATA_LIST_CLEAR = 1,
			SHOW_DATA_LIST_ALL = 2;

	/**
	 * roundImgUrl and postParamsMap are stored only when present. In onCreate a missing key reads
	 * back as null, not as the BasicConfig default, because the Bundle itself still exists.
	 */
	public static BestFragment newInstance(String requestUrl,
			String roundImgUrl, boolean isShowRoundImg, HashMap postParamsMap,
			String categoryId) {
		BestFragment newFragment = new BestFragment();
		Bundle bundle = new Bundle();
		bundle.putString("requestUrl", requestUrl);
		bundle.putString("categoryId", categoryId);
		if (!TextUtils.isEmpty(roundImgUrl)) {
			bundle.putString("roundImgUrl", roundImgUrl);
		}

		bundle.putBoolean("isShowRoundImg", isShowRoundImg);
		if (postParamsMap != null) {
			bundle.putSerializable("postParamsMap", postParamsMap);
		}
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("TestFragment-----onCreate");
		Bundle args = getArguments();
		// The BasicConfig defaults apply only when the fragment was built without any arguments.
		requestUrl = args != null ? args.getString("requestUrl")
				: BasicConfig.RECOMMOND_URL;
		roundImgUrl = args != null ? args.getString("roundImgUrl")
				: BasicConfig.ROUND_URL;
		isShowRoundImg = args != null ? args.getBoolean("isShowRoundImg")
				: true;
		postParamsMap = args != null ? (HashMap) args
				.getSerializable("postParamsMap") : null;

		categoryId = args != null ? args.getString("categoryId") : null;

		// 注册监听安装卸载的广播
		InstallReceiver.registAppInstallListener(this);

		// 排行榜单独请求
		if (requestUrl != null && requestUrl.contains(BasicConfig.DOWN_RANK_APP_URL)) {
			firstSize=10;
			moreSize=10;
			
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logg.d(TAG, "BestFragment-----onCreateView");
		View view = inflater.inflate(R.layout.bestfragment_layout, container,
				false);
		initView(view);
		setListener();
		// Shows the full-screen spinner until the first list result or error calls
		// setViewShowStatus again.
		setViewShowStatus(LOADING);

		getDataFromNet(firstSize);

		if (isShowRoundImg) {
			getRoundImgDataFromNet();

		}

		return view;

	}

	/**
	 * Stops the header carousel and drops download progress listeners while the fragment is not
	 * visible.
	 */
	public void onPause() {
		if (headView != null) {
			headView.stopRoundImg();
		}
		DownLoadManager.getInstance().cleanListener();
		super.onPause();
	}

	public void onResume() {
		System.out.println("BestFragment onResume");

		// Refreshes download and install state of the entries already shown, since it may have
		// changed while the fragment was paused.
		new CheckDownloadStatusThread().start();
		if (headView != null) {
			headView.startRoundImg();
		}
		super.onResume();
	}

	protected void initView(View view) {
		System.out.println("BestFragment initView");

		mEmptyView = view.findViewById(R.id.id_view_empty);
		fullscreLoading = view.findViewById(R.id.fullscreen_loading);
		fullscreenFailLoading = view
				.findViewById(R.id.fullscreen_failloading);

		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		actualListView = mPullRefreshListView.getRefreshableView();
		// The header is added before setAdapter, which older ListView versions require. It starts
		// hidden with no data until round images arrive.
		if (isShowRoundImg) {
			headView = new JinPinPicHeadItemView(getActivity());

			headView.applyData(null);
			headView.setViewVisible(false);
			actualListView.addHeaderView(headView);

		}

		// The adapter keeps a reference to mData, so later changes only need notifyDataSetChanged.
		mAdapter = new BestAppAdapter(getActivity(), categoryId);

		mAdapter.setData(mData);
		actualListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	private void setListener() {

		actualListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// ListView positions count header views. With one header, position 1 maps
						// to mData index 0, and a tap on the header itself is ignored.
						if (position < actualListView.getHeaderViewsCount()) {
							return;
						}
						AppInfoEntity entity = mData.get(position
								- actualListView.getHeaderViewsCount());
						Intent intent = new Intent(getActivity(),
								AppDetailActivity.class);
						Log.e("System.out", "appdetail");
						intent.putExtra("AppInfoEntity", entity);
						startActivity(intent);
					}
				});
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
					}
				});

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// This request uses moreSize at the current fromIndex. After a first page
						// of 20, it asks for offset 20 and the result is appended, not reloaded.
						needTips = true;
						// Do work to refresh the list here.
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						getDataFromNet(moreSize);
					}
				});
		// Tapping the failure screen retries the initial request with the spinner shown again.
		fullscreenFailLoading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				setViewShowStatus(LOADING);
				getDataFromNet(firstSize);
			}
		});
		try {
			// Stops a header's carousel if the list ever recycles it into the scrap heap. Any
			// exception here is swallowed.
			actualListView.setRecyclerListener(new AbsListView.RecyclerListener() {

				@Override
				public void onMovedToScrapHeap(View view) {
					try {
						if (view instanceof JinPinPicHeadItemView) {
							((JinPinPicHeadItemView) view).stopRoundImg();
						}
					} catch (Exception localException) {
					}

				}
			});
		} catch (Exception localException) {
		}

	}

	/**
	 * 获取没有请求轮转图的数据
	 * 
	 * @param maxSize
	 */
	protected void getDataFromNet(final int maxSize) {
		System.out.println("BestFragment getDataFromNet");
		System.out.println("BestFragment");

		try {
			// Online, the request body is chosen by which known URL the requestUrl contains.
			// Offline, the list falls back to the cached copy for categoryId.
			if (ConnectionUtil.isConnected(getActivity())) {
				String post_url = requestUrl;
				String postParam;
				if (requestUrl.contains(BasicConfig.APP_CATEGORYS_URL)) {

					postParam = getCategorysPostParam(maxSize, fromIndex);
				} else if (requestUrl.contains(BasicConfig.RISE_RANK_APP_URL)
						|| requestUrl.contains(BasicConfig.DOWN_RANK_APP_URL)||requestUrl.contains(BasicConfig.RANK_APP_URL)) {

					postParam = getRankPostParam(maxSize, fromIndex);

				} else {

					postParam = getPostParam(maxSize, fromIndex);
				}

				// 加入任务队列
				HttpUtil.AddJHPostTaskToQueueHead(post_url, postParam, 0,
						new BestAppParser(), this);
			} else {
				// 网络状态不好，读取缓存
				ArrayList<AppInfoEntity> list = BaseDbAdapter.getInstance(
						AppMarketApplication.getInstance()
								.getApplicationContext())
						.getJinpinAPPinfo(categoryId);
				if (list != null && list.size() > 0) {
					// The cache fills the list only when nothing is shown yet. Otherwise the
					// current list stays and a failure toast tells the user the refresh did not
					// happen.
					if (mData.size() == 0) {
						mData.addAll(list);
					} else {
						/** 网络不稳定时 */
						Toast.makeText(
								getActivity(),
								getActivity().getString(R.string.getDataFailure),
								Toast.LENGTH_SHORT).show();
					}
					// The one-second delay keeps the spinner visible before SHOW_DATA_LIST redraws
					// mData and switches to SUCCESS.
					mHandler.sendEmptyMessageDelayed(SHOW_DATA_LIST, 1 * 1000);
				} else {
					Toast.makeText(
							getActivity(),
							getActivity().getString(R.string.getDataFailure),
							Toast.LENGTH_SHORT).show();

					setViewShowStatus(FAILLOUDING);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * AppCatgory 的post参数
	 * 
	 * @return
	 */
	public String getCategorysPostParam(int maxSize, int fromIndex) {
		String jsonStr = null;
		try {
			JSONObject JsonObject = new JSONObject();
			JsonObject.put("fromIndex", fromIndex);
			JsonObject.put("count", maxSize);
			JsonObject.put("PhoneType", "1");
			JsonObject.put("CategoryId", categoryId);

			jsonStr = JsonObject.toString();

		} catch (Exception e) {

		}

		return jsonStr;
	}

	/**
	 * 返回排行榜的的post参数
	 * 
	 * @param maxSize
	 * @param fromIndex
	 * @return
	 */
	public String getRankPostParam(int maxSize, int fromIndex) {
		String jsonStr = null;
		try {
			JSONObject JsonObject = new JSONObject();
			JsonObject.put("fromIndex", fromIndex);
			JsonObject.put("count", maxSize);
			JsonObject.put("phoneType", "1");

			if (postParamsMap != null) {
				Iterator iter = postParamsMap.keySet().iterator();
				while (iter.hasNext()) {
					String key = (String) iter.next();
					String value = (String) postParamsMap.get(key);
					JsonObject.put(key, value);
					break;

				}
			}
			jsonStr = JsonObject.toString();

		} catch (Exception e) {

		}

		return jsonStr;
	}

	/**
	 * 普通获取数据的Post方法
	 * 
	 * @param maxSize
	 * @param fromIndex
	 * @return
	 */
	public String getPostParam(int maxSize, int fromIndex) {
		String jsonStr = null;
		try {
			JSONObject JsonObject = new JSONObject();
			JsonObject.put("fromindex", fromIndex);
			JsonObject.put("count", maxSize);
			JsonObject.put("phoneType", "1");

			if (postParamsMap != null) {
				Iterator iter = postParamsMap.keySet().iterator();
				while (iter.hasNext()) {
					String key = (String) iter.next();
					String value = (String) postParamsMap.get(key);
					JsonObject.put(key, value);
					break;

				}
			}
			jsonStr = JsonObject.toString();

		} catch (Exception e) {

		}

		return jsonStr;
	}

	/**
	 * 获取请求轮转图的post参数
	 * 
	 * @return
	 */
	public String getRoundPostParam() {
		String jsonStr = null;
		try {
			JSONObject JsonObject = new JSONObject();
			JsonObject.put("phoneType", "1");

			jsonStr = JsonObject.toString();

		} catch (Exception e) {

		}

		return jsonStr;

	}

	/**
	 * 获取轮转图
	 * 
	 */
	protected void getRoundImgDataFromNet() {
		String urlLink = roundImgUrl;

		try {

			if (ConnectionUtil.isConnected(getActivity())) {
				HttpUtil.AddJHPostTaskToQueueHead(urlLink,
						getRoundPostParam(), 1, new RoundImgParser(), this);
			} else {
				/** 网络状态不好 */
				ArrayList<RoundImgBean> roundImgBeanList = dbAdapter
						.getInstance(getActivity()).getRoundImginfo();
				headView.setViewVisible(true);
				headView.applyData(roundImgBeanList);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// 解注册监听安装卸载的广播
		InstallReceiver.unregistAppInstallListener(this);
		super.onDestroy();
		Logg.d(TAG, "BestFragment-----onDestroy");
	}

	@Override
	public void onError(Object arg0) {

		// The callback can arrive after the fragment has left its activity. Touching views or
		// toasts then would fail, so it returns early.
		if (getActivity() == null) {
			return;
		}
		Logg.d(TAG, "BestFragment-----onError");
		try {
			final TaskEntity taskEntity = (TaskEntity) arg0;
			if (taskEntity.taskId == 0) {

				// Ends any pull-to-refresh spinner before deciding what to show.
				mPullRefreshListView.onRefreshComplete();
				
				Logg.d(TAG, "BestFragment-----onError  ");
				// With nothing on screen, the failure view is shown first. It is then replaced by
				// SUCCESS if the database still holds a cached copy for this categoryId.
				if (mData == null || mData.size() == 0) {
					setViewShowStatus(FAILLOUDING);
					ArrayList<AppInfoEntity> list = BaseDbAdapter.getInstance(
							AppMarketApplication.getInstance()
									.getApplicationContext())
							.getJinpinAPPinfo(categoryId);
					if (list != null && list.size() > 0) {
						mData.addAll(list);
						mAdapter.setData(mData);
						mAdapter.notifyDataSetChanged();
						setViewShowStatus(SUCCESS);
					} else {

						Toast.makeText(
								getActivity(),
								getActivity()
										.getString(R.string.getDataFailure),
								Toast.LENGTH_SHORT).show();

						setViewShowStatus(FAILLOUDING);
					}
				} else {
					setViewShowStatus(SUCCESS);
				}

				needTips = false;
			} else if (taskEntity.taskId == 1) {

				// A failed header request falls back to the cached round images, and the header
				// stays hidden if there are none.
				ArrayList<RoundImgBean> roundImgBeanList = dbAdapter
						.getInstance(
								AppMarketApplication.getInstance()
										.getApplicationContext())
						.getRoundImginfo();

				if (roundImgBeanList != null && roundImgBeanList.size() > 0) {

					headView.applyData(roundImgBeanList);
					headView.setViewVisible(true);

				}

			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onResult(Object arg0) {

		Logg.d(TAG, "BestFragment-----onResult  ");
		// When the fragment is detached, the result is dropped entirely, and fromIndex does not
		// advance.
		if (getActivity() != null) {
			final TaskEntity taskEntity = (TaskEntity) arg0;
			final BestAppResultBean appResultBean;
			if (taskEntity.taskId == 0) {

				if (taskEntity != null && taskEntity.outObject != null) {

					appResultBean = (BestAppResultBean) taskEntity.outObject;
					// The DataThread captures fromIndex before the next line raises it. So for a
					// first page at 0, the thread still sees 0 and clears the list, while
					// fromIndex becomes 20.
					new DataThread(appResultBean.entityList).start();

					fromIndex = fromIndex + moreSize;
					if (needTips
							&& (appResultBean.entityList == null || appResultBean.entityList
									.size() == 0)) {

						Toast.makeText(
								getActivity(),
								getActivity().getResources().getString(
										R.string.nulldata), Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					// A result without parsed output still posts a message. Message.what stays 0
					// (SHOW_DATA_LIST), so the current list is redrawn and the spinner cleared.
					new DataThread(null).start();
				}
				needTips = false;

			} else if (taskEntity.taskId == 1) {
				ArrayList<RoundImgBean> roundImgBeanList = (ArrayList<RoundImgBean>) taskEntity.outObject;
				if (roundImgBeanList != null && roundImgBeanList.size() > 0) {
					Log.e("System.out", "获取轮转图片");
					for (RoundImgBean roundImgBean : roundImgBeanList) {
						if (roundImgBean.getImgType() == 1) {
							String totalBytes = roundImgBean.getAppInfoEntity()
									.getTotalBytes();
							String name = roundImgBean.getAppInfoEntity()
									.getName();

							Log.e("System.out", "大小：" + totalBytes + ",名称：" + name);
						}

					}
					// Fresh round images are shown and also saved, so onError and the offline path
					// can reuse them later.
					headView.setViewVisible(true);
					headView.applyData(roundImgBeanList);
					/** 保存到数据库中 */
					dbAdapter.getInstance(
							AppMarketApplication.getInstance()
									.getApplicationContext()).saveRoundImgInfo(
							roundImgBeanList);

				}

			}
		}
	}

	/**
	 * Runs the database write and download-status check off the main thread, then hands the list
	 * to mHandler.
	 */
	public class DataThread extends Thread {

		ArrayList<AppInfoEntity> entityList;
		int pageIndex = fromIndex;// the page's fromIndex, taken before onResult advances it

		public DataThread(ArrayList<AppInfoEntity> entiList) {
			entityList = entiList;

		}

		@Override
		public void run() {
			Message msg = Message.obtain();
			if (entityList != null) {

				// Only a page fetched at offset 0 is saved to the cache and replaces mData. This
				// keeps the cache equal to the first page.
				if (pageIndex == 0) {

					/**
					 * 把精品保持在数据库中
					 */
					dbAdapter
							.getInstance(
									AppMarketApplication.getInstance()
											.getApplicationContext())
							.saveJinpinAppInfo(entityList, categoryId);
					msg.what = SHOW_DATA_LIST_CLEAR;

				}
				// 检查是否有软件下载和安装
				ApkManager.getInstance().checkDownloadStatus(entityList);

				/** 发送给Handler，让其显示数据 **/

				if (pageIndex != 0) msg.what = SHOW_DATA_LIST_ALL;
			}
			// With a null list, obj is null and what is still 0, which the SHOW_DATA_LIST branch
			// handles without reading obj.
			msg.obj = entityList;
			mHandler.sendMessage(msg);

			super.run();
		}

	}

	protected void setViewShowStatus(int flag) {

		switch (flag) {
		case LOADING:
			fullscreLoading.setVisibility(View.VISIBLE);
			fullscreenFailLoading.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.GONE);
			break;
		case FAILLOUDING:
			fullscreLoading.setVisibility(View.GONE);
			fullscreenFailLoading.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
			break;
		case SUCCESS:
			// Also ends a pull-to-refresh. The empty view shows only when mData has no entries.
			mPullRefreshListView.onRefreshComplete();

			fullscreLoading.setVisibility(View.GONE);
			fullscreenFailLoading.setVisibility(View.GONE);
			if (mData == null || mData.size() <= 0) {
				mEmptyView.setVisibility(View.VISIBLE);

			} else {
				mEmptyView.setVisibility(View.GONE);

			}
			break;

		default:
			break;
		}

	}

	/**
	 * Created on the main thread, so every case runs there. This lets worker threads hand off list
	 * changes without touching mData themselves.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_DATA_LIST:// 读取缓存中的数据
				mAdapter.setData(mData);
				mAdapter.notifyDataSetChanged();
				setViewShowStatus(SUCCESS);
				break;

			case SHOW_DATA_LIST_CLEAR:// 刷新

				ArrayList<AppInfoEntity> listCache = (ArrayList<AppInfoEntity>) msg.obj;

				// Replaces the whole list with the first page. This runs after the DataThread has
				// saved it to the database.
				mData.clear();
				mData.addAll(listCache);
				mAdapter.setData(mData);
				mAdapter.notifyDataSetChanged();
				setViewShowStatus(SUCCESS);
				break;

			case SHOW_DATA_LIST_ALL:// 加载下一页，以及网络上读取的数据
				ArrayList<AppInfoEntity> listAll = (ArrayList<AppInfoEntity>) msg.obj;

				// Appends a later page. Duplicates from a repeated offset are not filtered.
				mData.addAll(listAll);
				mAdapter.setData(mData);
				mAdapter.notifyDataSetChanged();
				setViewShowStatus(SUCCESS);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 检查下载状态
	 */
	public class CheckDownloadStatusThread extends Thread {
		// copied on the thread that creates this thread (the main thread)
		ArrayList<AppInfoEntity> snapshot = new ArrayList<AppInfoEntity>(mData);

		@Override
		public void run() {
			// An empty list sends no message, so the view state is left unchanged.
			if (snapshot.size() > 0) {
				/** 检查是否有软件下载和安装 **/
				ApkManager.getInstance().checkDownloadStatus(snapshot);
				Message msg = Message.obtain();
				msg.what = SHOW_DATA_LIST;
				mHandler.sendMessage(msg);
			}

			super.run();
		}
	}

	/**
	 * 软件安装卸载的监听
	 * */
	public void onInstallReceive(Intent intent) {
		String action = intent.getAction();
		Uri uri = intent.getData();
		String packageName = null;
		if (uri != null) {
			packageName = uri.getSchemeSpecificPart();
		}
		// The package name comes from the scheme-specific part of the intent's data URI. Only the
		// first entry with that package is updated, and the list is then redrawn through
		// SHOW_DATA_LIST.
		if (action == Intent.ACTION_PACKAGE_ADDED) {
			if (packageName != null && mData != null && mData.size() > 0) {
				for (int i = 0; i < mData.size(); i++) {
					AppInfoEntity entity = mData.get(i);
					if (packageName.equals(entity.getPackageName())) {
						/** 安装成功 **/
						entity.setAppStatus(6);
						Message msg = mHandler.obtainMessage();
						msg.what = SHOW_DATA_LIST;
						mHandler.sendMessage(msg);
						break;
					}
				}
			}

		} else if (action == Intent.ACTION_UNINSTALL_PACKAGE
				|| action == Intent.ACTION_PACKAGE_REMOVED) {
			// On removal, the first matching entry gets status 0 and its download progress reset
			// to 0 before the redraw.
			if (packageName != null && mData != null && mData.size() > 0) {
				for (int i = 0; i < mData.size(); i++) {
					AppInfoEntity entity = mData.get(i);
					if (packageName.equals(entity.getPackageName())) {
						/** 卸载成功 **/
						entity.setAppStatus(0);
						entity.setdownloadProgress((float) 0);
						Message msg = mHandler.obtainMessage();
						msg.what = SHOW_DATA_LIST;
						mHandler.sendMessage(msg);
						break;
					}
				}
			}
		}

	}

}
