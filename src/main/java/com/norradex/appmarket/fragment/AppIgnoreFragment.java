/*
 * Lists apps whose updates were ignored and lets the user toggle that state. loadData reads
 * upgrade records from the local database on a worker thread and keeps only those that match an
 * installed package and pass the version comparison. It then posts the result to a handler, which
 * copies it into mData and refreshes the adapter and the status views. Clicking ignore or cancel
 * flips the low bit of an entry's flag, saves it and drops it from the list; cancel also tells the
 * registered callback. The installed-app list is shared with the uninstall handler under
 * mInstalledLock, and uninstall broadcasts remove the package from both lists.
 */
package com.norradex.appmarket.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prinoria.sdk.common.util.Logg;
import com.norradex.appmarket.R;
import com.norradex.appmarket.adpter.UpdateIgnoreApplistAdapter;
import com.norradex.appmarket.base.BaseFragment;
import com.norradex.appmarket.broadcast.InstallReceiver;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.itemview.UpdateAppListItemView;
import com.norradex.appmarket.manager.ApkManager;
import com.norradex.appmarket.widget.EmptyDownLoadView;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshBase;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 升级忽略fragment
 */
public class AppIgnoreFragment extends BaseFragment implements UpdateAppListItemView.OnViewClickListener,
        Handler.Callback, InstallReceiver.AppInstallListener {

    /**
     * Log tag for the lifecycle messages written with Logg.
     */
    private static final String TAG = "AppUpdateFragment";
    
    /**title 内容以参数的形式传入*/
    public static final String TITLE = "title";
    /**
     * Used for fragmentTag when the fragment has no arguments at all.
     */
    private String defautlfragmentTag = "default value";
    private String fragmentTag;
    
    private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;
    private View fullscreLoading;
    private View fullscreenFailLoading;
    
    private static final int LOADING = 0;
    private static final int FAILLOUDING = 1;
    private static final int SUCCESS = 2;
    private EmptyDownLoadView mEmptyDownLoadView = null;
    
    private UpdateIgnoreApplistAdapter mAdapter;
    /**
     * What codes for handleMessage: MSG_REFRESH redraws the current mData, and MSG_REFRESH_NEW
     * first replaces mData with the list in msg.obj.
     */
    public static final  int MSG_REFRESH = 0;
    public static final int MSG_GET_DATA_FROM_NET = 1;
    public static final int MSG_REFRESH_NEW = 2;
    
    /**
     * 升级列表的item点击后，进行的一些状态切换处理
     * 取消忽略的项解除忽略，添加到升级列表里去
     */
    public IUpdateClickCallback mIUpdateClickCallback = null; 
    /**
     * The callback is stored as given. A null value makes onCancelClick skip the notification.
     */
    public void setUpdateClickCallback(IUpdateClickCallback ignoreClickCallback){
        this.mIUpdateClickCallback = ignoreClickCallback;
    }
    /**
     * Stores the title under TITLE, where onCreate reads it back into fragmentTag.
     */
    public static AppIgnoreFragment newInstance(String title) {
        AppIgnoreFragment newFragment = new AppIgnoreFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        newFragment.setArguments(bundle); 
        return newFragment;
    }
    
    private ArrayList<AppInfoEntity> mData = new ArrayList<AppInfoEntity>();
    
    private int maxSize = 20;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the fragment. Worker threads post here so that list and view updates run on that
     * thread.
     */
    Handler mHandler = new Handler(this);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logg.d(TAG, "TestFragment-----onCreate");
        Bundle args = getArguments(); 

        // 拿到参数，不为空取出；为空则使用默认值
        fragmentTag = args != null ? args.getString(TITLE) : defautlfragmentTag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Logg.d(TAG, "TestFragment-----onCreateView");
        // initData replaces mData and starts a load before initView hands mData to the adapter.
        // The load posts its result 100 ms later, and the views and adapter must exist by then.
        initData();
        View view = inflater.inflate(R.layout.update_applist_fragment_layout, container, false);
        initView(view);
        setListener();
        setViewShowStatus(LOADING);
        // Paired with the unregister call in onDestroy.
        InstallReceiver.registAppInstallListener(this);
        return view;
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // 可见 -->刷新
            if (mData == null || mData.size() <= 0) {
                setViewShowStatus(LOADING);
            }
            // Reloads each time the page becomes visible. The loading status is shown only when
            // nothing is listed yet, so existing rows stay on screen during a reload.
            loadData();
        }
    }
    
    private void initView(View view) {

        fullscreLoading = view.findViewById(R.id.fullscreen_loading);
        fullscreenFailLoading = view.findViewById(R.id.fullscreen_failloading);
        mPullRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.pull_refresh_list);
        mListView = mPullRefreshListView.getRefreshableView();
        mAdapter = new UpdateIgnoreApplistAdapter(getActivity());
        // The adapter receives the same list object that handleMessage later clears and refills in
        // place.
        mAdapter.setData(mData);
        mAdapter.setViewClickListener(this);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mEmptyDownLoadView = (EmptyDownLoadView) view
                .findViewById(R.id.empty_layout);
        mEmptyDownLoadView.setEmptyIcon(R.drawable.bg_update_is_null);
        mEmptyDownLoadView.setEmptyTips(R.string.soft_iggrade_empty);
        mEmptyDownLoadView.setGotoDownloadInVisiable(View.INVISIBLE);
    }
    
    private void setListener(){
        /** item点击事件*/
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

            }
        });
        /** listview滑动到底部*/
        mPullRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {
                    }
                });
        /** 下拉刷新时更新时间标签*/
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                // Formats the current moment with date, time and abbreviated names and shows it as
                // the last-updated label of the pull-to-refresh header.
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }
        });
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        InstallReceiver.unregistAppInstallListener(this);
        Logg.d(TAG, "TestFragment-----onDestroy");
    }
    private void initData(){
        mData = new ArrayList<AppInfoEntity>();
        loadData();
    }
    /**  获取可用的应用 */
    private ArrayList<AppInfoEntity> mInstalledApp;
    private final Object mInstalledLock = new Object();
    /**
     * Rereads the installed apps on a new thread without taking mInstalledLock, then posts
     * MSG_REFRESH, which redraws mData without querying the database again.
     */
    private void scanInstalledAppAndCheckUpdate() {
       new Thread(new Runnable() {
            
            @Override
            public void run() {
                mInstalledApp = ApkManager.getInstance().getLocalInstalledApkInfo(false);
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_REFRESH;
                mHandler.sendMessageDelayed(msg, 100);
            }
        }).start();
    }
    
    private void setViewShowStatus(int status) {
        switch (status) {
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

        // The empty view is left unchanged here because refresh sets it just before it calls this
        // method.
        case SUCCESS:
            fullscreLoading.setVisibility(View.GONE);
            fullscreenFailLoading.setVisibility(View.GONE);
            break;
        }
    }
    
    /**  发起请求获取数据*/
    public void loadData() {
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                ArrayList<AppInfoEntity> list;
                // The lock keeps the uninstall handler from editing mInstalledApp while it is
                // refilled or filtered. The installed list is reread only when it is null or
                // empty, so later loads reuse it.
                synchronized (mInstalledLock) {
                    if (mInstalledApp == null || mInstalledApp.size()<=0) {
                        mInstalledApp = ApkManager.getInstance().getLocalInstalledApkInfo(false);
                    }
                    list = getDataFromLocalCache();
                }
                // When the cache lookup yields null no message is posted, so the views keep
                // whatever status they had.
                if(list != null){
                    setDataAndRefresh(list);
                }
            }
        }).start();
    }
    /**
     * 过滤掉没有安装的应用，并替换掉本地图标到list中
     * @param data
     * @return
     */
    private ArrayList<AppInfoEntity> filterUpgradeApps(
            ArrayList<AppInfoEntity> localData, ArrayList<AppInfoEntity> data) {
        // For each database record, finds the installed entry with the same package. When
        // compareApkVersionCode returns true, it copies the installed icon and version name into
        // the record and keeps it. For example, records A and B with only A installed give at most
        // [A]. An exception stops the loop and returns what was collected so far.
        ArrayList<AppInfoEntity> upgradeList = new ArrayList<AppInfoEntity>();
        try{
            for(AppInfoEntity entity : data){
                for(AppInfoEntity loAppInfoEntity : localData){
                    if(loAppInfoEntity.getPackageName().equals(entity.getPackageName())){
                        if(ApkManager.getInstance().compareApkVersionCode(entity,loAppInfoEntity)){
                        	entity.setDefaultDrawwableIcon(loAppInfoEntity.getDefaultDrawableIcon());
                            entity.setAgainstVersion(loAppInfoEntity.getVersionName());
                            upgradeList.add(entity);
                            break;
                        }

                    }
                }
            }
        }catch(Exception e){
        	Log.e("NULL", e.toString());
            e.printStackTrace();
        }
        return upgradeList;
    }
    
    private ArrayList<AppInfoEntity> getDataFromLocalCache() {
        BaseDbAdapter db = BaseDbAdapter.getInstance(getActivity());
		System.out.println(db);
        // The argument 2 is passed to the database query as it stands.
        ArrayList<AppInfoEntity> list = db.getUpgradeApps(2);
        Log.e("NULL", list+","+mInstalledApp);
        // Null from either source makes the result null, which loadData takes as nothing to show.
        if(list != null && mInstalledApp != null){
             list = filterUpgradeApps(mInstalledApp,list);
        }else{
            list = null;
        }
        return list;
    }
    private void setDataAndRefresh(ArrayList<AppInfoEntity> data){
      //拿到loading 要多长时间，再进行setData的声明
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_REFRESH_NEW;
        msg.obj = data;
        mHandler.sendMessageDelayed(msg, 100);
    }

    
    private void refresh(){
        // A non-empty list is pushed to the adapter and the empty view is hidden; otherwise the
        // empty view is shown. In both cases the loading and failure views are then hidden.
        if(mData != null && mData.size()>0){
            mAdapter.setData(mData);
            mAdapter.notifyDataSetChanged();
            mEmptyDownLoadView.setVisibility(View.GONE);
        }else{
            mEmptyDownLoadView.setVisibility(View.VISIBLE);
        }
        setViewShowStatus(SUCCESS);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REFRESH:
                refresh();
                break;
            case MSG_REFRESH_NEW:
                //拿到loading 要多长时间，再进行setData的声明
                ArrayList<AppInfoEntity> data1 = (ArrayList<AppInfoEntity>)msg.obj;
                if(data1 != null){
                    // Cleared and refilled in place so the adapter keeps its list reference. A
                    // null payload leaves mData as it was but still redraws.
                    mData.clear();
                    mData.addAll(data1);
                }
                refresh();
                break;
        }
        // Returning false lets the Handler fall through to its own handleMessage after this one.
        return false;
    }
    @Override
    public void onUpdateClick(int item) {
    }
    @Override
    public void onIngoreClick(int item) {
        if(mData != null && mData.size()>item){
            AppInfoEntity entity  = mData.get(item);
            // Sets bit 0 of the flag and keeps the other bits, so flag 2 becomes 3. The entry is
            // saved and then removed from the visible list.
            int status = entity.getFlag() | 1;
            entity.setFlag(status);
            BaseDbAdapter db = BaseDbAdapter.getInstance(getActivity()
                    .getApplicationContext());
            db.saveUpgradeApp(entity);
            mData.remove(item);
            mAdapter.notifyDataSetChanged();
        }
    }
    
    
    @Override
    public void onCancelClick(int item) {
        if(mData != null && mData.size()>item){
            AppInfoEntity entity  = mData.get(item);
            // Masking with 0xfffe clears bit 0 and also any bits above bit 15, so flag 3 becomes
            // 2.
            int status = entity.getFlag() & 0xfffe;
            entity.setFlag(status);
            BaseDbAdapter db = BaseDbAdapter.getInstance(getActivity()
                    .getApplicationContext());
            db.saveUpgradeApp(entity);
            mData.remove(item);
            mAdapter.notifyDataSetChanged();
        
            /** 取消忽略升级后对升级列表状态进行刷新 */
            if (mIUpdateClickCallback != null) {
                mIUpdateClickCallback.onIgnoreCancelClick();
            }
        }
    }
    
    @Override
    public void onInstallReceive(Intent intent) {
        final String action = intent.getAction();
        Uri uri = intent.getData();
        String packageData = null;
        if(uri != null){
            // For a data URI such as "package:com.example.app", the scheme-specific part is the
            // package name "com.example.app".
            packageData = uri.getSchemeSpecificPart();
        }
        
        if (Intent.ACTION_UNINSTALL_PACKAGE.equals(action)
                || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            //卸载操作
            //去除本地应用集合对应集合中的uninstall包名
            if(packageData != null && mData != null && mData.size()>0){
                // Only the first matching row is handled: it is removed from mData and from
                // mInstalledApp under the lock, a full redraw is posted, and the loop ends.
                for(int i = 0;i<mData.size();i++){
                   AppInfoEntity  entity = mData.get(i);
                   if (packageData.equals(entity.getPackageName())) {
                       mData.remove(i);
                       mAdapter.notifyDataSetChanged();
                       //去除本地应用集合对应集合中的uninstall包名
                       synchronized (mInstalledLock) {
                           if(mInstalledApp != null && mInstalledApp.size() > 0){
                               for(int j = 0;j<mInstalledApp.size();j++){
                                   AppInfoEntity mInstallentity = mInstalledApp.get(j);
                                   if(packageData.equals(mInstallentity.getPackageName())){
                                       mInstalledApp.remove(j);
                                       break;
                                   }
                               }
                           }
                       }
                       //全部刷新
                       Message msg = mHandler.obtainMessage();
                       msg.what = MSG_REFRESH;
                       mHandler.sendMessageDelayed(msg, 100);
                       break;
                   }
                }
            }
        }
    }
    
    /** 忽略页面的数据来源有两个处理，一个是忽略的item点击后切换进升级，需要重新查询忽略的数据库，
     * 一个是升级页面的item进行忽略后，需要重新加载本地安装的软件列表，再查忽略的数据库
     * */
    public interface IUpdateClickCallback {
        public void onIgnoreCancelClick();
    }

}
