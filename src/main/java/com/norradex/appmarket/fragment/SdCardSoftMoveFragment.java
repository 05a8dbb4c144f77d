/*
 * Lists installed apps whose ApplicationInfo carries FLAG_EXTERNAL_STORAGE in a pull-to-refresh
 * list showing name, version, size and icon, and lets each row open the system app-details screen
 * for its package. onCreateView shows the loading view, and every onResume starts a thread that
 * scans the PackageManager and posts the list to mHandler. handleMessage then runs on the
 * handler's thread, hides the loading view, keeps a copy of the list and hands it to the adapter.
 * The TITLE argument, read in onCreate, decides which move button each row shows. moveTask runs a
 * package move through RootUtil and reports the before and after locations in a toast.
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
import android.text.format.DateUtils;
import android.util.Log;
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
import com.norradex.appmarket.activity.ApkMgrActivity.ApkInfoEntity;
import com.norradex.appmarket.base.BaseFragment;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.utils.RootUtil;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshBase;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the Handler.Callback for its own mHandler, so scan results reach handleMessage on the
 * looper of the thread that constructed the fragment.
 */
@SuppressLint("ValidFragment")
public class SdCardSoftMoveFragment extends BaseFragment implements Handler.Callback{
	
	private static final String TAG = "AppUpdateFragment";
	/**
	 * Compared with fragmentTag in getView: when fragmentTag is FRAGMENT_TYPE_MOBILE, rows show
	 * the move-to-mobile button, and any other value shows the move-to-SD button.
	 */
	public static final String FRAGMENT_TYPE_MOBILE = "tag_mobile";
	public static final String FRAGMENT_TYPE_SD = "tag_sd";
	/**
	 * Used as fragmentTag when the fragment has no arguments bundle, which leads to the move-to-SD
	 * button.
	 */
	private String defautlfragmentTag = "default value";
	private String fragmentTag;
	/**
	 * View states for setViewShowStatus; the scan thread also sends its result with what 0, which
	 * handleMessage matches as LOADING.
	 */
	private static final int LOADING = 0;
	private static final int FAILLOUDING = 1;
	private static final int SUCCESS = 2;
	private ListView mListView;
	private PullToRefreshListView mPullRefreshListView;
	private Context mContext;
	private SoftMoveAdapter mAdapter;
	private int maxSize =20;
	/**
	 * A copy of the last scan result; it stays null until the first message arrives, and the
	 * adapter then reports zero rows.
	 */
	private ArrayList<ApkInfoEntity> mInstalledApp;
	Handler mHandler = new Handler(this);
	
	private View fullscreLoading;
	private View fullscreenFailLoading;
	 
	
	public SdCardSoftMoveFragment (){
	}
	
	/**
	 * The context passed here is kept; if it is null, onCreate falls back to the hosting activity.
	 */
	public SdCardSoftMoveFragment (Context mContext){
		this.mContext = mContext;
	}
	
	
	public static final String  TITLE = "title";
	public static final String IN_SDCARD = "sdcard";
	public static final String IN_MOBILE_MEMORY = "mobile_memory" ;
	public static final String NOT_FOUND_PACKAGE = "not_found_package" ;
	
	@SuppressLint("ValidFragment")
	public static SdCardSoftMoveFragment newInstance(String strArg,Context context) {
		SdCardSoftMoveFragment fragment = new SdCardSoftMoveFragment(context);
		Bundle args = new Bundle();
		args.putString(TITLE, strArg);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logg.d(TAG, "TestFragment-----onCreate");
		// mContext is null when the no-argument constructor was used, so the activity is taken
		// instead.
		if (mContext == null) {
			mContext = getActivity();
		}
		Bundle bl = getArguments();
		// For example, newInstance("tag_mobile", ctx) gives fragmentTag "tag_mobile", while a
		// fragment with no bundle gets "default value".
		fragmentTag = (bl != null) ? bl.getString(TITLE) : defautlfragmentTag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logg.d(TAG, "TestFragment-----onCreateView");
		View view = inflater.inflate(R.layout.soft_move_fragment_layout, container, false);
		this.initView(view);
		this.setListener();
		// The loading view stays visible until handleMessage switches to SUCCESS.
		setViewShowStatus(LOADING);
		return view;
	}
	
