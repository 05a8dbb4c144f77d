/*
 * Shows the user-installed apps stored in one place, either phone memory or the SD card, as chosen
 * by the fragment's title argument, and lets the user open each app's system settings page to move
 * it. Each time the fragment resumes, a new background thread scans the installed packages. The
 * result is posted through mHandler to handleMessage on the main thread, which copies it into
 * mInstalledApp and hands it to SoftMoveAdapter. Pull-to-refresh only waits a second and reports
 * that there is no more data. moveTask runs RootUtil.movepkg off the main thread and reports the
 * outcome in a toast.
 */
package com.norradex.appmarket.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinoria.sdk.common.util.Logg;
import com.norradex.appmarket.R;
import com.norradex.appmarket.activity.ApkMgrActivity;
import com.norradex.appmarket.base.BaseFragment;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.utils.RootUtil;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshBase;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class SoftMoveFragment extends BaseFragment implements Handler.Callback {
	private static final String TAG = "AppUpdateFragment";
	/**
	 * Fallback title when no arguments were set. It matches neither tab tag, so the fragment then
	 * behaves as the SD card tab.
	 */
	private String defautlfragmentTag = "default value";
	private Context mContext;
	private PullToRefreshListView mPullRefreshListView;
	private SoftMoveAdapter mAdapter;
	/**
	 * Holds the last non-null scan result as the fragment's own clone. It stays null until the
	 * first scan is delivered, so the list starts empty.
	 */
	private ArrayList<ApkMgrActivity.ApkInfoEntity> mInstalledApp;
	public static final String TITLE = "title";
	private ListView mListView;
	private int maxSize = 20;
	private String fragmentTag;
	public static final String IN_MOBILE_MEMORY = "mobile_memory";
	public static final String IN_SDCARD = "sdcard";
	public static final String NOT_FOUND_PACKAGE = "not_found_package";
	public static final String FRAGMENT_TYPE_MOBILE = "tag_mobile";
	public static final String FRAGMENT_TYPE_SD = "tag_sd";
	/**
	 * Built with this fragment as its callback on the looper of the constructing thread, so scan
	 * results are handled on that thread.
	 */
	Handler mHandler = new Handler(this);

	private View fullscreLoading;
	private View fullscreenFailLoading;
	private static final int LOADING = 0;
	private static final int FAILLOUDING = 1;
	private static final int SUCCESS = 2;

	public SoftMoveFragment() {
	}

	/**
	 * Used by newInstance. When the system rebuilds the fragment through the no-argument
	 * constructor instead, mContext stays null until onCreate fills it.
	 */
	public SoftMoveFragment(Context context) {
		mContext = context;
	}

	@SuppressLint("ValidFragment")
	public static SoftMoveFragment newInstance(String title, Context context) {
		SoftMoveFragment newFragment = new SoftMoveFragment(context);
		Bundle bundle = new Bundle();
		bundle.putString(TITLE, title);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logg.d(TAG, "TestFragment-----onCreate");
		// Covers re-creation through the empty constructor, where no context was passed in.
		if (mContext == null) {
			mContext = getActivity();
		}
		Bundle args = getArguments();
		// The title chooses the tab: only FRAGMENT_TYPE_MOBILE selects phone memory, and any other
		// value, including the fallback, selects the SD card.
		fragmentTag = args != null ? args.getString(TITLE)
				: defautlfragmentTag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logg.d(TAG, "TestFragment-----onCreateView");
		View view = inflater.inflate(R.layout.soft_move_fragment_layout,
				container, false);
		initView(view);
		setListener();
		// The loading overlay stays up until handleMessage receives the first scan result.
		setViewShowStatus(LOADING);
		return view;
	}

	@Override
	public void onResume() {
		// Starts a fresh scan on every resume, so apps moved in the settings screen appear on the
		// right tab when the user comes back.
		initData();
		super.onResume();
	}

	private void initView(View view) {

		fullscreLoading = view.findViewById(R.id.fullscreen_loading);
		fullscreenFailLoading = view.findViewById(R.id.fullscreen_failloading);

		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		mListView = mPullRefreshListView.getRefreshableView();
		mAdapter = new SoftMoveAdapter(mContext);
		// On the first creation the list is still null and getCount returns 0. On a later view
		// re-creation the adapter gets the previous scan at once.
		mAdapter.setData(mInstalledApp);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	private void setListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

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
						String label = DateUtils.formatDateTime(
								mContext, System
										.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// No data is fetched here: the task only delays so the refresh animation
						// shows, then ends the refresh.
						new GetDataTask().execute();
					}

				});
	}

	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {

			}
			// Always returns null, so onPostExecute always shows the "no more data" toast while an
			// activity is attached.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {

			// getActivity() is checked because the fragment may be detached by the time the
			// one-second delay ends.
			if (result == null && getActivity() != null) {
				Toast.makeText(getActivity(), "没有更多数据!", Toast.LENGTH_SHORT)
						.show();
			}
			mAdapter.notifyDataSetChanged();
			// Hides the pull-to-refresh header; without this call it would keep spinning.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logg.d(TAG, "TestFragment-----onDestroy");
	}

	private class SoftMoveAdapter extends BaseAdapter {
		private Context mContext;
		ArrayList<ApkMgrActivity.ApkInfoEntity> mData;

		public SoftMoveAdapter(Context context) {
			this.mContext = context;

		}

		public void setData(ArrayList<ApkMgrActivity.ApkInfoEntity> data) {
			mData = data;

		}

		@Override
		public int getCount() {
			// A null list, before the first scan arrives, counts as empty.
			return mData != null ? mData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mData != null && position < mData.size() ? mData
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Read before the view is bound so both move buttons can be tagged with this row's
			// package name.
			AppInfoEntity appInfo = mData.get(position);
			final Holder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.soft_move_item_view, null);
				viewHolder = new Holder();
				viewHolder.appName = (TextView) convertView
						.findViewById(R.id.appName);
				viewHolder.version = (TextView) convertView
						.findViewById(R.id.viersion);
				viewHolder.appSize = (TextView) convertView
						.findViewById(R.id.size);
				viewHolder.appIcon = (ImageView) convertView
						.findViewById(R.id.imgAppicon);
				viewHolder.bt_moveto_mb = (TextView) convertView
						.findViewById(R.id.bt_moveto_mobile);
				viewHolder.bt_moveto_sd = (TextView) convertView
						.findViewById(R.id.bt_moveto_sd);

				// Button visibility is set only when a row view is inflated. fragmentTag does not
				// change for the life of a fragment, so recycled rows keep the right button.
				if (fragmentTag != null && fragmentTag.equals(FRAGMENT_TYPE_MOBILE)) {
					viewHolder.bt_moveto_mb.setVisibility(View.VISIBLE);
					viewHolder.bt_moveto_sd.setVisibility(View.GONE);
				} else {
					viewHolder.bt_moveto_mb.setVisibility(View.GONE);
					viewHolder.bt_moveto_sd.setVisibility(View.VISIBLE);
				}
				viewHolder.bt_moveto_mb.setOnClickListener(movetoMBListener);
				viewHolder.bt_moveto_sd.setOnClickListener(movetoSDListener);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (Holder) convertView.getTag();
			}
			// Tags are refreshed on every bind because recycled rows still carry the previous
			// row's package name.
			viewHolder.bt_moveto_mb
					.setTag(appInfo.getPackageName());
			viewHolder.bt_moveto_sd
					.setTag(appInfo.getPackageName());

			applyData(mData.get(position), viewHolder);
			return convertView;
		}

		/**
		 * Both listeners read the package name from the clicked button's tag and open the same
		 * settings screen. The actual move is left to the user there.
		 */
		View.OnClickListener movetoMBListener = new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				String packageName = (String) paramView.getTag();
				moveSoftware(packageName);
			}
		};

		View.OnClickListener movetoSDListener = new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {

				String packageName = (String) paramView.getTag();
				moveSoftware(packageName);
			}
		};

		// Opens the system app details screen, where the user can move the app
		private void moveSoftware(String packageName) {
			// Any failure to start the settings activity is only logged, so a tap may do nothing.
			try {
				Intent intent = new Intent(
						Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", packageName, null);
				intent.setData(uri);
				startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		public void applyData(Object itemBean, Holder viewHolder) {
			ApkMgrActivity.ApkInfoEntity appInfoBean = ((ApkMgrActivity.ApkInfoEntity) itemBean);
			if (appInfoBean != null) {
				viewHolder.appName.setText(appInfoBean.getName());
				viewHolder.version.setText(appInfoBean.getVersionName());

				try {
					// totalBytes holds the APK file length as a decimal string, set in
					// scanInstalledApp. For example, "5242880" / 1024 / 1024 = 5.0, shown as
					// "5.00M".
					int size = Integer.parseInt(appInfoBean.getTotalBytes());
					String strSize = String.format("%.2f",
							(double) size * (1.0) / 1024.0 / 1024.0)
							+ "M";
					viewHolder.appSize.setText(strSize);
				} catch (Exception e) {

				}
				// A null icon leaves whatever image the row view already shows.
				if (appInfoBean.getLocalIcon() != null) {
					viewHolder.appIcon.setImageDrawable(appInfoBean
							.getLocalIcon());
				}

			}
		}

		private class Holder {
			ImageView appIcon;
			TextView appName;
			TextView version;
			TextView appSize;
			TextView bt_moveto_mb;
			TextView bt_moveto_sd;
		}
	}

	class moveTask extends AsyncTask<String, Object, Integer> {
		private String pkgName = "";
		@Override
		public Integer doInBackground(String... params) {
			// The package name must be the first parameter. It is kept in a field so onPostExecute
			// can look the package up again.
			pkgName = params[0];
			return RootUtil.movepkg(mContext, pkgName);
		}

		@Override
		public void onPostExecute(Integer result) {
			// The location is read after the move, so on success it is the destination and on
			// failure it is where the app still is.
			String installLocation = appInstalledLocation(pkgName);
			try {
				PackageInfo info = mContext.getPackageManager()
						.getPackageInfo(pkgName, 0);
				String appName = (String) mContext.getPackageManager()
						.getApplicationLabel(info.applicationInfo);
				// A result of 1 counts as success. For example, an app now reported IN_SDCARD
				// gives "move X from mobile_memory to sdcard sucessed".
				if(result == 1){
					String otherLocation = installLocation
							.equals(IN_SDCARD) ? IN_MOBILE_MEMORY : IN_SDCARD;
					Toast.makeText(
							mContext,
							"move "+appName + " from " + otherLocation + " to " + installLocation
									+ " sucessed", Toast.LENGTH_LONG).show();
				}else{
					String otherLocation = installLocation
							.equals(IN_SDCARD) ? IN_MOBILE_MEMORY : IN_SDCARD;
					Toast.makeText(
							mContext,
							"move "+appName +" from "+ installLocation + " to " + otherLocation
									+ " failed", Toast.LENGTH_LONG).show();
				}

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

	}

	private void initData() {
		scanInstalledAppThread();

	}

	private void scanInstalledAppThread() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The local list shadows the field. The field is only written later on the main
				// thread, in handleMessage.
				ArrayList<ApkMgrActivity.ApkInfoEntity> mInstalledApp = scanInstalledApp(mContext);
				Message msg = mHandler.obtainMessage();
				msg.obj = mInstalledApp;
				// LOADING doubles as the message code for "scan finished", which handleMessage
				// matches.
				msg.what = LOADING;
				mHandler.sendMessageDelayed(msg, 100L);
			}
		}).start();
	}

	private ArrayList<ApkMgrActivity.ApkInfoEntity> scanInstalledApp(Context context) {
		// A null context yields null, which handleMessage treats as "keep the previous list".
		if (context == null) {
			return null;
		}
		String appVer = "";
		String appPkg = "";
		int appVerCode = 0;
		String appName = "";
		Drawable appIcon = null;
		String dir = "";

		ArrayList<ApkMgrActivity.ApkInfoEntity> list = new ArrayList<ApkMgrActivity.ApkInfoEntity>();
		try {
			List<PackageInfo> installPkgInfoList = context.getPackageManager()
					.getInstalledPackages(0);
			for (PackageInfo info : installPkgInfoList) {

				if (info == null) {
					continue;
				}
				ApkMgrActivity.ApkInfoEntity entity = new ApkMgrActivity.ApkInfoEntity();
				ApplicationInfo appInfo = info.applicationInfo;
				if (appInfo == null) {
					continue;
				}
				// FLAG_SYSTEM is bit value 1, so this skips any package with the system flag set.
				if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
					continue;
				}
				// Keep only apps stored where this tab expects them (phone or SD card)
				int flag = ApplicationInfo.FLAG_EXTERNAL_STORAGE;
				if (fragmentTag != null && fragmentTag.equals(FRAGMENT_TYPE_MOBILE)) {
					flag = 0;
				}

				// For example, on the phone tab flag is 0, so an app whose external-storage bit is
				// set gives a non-zero result and is skipped. On the SD card tab only apps with
				// that bit set pass.
				if ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == flag) {
					appVer = info.versionName;
					appPkg = info.packageName;
					appVerCode = info.versionCode;
					appName = appInfo.loadLabel(context.getPackageManager())
							.toString();
					appIcon = appInfo.loadIcon(context.getPackageManager());
					dir = appInfo.publicSourceDir;
					// The size is the length of the APK at publicSourceDir, narrowed to int and
					// stored as a string.
					entity.setTotalBytes(String.valueOf(Integer
							.valueOf((int) new File(dir).length())));
					entity.setName(appName);
					entity.setPackageName(appPkg);
					entity.setVersionCode(appVerCode);
					entity.setVersionName(appVer);
					entity.setLocalIcon(appIcon);
					list.add(entity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * LOADING shows the spinner, FAILLOUDING shows the failure view, and SUCCESS hides both so the
	 * list is visible. Any other value changes nothing.
	 */
	private void setViewShowStatus(int status) {
		switch (status) {
		case LOADING:
			fullscreLoading.setVisibility(View.VISIBLE);
			fullscreenFailLoading.setVisibility(View.GONE);
			break;

		case FAILLOUDING:
			fullscreLoading.setVisibility(View.GONE);
			fullscreenFailLoading.setVisibility(View.VISIBLE);
			break;

		case SUCCESS:
			fullscreLoading.setVisibility(View.GONE);
			fullscreenFailLoading.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {

		case LOADING:
			// Casting the message object is unchecked; scanInstalledAppThread is the only sender
			// shown, and it posts an ApkInfoEntity list or null.
			ArrayList<ApkMgrActivity.ApkInfoEntity> list = (ArrayList<ApkMgrActivity.ApkInfoEntity>) msg.obj;
			setViewShowStatus(SUCCESS);
			if (list != null) {
				// A shallow clone, so the adapter reads a list owned by this fragment rather than
				// the scanning thread's list.
				mInstalledApp = (ArrayList<ApkMgrActivity.ApkInfoEntity>) list.clone();
			}

			setViewShowStatus(SUCCESS);
			mAdapter.setData(mInstalledApp);
			mAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}

		// Returning false lets the Handler also run its own handleMessage after this callback.
		return false;
	}
	
	/*
	 * check the application location , return the location which is on mobile or sd card
	 */
	private String appInstalledLocation(String pkgName) {
		// Stays NOT_FOUND_PACKAGE when the package manager does not know the name.
		String moveFlag = NOT_FOUND_PACKAGE;
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(
					pkgName, 0);
			// A cleared external-storage bit means phone memory, and a set bit means the SD card.
			if ((info.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0) {
				moveFlag = IN_MOBILE_MEMORY;
			} else {
				moveFlag = IN_SDCARD;
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return moveFlag;
	}
}
