/*
 * Shows one category list, for games or for software, chosen by the categoryType argument.
 * getDataFromNet queues a POST through HttpUtil with this fragment as the callback. onResult
 * regroups the returned CategorysEntity list into SortAdapterEntity rows with dataTypeConversion
 * and saves the raw list on a background thread. It then posts to handler, which binds the rows to
 * the ListView. onError keeps a list already held, or else falls back to getDataFromDb. Every path
 * ends in setViewShowStatus, which switches between the loading, failure and empty views.
 */
package com.norradex.appmarket.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.prinoria.sdk.common.http.HttpUtil;
import com.prinoria.sdk.common.http.TaskEntity;
import com.prinoria.sdk.common.util.ConnectionUtil;
import com.prinoria.sdk.common.util.Logg;
import com.jh.util.LogUtil;
import com.norradex.appmarket.R;
import com.norradex.appmarket.adpter.CategorysAdapter;
import com.norradex.appmarket.broadcast.InstallReceiver;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.entity.CategorysEntity;
import com.norradex.appmarket.entity.SortAdapterEntity;
import com.norradex.appmarket.manager.DownLoadManager;
import com.norradex.appmarket.parser.CategorysParsers;
import com.norradex.appmarket.utils.JHLogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class CategoryFragment extends BestFragment {
	private String requestUrl;
	private String categoryId;
	private ListView allSortList;
	private CategorysAdapter categoryAdapter;
	private View fullscreLoading;
	private ArrayList<SortAdapterEntity> data = new ArrayList<SortAdapterEntity>();
	private ArrayList<CategorysEntity> categorysList;
	private ArrayList<CategorysEntity> gameList,softList;
	private String categoryType;
	private int fromIndex;

	/**
	 * These codes are passed to HttpUtil as task ids, and onResult compares taskId against their
	 * values 0 and 1.
	 */
	protected static final int SHOW_GAME_DATA = 0;
	protected static final int SHOW_SOFT_DATA = 1;

	/**
	 * A no-argument Handler uses the looper of the thread that builds the fragment. Posting here
	 * therefore performs the list binding on that thread, not on the thread that sent the message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_SOFT_DATA:
			case SHOW_GAME_DATA:
				// Both codes run the same binding, because data has already been replaced by the
				// caller before it sends the message.
				categoryAdapter.setData(data);
				Log.e("TAG",data.size()+"");
				allSortList.setAdapter(categoryAdapter);
				categoryAdapter.notifyDataSetChanged();
				// Called again after binding so that the empty view reflects the size of the newly
				// bound data.
				setViewShowStatus(SUCCESS);
				break;
			}
		};
	};

	/**
	 * onCreate reads these three keys from getArguments() without a null check, so the fragment
	 * has to be built through this method.
	 */
	public static CategoryFragment newInstance(String requestUrl,
			String categoryId, String categoryType) {
		CategoryFragment categoryFragment = new CategoryFragment();
		Bundle bundle = new Bundle();
		bundle.putString("requestUrl", requestUrl);
		bundle.putString("categoryId", categoryId);
		bundle.putString("categoryType", categoryType);
		categoryFragment.setArguments(bundle);
		return categoryFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		requestUrl = bundle.getString("requestUrl");
		categoryId = bundle.getString("categoryId");
		categoryType = bundle.getString("categoryType");
		// Paired with the unregister call in onDestroy, so the listener does not outlive the
		// fragment.
		InstallReceiver.registAppInstallListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sortfragment_layout, container,
				false);
		allSortList = (ListView) view.findViewById(R.id.allsort_list);
		mEmptyView = view.findViewById(R.id.id_view_empty);
		fullscreLoading = view.findViewById(R.id.fullscreen_loading);
		fullscreenFailLoading = view
				.findViewById(R.id.fullscreen_failloading);
		categoryAdapter = new CategorysAdapter(getActivity());
		// The loading view shows until onResult, onError or the no-connection branch switches it.
		setViewShowStatus(LOADING);
		// On a tap, the failure view retries the whole request.
		fullscreenFailLoading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setViewShowStatus(LOADING);
				getDataFromNet();
			}
		});
		getDataFromNet();
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// Rebinds whatever rows data holds now, which may be empty before the first result
		// arrives.
		categoryAdapter.setData(data);
		allSortList.setAdapter(categoryAdapter);
		categoryAdapter.notifyDataSetChanged();
		super.onResume();
	}

	private void getDataFromNet() {
		try {
			setViewShowStatus(LOADING);
			// With no connection, the failure view is shown at once and the database is not read;
			// that fallback happens only in onError.
			if (ConnectionUtil.isConnected(getActivity())) {
				// Only the exact strings "gameType" and "softType" queue a request. For any other
				// value or null, nothing is queued and the loading view stays.
				if (categoryType != null
						&& (categoryType.equals("gameType"))) {
					JHLogUtil.e("TAG", "gameCategory request");
					// Asks for 100 categories. The result or the error comes back to onResult or
					// onError carrying taskId SHOW_GAME_DATA.
					HttpUtil.AddJHPostTaskToQueueHead(
							requestUrl,
							getPostParam(100, fromIndex),
							SHOW_GAME_DATA, new CategorysParsers(), this);
				} else if (categoryType != null
						&& (categoryType.equals("softType"))) {
					JHLogUtil.e("TAG", "softCategory request");
					HttpUtil.AddJHPostTaskToQueueHead(
							requestUrl,
							getPostParam(100, fromIndex),
							SHOW_SOFT_DATA, new CategorysParsers(), this);
				}

			} else {
				setViewShowStatus(FAILLOUDING);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getPostParam(int maxSize, int fromIndex) {
		String jsonStr = null;
		try {
			JSONObject JsonObject = new JSONObject();
			JsonObject.put("count", maxSize);
			jsonStr = JsonObject.toString();
		} catch (Exception e) {
		}
		return jsonStr;
	}
	/**
	 * 从数据库取游戏或者软件数据
	 */
	private void getDataFromDb() {
		
		if (categoryType != null
				&& (categoryType.equals("gameType"))) {
			// Assigns gameList only; a softList left over from an earlier load keeps its value.
			gameList = BaseDbAdapter.getInstance(getActivity()).getGameAPPinfo();
			JHLogUtil.e("TAG", "gameListSize:" + gameList.size());
		} else if (categoryType != null
				&& (categoryType.equals("softType"))) {
			softList = BaseDbAdapter.getInstance(getActivity()).getSoftAPPinfo();
			JHLogUtil.e("TAG", "softListSize:" + softList.size());
		}
		// gameList is tested before softList, so if both hold items the game rows are shown,
		// whatever categoryType is.
		if (gameList != null && gameList.size() > 0) {
			data = dataTypeConversion(gameList);
			setViewShowStatus(SUCCESS);
			handler.sendEmptyMessage(SHOW_GAME_DATA);
		}else if (softList != null && softList.size() > 0) {
			data = dataTypeConversion(softList);
			setViewShowStatus(SUCCESS);
			handler.sendEmptyMessage(SHOW_SOFT_DATA);
		}else {
			// Both lists are null or empty, so neither the network nor the database produced rows.
			Toast.makeText(
					getActivity(),
					getActivity().getResources().getString(
							R.string.getDataFailure), Toast.LENGTH_SHORT).show();
			setViewShowStatus(FAILLOUDING);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResult(Object obj) {
		TaskEntity taskEntity = (TaskEntity) obj;

		// 0 is SHOW_GAME_DATA. The two branches are identical except for the list field, the save
		// method and the message code.
		if (taskEntity.taskId == 0) {
			if (taskEntity != null && taskEntity.outObject != null) {
				gameList = (ArrayList<CategorysEntity>) taskEntity.outObject;
				data = dataTypeConversion(gameList);
				setViewShowStatus(SUCCESS);
				JHLogUtil.e("TAG", "gameCategory savetoDB");
				// The database write runs off the calling thread. The UI update does not wait for
				// it, because the rows are already in data.
				new Thread(new Runnable() {

					@Override
					public void run() {
						// The thread reads the gameList field when it runs, not a copy taken when
						// it was started.
						BaseDbAdapter.getInstance(getActivity())
								.saveGameAppInfo(gameList);
					}
				}).start();
				handler.sendEmptyMessage(SHOW_GAME_DATA);
			} else {
				setViewShowStatus(FAILLOUDING);
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(
								R.string.getDataFailure), Toast.LENGTH_SHORT)
						.show();

			}

		} else if (taskEntity.taskId == 1) {
			if (taskEntity != null && taskEntity.outObject != null) {
				softList = (ArrayList<CategorysEntity>) taskEntity.outObject;
				data = dataTypeConversion(softList);
				setViewShowStatus(SUCCESS);
				JHLogUtil.e("TAG", "softCategory savetoDB");
				new Thread(new Runnable() {

					@Override
					public void run() {
						BaseDbAdapter.getInstance(getActivity())
								.saveSoftAppInfo(softList);
					}
				}).start();
				handler.sendEmptyMessage(SHOW_SOFT_DATA);
			} else {
				setViewShowStatus(FAILLOUDING);
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(
								R.string.getDataFailure), Toast.LENGTH_SHORT)
						.show();
			}

		}

	}
	/*
	 * 网络错误:列表已有数据时直接显示,否则从数据库中取数据
	 */
	@Override
	public void onError(Object obj) {
		TaskEntity taskEntity = (TaskEntity) obj;
		// The lists are kept on screen when softList or gameList holds items. Every other case
		// reads the database instead.
		if (taskEntity.taskId == 0 || taskEntity.taskId == 1) {
			LogUtil.println("CategroyFragment-----onError");
			if ((softList != null && softList.size() != 0)
					|| (gameList != null && gameList.size() != 0)) {
				setViewShowStatus(SUCCESS);
			}else {
				getDataFromDb();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Listeners are detached before the fragment is torn down. DownLoadManager listeners are
		// cleared afterwards, so no download callback reaches this fragment after destruction.
		InstallReceiver.unregistAppInstallListener(this);
		super.onDestroy();
		Logg.d("TAG", "CategoryFragment-----onDestroy");
		DownLoadManager.getInstance().cleanListener();
	}

	/**
	 * 分类一级结构转化为两级
	 * 
	 * @param mData
	 */
	private ArrayList<SortAdapterEntity> dataTypeConversion(
			ArrayList<CategorysEntity> mData) {
			
		// mData must not be null, because size() is called on it here.
		JHLogUtil.e("TAG", "result data size:" + mData.size());
		ArrayList<SortAdapterEntity> list = new ArrayList<SortAdapterEntity>();

		// Rows are built in one pass. An entity that has children always gets a row of its own. A
		// childless entity is added to the last row only when that row holds exactly one child and
		// getLayoutType() returns 0; otherwise it opens a new row.
		for (CategorysEntity entity : mData) {
			// 有二级分类的实体
			if (entity.getchildList() != null
					&& entity.getchildList().size() > 0) {
				SortAdapterEntity sortAdapterEntity = new SortAdapterEntity();
				sortAdapterEntity.setchildList(entity);
				list.add(sortAdapterEntity);
			} else {
				// The first childless entity has no previous row to join.
				if (list.size() == 0) {
					SortAdapterEntity sortAdapterEntity = new SortAdapterEntity();
					sortAdapterEntity.setchildList(entity);
					list.add(sortAdapterEntity);
				} else {
					SortAdapterEntity tempSortAdapterEntity = list
							.get(list.size() - 1);
					if (tempSortAdapterEntity.getchildList().size() == 1
							&& tempSortAdapterEntity.getLayoutType() == 0) {
						tempSortAdapterEntity.setchildList(entity);
					} else {
						SortAdapterEntity sortAdapterEntity = new SortAdapterEntity();
						sortAdapterEntity.setchildList(entity);
						list.add(sortAdapterEntity);
					}
				}

			}
		}
		return list;

	}

	@Override
	public void setViewShowStatus(int showStatus) {

		// A value other than LOADING, FAILLOUDING or SUCCESS leaves every view as it was.
		switch (showStatus) {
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
			fullscreLoading.setVisibility(View.GONE);
			fullscreenFailLoading.setVisibility(View.GONE);
			// On success, the empty view shows only when data is null or has no rows. The LOADING
			// and FAILLOUDING cases always hide it.
			if (data != null && data.size() > 0) {
				mEmptyView.setVisibility(View.GONE);
			} else {
				mEmptyView.setVisibility(View.VISIBLE);
			}

			break;
		}
	}

}