	@Override
	public void onResume() {
		// A new scan starts on every resume, so coming back from the settings screen shows each
		// app's current location.
		initData();
		super.onResume();
	}
	
	
	private void initView(View view){
		fullscreLoading = view.findViewById(R.id.fullscreen_loading);
		fullscreenFailLoading = view.findViewById(R.id.fullscreen_failloading);
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		mListView = mPullRefreshListView.getRefreshableView();
		mAdapter = new SoftMoveAdapter(mContext);
		// mInstalledApp is still null on the first view creation, but if the view is recreated
		// after a scan, the earlier list is shown at once.
		mAdapter.setData(mInstalledApp);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}
	
	private void setListener(){
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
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
				String label = DateUtils.formatDateTime(mContext,  
                        System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);  
  
                // Update the LastUpdatedLabel  
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);  
  
                // The pull-to-refresh path does not rescan; GetDataTask only waits and then ends
                // the refresh.
                new GetDataTask().execute();
				
			}
		});
	}

	
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logg.d(TAG, "TestFragment-----onDestroy");
	}
	

	private void initData(){
		scanInstalledAppThread();
	}
	
	/**
	 * 开启扫描线程
	 */
	private void scanInstalledAppThread(){
		new Thread(new Runnable() {
			public void run() {
				ArrayList<ApkInfoEntity> mInstalledApp = scanInstalledApp(mContext);
				Message msg = mHandler.obtainMessage();
				msg.obj = mInstalledApp;
				msg.what = 0;
				mHandler.sendMessageDelayed(msg, 100);
			}
		}).start();
	}
	
	/**
	 * Returns null when context is null; otherwise it returns a list, possibly empty. If any
	 * exception occurs during the loop, it is caught and the entries collected so far are
	 * returned.
	 */
	private ArrayList<ApkInfoEntity> scanInstalledApp(Context context){ 
		ArrayList<ApkInfoEntity> list = null;
		if (context == null) {
			return list;
		}
		
		list = new ArrayList<ApkMgrActivity.ApkInfoEntity>();
	
		//1、获取到所有已安装的包信息PackageInfo
		
		try {
			 List<PackageInfo> installPkgInfoList = context.getPackageManager().getInstalledPackages(0); 
			 for (PackageInfo pkgInfo : installPkgInfoList) {
				if(pkgInfo == null){
					continue;
				}
				ApkInfoEntity  apkInfo = new ApkMgrActivity.ApkInfoEntity();
				
				ApplicationInfo appInfo = pkgInfo.applicationInfo;
				if(appInfo == null){
					continue;
				}
				Log.i("xxxxxx","flag"+(appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE));
				// Only packages with FLAG_EXTERNAL_STORAGE set are kept, so every listed app is
				// one installed on external storage.
				if((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0){
					continue;
				}
				if(this.fragmentTag!=null && this.fragmentTag == FRAGMENT_TYPE_MOBILE){
					
				}
				
				String  versionName = pkgInfo.versionName;
				String packageName = pkgInfo.packageName;
				int versionCode = pkgInfo.versionCode;
				String name = appInfo.loadLabel(context.getPackageManager()).toString();
				Drawable icon = appInfo.loadIcon(context.getPackageManager());

				// The size is the length of the file at publicSourceDir, narrowed to int and
				// stored as a decimal string that applyData parses back; 5,242,880 bytes becomes
				// "5242880".
				String dir = appInfo.publicSourceDir;
				java.io.File f = new java.io.File(dir);
				int resVaule = Integer.valueOf((int) f.length());
				apkInfo.setTotalBytes(resVaule+"");
				apkInfo.setName(name);
		    	apkInfo.setPackageName(packageName);
		    	apkInfo.setVersionCode(versionCode);
		    	apkInfo.setVersionName(versionName);
		    	apkInfo.setLocalIcon(icon);
				list.add(apkInfo);
	    	}
		}catch(Exception e){
			e.printStackTrace();
		}
		 
		return  list;
	}
	

	/**
	 * A type outside the three constants leaves both views as they are.
	 */
	private void setViewShowStatus(int type){
		switch (type) {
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

	/**
	 * Binds ApkInfoEntity rows to soft_move_item_view and opens the system details screen when
	 * either move button is pressed.
	 */
	private class SoftMoveAdapter extends BaseAdapter {
		
		
		private Context mContext;
		ArrayList<ApkMgrActivity.ApkInfoEntity> mData;
		
		/**
		 * Both listeners read the package name that getView stored as the button's tag and hand it
		 * to moveSoftware.
		 */
		View.OnClickListener movetoSDListener = new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				String s = (String) paramView.getTag();
				moveSoftware(s);
			}
		};
		
		View.OnClickListener movetoMBListener = new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				String s = (String) paramView.getTag();
				moveSoftware(s);
			}
		};
		
		
		public SoftMoveAdapter(Context context) {
			mContext = context;
		}
		
		public void setData(ArrayList<ApkMgrActivity.ApkInfoEntity> data){
			mData = data;
		}
		
		@Override
		public int getCount() {
			// A null list yields zero rows, so getView is never called on null data.
			return  mData!=null ? mData.size() :0;
		}

		@Override
		public Object getItem(int position) {
			return  (mData!=null && position<mData.size())? mData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder viewHolder;
			AppInfoEntity  appInfo = mData.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.soft_move_item_view, null);
				viewHolder = new Holder();
				
				viewHolder.appName = (TextView) convertView.findViewById(R.id.appName);
				viewHolder.version = (TextView) convertView.findViewById(R.id.viersion);
				viewHolder.appSize = (TextView) convertView.findViewById(R.id.size);
				viewHolder.appIcon = (ImageView) convertView.findViewById(R.id.imgAppicon);
				viewHolder.bt_moveto_mb = (TextView) convertView.findViewById(R.id.bt_moveto_mobile);
				viewHolder.bt_moveto_sd = (TextView) convertView.findViewById(R.id.bt_moveto_sd);
				
				// Button visibility is set only when a row view is first inflated; recycled rows
				// keep it, since fragmentTag does not change for a fragment.
				if(fragmentTag!=null && fragmentTag == FRAGMENT_TYPE_MOBILE){
					viewHolder.bt_moveto_mb.setVisibility(View.VISIBLE);
					viewHolder.bt_moveto_sd.setVisibility(View.GONE);
				}else{
					viewHolder.bt_moveto_mb.setVisibility(View.GONE);
					viewHolder.bt_moveto_sd.setVisibility(View.VISIBLE);
				}
				viewHolder.bt_moveto_mb.setOnClickListener(movetoSDListener);
				viewHolder.bt_moveto_sd.setOnClickListener(movetoMBListener);
				
				convertView.setTag(viewHolder);
				
			} else {
				viewHolder = (Holder) convertView.getTag();
			}
			// The tags are rewritten on every bind because a recycled row can now stand for a
			// different package.
			viewHolder.bt_moveto_mb.setTag(appInfo.getPackageName());
			viewHolder.bt_moveto_sd.setTag(appInfo.getPackageName());
			applyData(mData.get(position), viewHolder);
			
			return convertView;
		}
		
		
		/**
		 * Opens the platform application-details screen through a "package:" URI, where the user
		 * carries out the move; exceptions such as no matching activity are caught and printed.
		 */
		private void moveSoftware(String pName) {
			try {
				Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
				String packageName = pName;
				Uri uri = Uri.fromParts("package", packageName, null);
				localIntent.setData(uri);
				startActivity(localIntent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		public void applyData(Object itemBean, Holder viewHolder) {
			ApkInfoEntity appInfoBean = (ApkInfoEntity) itemBean;

			if (appInfoBean != null) {
				viewHolder.appName.setText(appInfoBean.getName());
				viewHolder.version.setText(appInfoBean.getVersionName());
				try{
					// 5242880 bytes gives 5242880 / 1024 / 1024 = 5.00, shown as "5.00M"; if
					// parsing fails, the size text is left unchanged.
					int size = Integer.parseInt(appInfoBean.getTotalBytes());
					String strSize = String.format("%.2f", size * 1.0 / 1024.0 / 1024.0);
					strSize+="M";
					viewHolder.appSize.setText(strSize);
				} catch (Exception e) {
				}
				
			    // A null icon leaves whatever drawable the view already held.
			    if(appInfoBean.getLocalIcon() != null){
			    	viewHolder.appIcon.setImageDrawable(appInfoBean.getLocalIcon());
			    }
			}
		}

		private class Holder {
			ImageView appIcon; //icon
			TextView appName; //应用名称
			TextView version; //版本号
			TextView appSize; //大小
			TextView bt_moveto_mb; //移动到手机内存
			TextView bt_moveto_sd; //移动到sd卡
			
		}
	}
	
	/**
	 * Returns IN_MOBILE_MEMORY or IN_SDCARD according to FLAG_EXTERNAL_STORAGE, or
	 * NOT_FOUND_PACKAGE when the package is not installed.
	 */
	private String  appInstalledLocation(String pkgName){
		String moveFlag = NOT_FOUND_PACKAGE;
		PackageInfo localPackageInfo;
		try {
			localPackageInfo = mContext.getPackageManager().getPackageInfo(pkgName, 0);
			if((localPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0){
				moveFlag = IN_MOBILE_MEMORY;
			}else{
				moveFlag = IN_SDCARD;
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return moveFlag;
	}
	
	/**
	 * Moves the package given as the first parameter through RootUtil.movepkg in the background;
	 * onPostExecute treats a result of 1 as success.
	 */
	class moveTask extends AsyncTask<String, Object, Integer>{
		private String pkgName= "";
		@Override
		public Integer doInBackground(String... params) {
			pkgName = params[0];
			return RootUtil.movepkg(mContext, pkgName);
		}
		
		 @Override
		 public void onPostExecute(Integer result) {
			 
			 // The location is read after the move, and the location before it is taken to be the
			 // opposite one.
			 String moveFlag = appInstalledLocation(pkgName);
			 PackageInfo localPackageInfo;
			try {
				localPackageInfo = mContext.getPackageManager().getPackageInfo(pkgName, 0);
				String appName = (String) mContext.getPackageManager().getApplicationLabel(localPackageInfo.applicationInfo);
				// On success with the app now IN_SDCARD, the toast reads "move <name> from
				// mobile_memory to sdcard sucessed"; on failure, the current location is named as
				// the source. An unknown package throws NameNotFoundException, so no toast
				// appears.
				if(result==1){
					String beforMoving = "";
					beforMoving = (moveFlag.equals(IN_SDCARD))?IN_MOBILE_MEMORY : IN_SDCARD;
					Toast.makeText(mContext, "move" + " "+appName +" "+"from "+beforMoving+" to "+moveFlag+" "+"sucessed", Toast.LENGTH_LONG).show();
				}else{
					String beforMoving = "";
					beforMoving = (moveFlag.equals(IN_SDCARD))?IN_MOBILE_MEMORY : IN_SDCARD;
					Toast.makeText(mContext, "move" + " "+appName +" "+"from "+moveFlag+" to "+beforMoving + " "+"failed", Toast.LENGTH_LONG).show();
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
	     }
	}

	/**
	 * Returning false lets the Handler's own handleMessage run after this callback.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case LOADING:
			ArrayList<ApkInfoEntity> mInstalledApps = (ArrayList<ApkInfoEntity>) msg.obj;
			setViewShowStatus(SUCCESS);
			// A null scan result keeps the previous list; otherwise a shallow ArrayList clone is
			// kept, so the adapter does not share the list built on the scan thread.
			if(mInstalledApps!=null){
				mInstalledApp = (ArrayList<ApkInfoEntity>) mInstalledApps.clone();
			}
			
			mAdapter.setData(mInstalledApp);
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		return false;
	}
	
	
	/**
	 * Stands in for a data fetch: it waits one second and returns null, then finishes the
	 * pull-to-refresh on the main thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {  
		  
        @Override  
        protected String[] doInBackground(Void... params) {  
            // Simulates a background job.  
            try {  
                Thread.sleep(1000);  
            } catch (InterruptedException e) {  
            }  
            return null;  
        }  
  
        @Override  
        protected void onPostExecute(String[] result) {  
        	// doInBackground always returns null, so the toast appears whenever the fragment is
        	// still attached to an activity.
        	if(result==null && getActivity()!=null){
    			Toast.makeText(getActivity(), "没有更多数据!", Toast.LENGTH_SHORT).show();
    		}
            mAdapter.notifyDataSetChanged();  
            // Call onRefreshComplete when the list has been refreshed.  
            mPullRefreshListView.onRefreshComplete();  
  
            super.onPostExecute(result);  
        }  
    }
	
}
