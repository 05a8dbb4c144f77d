/*
 * Shows a paged, pull-to-refresh list of apps fetched by POST from a configurable URL, with an
 * optional rotating image header fed by a second request. When the device is offline, or a request
 * fails, it falls back to rows cached in the local database. Replies come back through onResult
 * and onError, keyed by task id: 0 is the app list and 1 is the header images. List replies go to
 * DataThread, which caches first pages and checks download status off the main thread, then posts
 * to mHandler, which swaps the rows into mData and redraws. Install and removal broadcasts update
 * the matching row's status, and an install by a logged-in user also queues a gold-delivery
 * request. Arguments come from newInstance before onCreate, and the hosting activity must
 * implement DialogListener.
 */
package com.norradex.appmarket.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.prinoria.sdk.common.util.Logg;
import com.jh.common.login.ILoginService;
import com.norradex.appmarket.AppMarketApplication;
import com.norradex.appmarket.R;
import com.norradex.appmarket.activity.appdetail.AppWallDetailActivity;
import com.norradex.appmarket.adpter.AppWallAdapter_new;
import com.norradex.appmarket.broadcast.InstallReceiver;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.entity.BestAppResultBean;
import com.norradex.appmarket.entity.RoundImgBean;
import com.norradex.appmarket.itemview.JinPinPicHeadItemView;
import com.norradex.appmarket.manager.ApkManager;
import com.norradex.appmarket.manager.DownLoadManager;
import com.norradex.appmarket.parser.AppwallAppParser;
import com.norradex.appmarket.parser.RoundImgParser;
import com.norradex.appmarket.utils.JsonFactory;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshBase;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 金币墙模板
 */
public class AppWallFragment_new extends Fragment implements TaskEntity.OnResultListener,
        InstallReceiver.AppInstallListener {

    /**
     * Offset for list requests. Each body builder sets it to mData.size() as a side effect, and
     * DataThread reads it later to decide whether a reply replaces the list (0) or is appended.
     */
    protected int fromIndex;

    protected ListView actualListView;

    protected PullToRefreshListView mPullRefreshListView;

    protected View mEmptyView = null;

    protected View fullscreLoading;

    protected View fullscreenFailLoading;

    protected AppWallAdapter_new mAdapter;

    protected ArrayList<AppInfoEntity> mData = new ArrayList<AppInfoEntity>();

    /**
     * Page size for the first request and for retries. onCreate lowers both this and moreSize to
     * 10 when requestUrl contains the down-rank URL.
     */
    protected int firstSize = 20;

    /**
     * Page size requested by each pull-to-refresh.
     */
    protected int moreSize = 20;

    protected boolean isFirstPage = true;

    protected String hello;

    protected String defaultHello = "default value";

    protected String roundImgUrl;

    /**
     * When false, initView creates no header and onCreateView sends no image request, so headView
     * stays null.
     */
    protected boolean isShowRoundImg = true;

    protected JinPinPicHeadItemView headView;

    /**
     * Set by a pull so that an empty reply shows a "no data" toast. It is cleared after each list
     * reply or list error.
     */
    protected boolean needTips = false;

    protected BaseDbAdapter dbAdapter;
    
    //接口回调显示对话框变量引入
    private DialogListener dialogListener;
    
    //对话框回调类设置,方便fragment中各对象调用对话框
    public interface DialogListener
    {
        /**
         * The host activity supplies this. onAttach casts the activity to this type, so attaching
         * to any other activity throws ClassCastException.
         */
        public int showDialog();
    }
    
    /**
     * Category ids a caller passes to newInstance. categoryId keys the cached app rows in the
     * database and is handed to the adapter.
     */
    public static final String APPWALL_CATEGORYID="APPWALL";
    public static final String RANKAP_CATEGORYID="RankApp";
    public static final String DOWNRANKAPP_CATEGORYID="DownRankApp";
    public static final String RISERANKAP_CATEGORYID="RiseRankAp";
    public static final String SHOUYE_CATEGORYID="SOUYE";

    /**
     * View states for setViewShowStatus.
     */
    protected static final int LOADING = 0;
    protected static final int FAILLOUDING = 1;
    protected static final int SUCCESS = 2;

    /**
     * Message codes for mHandler: 0 redraws the current mData, 1 replaces mData with msg.obj, and
     * 2 appends msg.obj. Message.obtain leaves what at 0, so a DataThread message carrying a null
     * list lands in the plain redraw case.
     */
    protected static final int SHOW_DATA_LIST = 0;
    protected static final int SHOW_DATA_LIST_CLEAR = 1;
    protected static final int SHOW_DATA_LIST_ALL = 2;

    /**
     * Default only until onCreate overwrites it from the arguments.
     */
    private String requestUrl = BasicConfig.APPWALL_APP;

    private static final String TAG = "TestFragment";

    protected String categoryId;

    /**
     * Extra request fields. Only the first key returned by its iterator is copied into a request
     * body, and both key and value are cast to String.
     */
    protected HashMap postParamsMap;

    /**
     * Packs the arguments into a Bundle that onCreate reads back. roundImgUrl is stored only when
     * non-empty and postParamsMap only when non-null, so onCreate then gets null for them, not the
     * defaults.
     */
    public static AppWallFragment_new newInstance(String requestUrl, String roundImgUrl,
            boolean isShowRoundImg, HashMap postParamsMap,String categoryId) {

        AppWallFragment_new newFragment = new AppWallFragment_new();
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
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps the host as the dialog callback; initView passes it on to the adapter.
		dialogListener = (DialogListener) activity;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logg.d(TAG, "TestFragment-----onCreate");
        Bundle args = getArguments();
        // Defaults apply only when there is no arguments Bundle at all. With a Bundle, a missing
        // key yields null, or false for the boolean.
        requestUrl = args != null ? args.getString("requestUrl") : BasicConfig.APPWALL_APP;
        roundImgUrl = args != null ? args.getString("roundImgUrl") : BasicConfig.ROUND_URL;
        isShowRoundImg = args != null ? args.getBoolean("isShowRoundImg") : true;
        postParamsMap = (HashMap) (args != null ? args.getSerializable("postParamsMap") : null);
        categoryId = args != null ? args.getString("categoryId") : null;
        // Registered here and removed in onDestroy, so install broadcasts reach this fragment for
        // as long as it exists.
        InstallReceiver.registAppInstallListener(this);

        // Down-rank lists use pages of 10 rows instead of 20.
        if (requestUrl != null && requestUrl.contains(BasicConfig.DOWN_RANK_APP_URL)) {
            firstSize = 10;
            moreSize = 10;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logg.d(TAG, "BestFragment-----onCreateView");
        // Order matters: initView creates the adapter and panels that setListener and
        // setViewShowStatus use. The first request then uses offset mData.size(), which is 0 on
        // first creation.
        View view = inflater.inflate(R.layout.bestfragment_layout, container, false);
        initView(view);
        setListener();
        setViewShowStatus(LOADING);
        getDataFromNet(firstSize);
        if (isShowRoundImg) {
            getRoundImgDataFromNet();
        }

        return view;
    }

    @Override
    public void onPause() {
        // Stops header rotation and clears DownLoadManager listeners; onResume restarts the
        // rotation and rechecks download states.
        if (headView != null) {
            headView.stopRoundImg();
        }
        DownLoadManager.getInstance().cleanListener();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Rechecks download states for a copy of mData on a worker thread, then asks mHandler to
        // redraw.
        new CheckDownloadStatusThread().start();
        if (headView != null) {
            headView.startRoundImg();
        }
        super.onResume();
    }

    protected void initView(View view) {
        mEmptyView = view.findViewById(R.id.id_view_empty);
        fullscreLoading = view.findViewById(R.id.fullscreen_loading);
        fullscreenFailLoading = view.findViewById(R.id.fullscreen_failloading);
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        actualListView = mPullRefreshListView.getRefreshableView();
        // The header starts hidden with no data and is shown once images arrive. It also shifts
        // list positions by getHeaderViewsCount.
        if (isShowRoundImg) {
            headView = new JinPinPicHeadItemView(getActivity());
            headView.applyData(null);
            headView.setViewVisible(false);
            actualListView.addHeaderView(headView);
        }

        mAdapter = new AppWallAdapter_new(getActivity(),categoryId);
        mAdapter.setDialogListener(dialogListener);
        // The adapter is given mData itself, so later changes to mData appear once
        // notifyDataSetChanged runs.
        mAdapter.setData(mData);
        actualListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    protected void setListener() {
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Taps on the header are ignored. Other positions are shifted by the header count;
                // with one header, position 3 opens mData.get(2).
                if (position < actualListView.getHeaderViewsCount()) {
                    return;
                }
                AppInfoEntity entity = mData.get(position
                        - actualListView.getHeaderViewsCount());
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
        // A pull sets needTips, stamps the label with the current time and requests moreSize rows
        // from offset mData.size(). When mData already holds rows the offset is non-zero, so
        // DataThread appends the reply instead of replacing the list.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                needTips = true;
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME |
                                DateUtils.FORMAT_SHOW_DATE |
                                DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getDataFromNet(moreSize);
            }
        });

        // Tapping the failure panel shows loading again and re-requests a first-size page.
        fullscreenFailLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewShowStatus(LOADING);
                getDataFromNet(firstSize);
            }
        });

        // Stops header rotation when the header view goes to the scrap heap; exceptions thrown
        // here are swallowed.
        try {
            actualListView.setRecyclerListener(new AbsListView.RecyclerListener() {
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

    /**
     * Online, it queues task id 0 at the head of the HTTP queue, with getPostParam as the body and
     * this fragment as listener. Offline, it reads cached rows for categoryId. These fill mData
     * only if it is empty; otherwise a failure toast shows. Either way a SHOW_DATA_LIST redraw is
     * posted after one second. With no cached rows it shows the failure panel instead.
     */
    protected void getDataFromNet(int maxSize) {
        try {
            if (ConnectionUtil.isConnected(getActivity())) {
                String postParam = getPostParam(maxSize);
                HttpUtil.AddJHPostTaskToQueueHead(requestUrl, postParam,
                        0, new AppwallAppParser(), this);
            } else {
                ArrayList<AppInfoEntity> list = BaseDbAdapter.getInstance(
                    AppMarketApplication.getInstance().getApplicationContext()).getAPPWallinfo(categoryId);
                if (list != null && list.size() > 0) {
                    if(mData.size() == 0){
                        mData.addAll(list);
                    }
                    else {
                        Toast.makeText(  getActivity(), getActivity().getString(R.string.getDataFailure),
                                Toast.LENGTH_SHORT).show();
                    }
                    mHandler.sendEmptyMessageDelayed(SHOW_DATA_LIST, 1000);
                }
                else{
                    Toast.makeText(  getActivity(), getActivity().getString(R.string.getDataFailure),
                                Toast.LENGTH_SHORT).show();
                    setViewShowStatus(FAILLOUDING);
                }
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a list body that sends CategoryId rather than the extra map, using the keys fromIndex
     * and PhoneType. Like the other builders, it records fromIndex and returns null if building
     * the JSON throws.
     */
    public String getCategorysPostParam(int maxSize) {
        
        this.fromIndex = mData != null ? mData.size() : 0;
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
     * Same body as getPostParam except that the offset key is spelled fromIndex.
     */
    public String getRankPostParam(int maxSize) {
        
        this.fromIndex = mData != null ? mData.size() : 0;
        String jsonStr = null;
        try {
            JSONObject JsonObject = new JSONObject();
            JsonObject.put("fromIndex", fromIndex);
            JsonObject.put("count", maxSize);
            JsonObject.put("phoneType", "1");
            if (postParamsMap != null) {
                Iterator iterator = postParamsMap.keySet().iterator();
                if (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = (String) postParamsMap.get(key);
                    JsonObject.put(key, value);
                }
            }
            jsonStr = JsonObject.toString();
        } catch (Exception e) {
        }
        return jsonStr;
    }
    
    /**
     * Example: with 20 rows loaded and maxSize 20, the body is fromindex 20, count 20, phoneType
     * "1", plus one postParamsMap entry. HashMap iteration order is unspecified, so when the map
     * has several entries, which one is sent is not fixed.
     */
    public String getPostParam(int maxSize) {
        this.fromIndex = mData != null ? mData.size() : 0;
        String jsonStr = null;
        try {
            JSONObject JsonObject = new JSONObject();
            JsonObject.put("fromindex", fromIndex);
            JsonObject.put("count", maxSize);
            JsonObject.put("phoneType", "1");
            if (postParamsMap != null) {
                Iterator iterator = postParamsMap.keySet().iterator();
                if (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = (String) postParamsMap.get(key);
                    JsonObject.put(key, value);
                }
            }
            jsonStr = JsonObject.toString();
        } catch (Exception e) {
        }
        return jsonStr;
    }

    /**
     * The header request body carries only phoneType.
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
     * Online, it queues task id 1 with RoundImgParser. Offline, it applies the cached images
     * straight to the header and shows it only if there are any. onCreateView calls this only when
     * isShowRoundImg is true, which is also when headView exists.
     */
    protected void getRoundImgDataFromNet() {
        String urlLink = roundImgUrl;
        try {
            if (ConnectionUtil.isConnected(getActivity())) {
                HttpUtil.AddJHPostTaskToQueueHead(urlLink, getRoundPostParam(),
                        1, new RoundImgParser(), this);
            }
            else {
                ArrayList<RoundImgBean> roundImgBeanList = BaseDbAdapter.getInstance(
                        getActivity()).getRoundImginfo();
                headView.applyData(roundImgBeanList);
                if (roundImgBeanList != null && roundImgBeanList.size() > 0) {
                    headView.setViewVisible(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        InstallReceiver.unregistAppInstallListener(this);
        super.onDestroy();
        Logg.d(TAG, "BestFragment-----onDestroy");
    }

    @Override
    public void onError(Object arg0) {
        // Returns early once the fragment is detached, since the toasts and resource lookups below
        // need the activity.
        if (getActivity() == null) {
            return;
        }
        Logg.d(TAG, "AppWallFragment-----error  ");
        try {
            TaskEntity taskEntity = (TaskEntity) arg0;
            // For the list task: ends the pull spinner, then falls back to cached rows only if
            // nothing is shown yet; otherwise it keeps the current rows. Any exception in this
            // method is swallowed.
            if (taskEntity.taskId == 0) {
                mPullRefreshListView.onRefreshComplete();
                Logg.d(TAG, "BestFragment-----onError  ");
                if (mData == null || mData.size() == 0) {
                    // The failure panel is shown first and replaced with SUCCESS if cached rows
                    // load.
                    setViewShowStatus(FAILLOUDING);
                    ArrayList<AppInfoEntity> list = BaseDbAdapter.getInstance(
                            AppMarketApplication.getInstance().getApplicationContext()).getAPPWallinfo(categoryId);
                    if (list != null && list.size() > 0) {
                        mData.addAll(list);
                        mAdapter.setData(mData);
                        mAdapter.notifyDataSetChanged();
                        setViewShowStatus(SUCCESS);
                    }
                    else{
                        Toast.makeText(  getActivity(), getActivity().getString(R.string.getDataFailure),
                                    Toast.LENGTH_SHORT).show();
                        setViewShowStatus(FAILLOUDING);
                    }
                    
                }
                else {
                    setViewShowStatus(SUCCESS);
                }
                needTips = false;
            }
            else if (taskEntity.taskId == 1) {
                // For the header task, shows the cached images only when there are some.
                ArrayList<RoundImgBean> roundImgBeanList = BaseDbAdapter.getInstance(
                        AppMarketApplication.getInstance().getApplicationContext()).getRoundImginfo();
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
        // List replies go to DataThread so caching and status checks run off the main thread;
        // header replies are shown and saved to the database for offline use.
        if (getActivity() == null) {
            return;
        }
        TaskEntity taskEntity = (TaskEntity) arg0;
        if (taskEntity.taskId == 0) {
            if (taskEntity != null && taskEntity.outObject != null) {
                new DataThread(((BestAppResultBean) taskEntity.outObject).entityList).start();
                // The empty-reply toast shows only after a pull, since only a pull sets needTips.
                if (needTips
                        && (((BestAppResultBean) taskEntity.outObject).entityList == null || ((BestAppResultBean) taskEntity.outObject).entityList
                                .size() == 0)) {
                    Toast.makeText(getActivity(),
                            getActivity().getResources().getString(R.string.nulldata),
                            Toast.LENGTH_SHORT).show();
                }
            }
            else {
                // A reply with no parsed object still sends a message: what stays 0, so mHandler
                // redraws the existing rows and leaves the loading state.
                new DataThread(null).start();
            }
            needTips = false;
        }
        else if (taskEntity.taskId == 1) {
            // The parser's output for task 1 is cast to a list of header images.
            ArrayList<RoundImgBean> roundImgBeanList = (ArrayList<RoundImgBean>) taskEntity.outObject;
            if (roundImgBeanList != null && roundImgBeanList.size() > 0) {
                headView.setViewVisible(true);
                headView.applyData(roundImgBeanList);
                // Saved so that getRoundImgDataFromNet and onError can show these images later
                // without a network.
                BaseDbAdapter.getInstance(AppMarketApplication.getInstance().getApplicationContext())
                        .saveRoundImgInfo(roundImgBeanList);
            }
        }

    }

    /**
     * Runs the database write and download-status check off the main thread, then posts the list
     * to mHandler. fromIndex is read when run executes, so it holds the offset of the most
     * recently built request. A page at offset 0 is saved for categoryId and replaces mData; later
     * pages are appended without saving.
     */
    public class DataThread extends Thread {
        ArrayList<AppInfoEntity> entityList;

        public DataThread(ArrayList<AppInfoEntity> entityList) {
            this.entityList = entityList;
        }

        @Override
        public void run() {
            Message msg = Message.obtain();
            if (entityList != null) {
                if (fromIndex == 0) {// 第一页数据才做保存
                    BaseDbAdapter.getInstance(
                            AppMarketApplication.getInstance().getApplicationContext())
                            .saveAppWallInfo(entityList,categoryId);
                    msg.what = SHOW_DATA_LIST_CLEAR;
                }
                // Updates download states on the entities before they are handed to the main
                // thread.
                ApkManager.getInstance().checkDownloadStatus(entityList);
                if (fromIndex != 0) msg.what = SHOW_DATA_LIST_ALL;
            }
            msg.obj = entityList;
            mHandler.sendMessage(msg);
            super.run();
        }
    }

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment. mData
     * changes in handleMessage therefore run on that thread, together with the adapter updates.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case SHOW_DATA_LIST:

                mAdapter.setData(mData);
                mAdapter.notifyDataSetChanged();
                setViewShowStatus(SUCCESS);
                break;
            case SHOW_DATA_LIST_CLEAR:
                ArrayList<AppInfoEntity> entityList = (ArrayList<AppInfoEntity>) msg.obj;
                mData.clear();
                // Replaces rather than merges, so a fresh first page drops every previously loaded
                // row.
                mData.addAll(entityList);
                mAdapter.setData(mData);
                mAdapter.notifyDataSetChanged();
                setViewShowStatus(SUCCESS);
                break;

            case SHOW_DATA_LIST_ALL:
                ArrayList<AppInfoEntity> entityList1 = (ArrayList<AppInfoEntity>) msg.obj;
                mData.addAll(entityList1);
                mAdapter.setData(mData);
                mAdapter.notifyDataSetChanged();
                setViewShowStatus(SUCCESS);
                break;

            default:
                break;
            }
        }
    };

    /**
     * SUCCESS also ends the pull spinner and shows the empty view when mData has no rows. LOADING
     * and FAILLOUDING hide the empty view, and other values are ignored.
     */
    protected void setViewShowStatus(int status) {
        switch (status) {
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
            mPullRefreshListView.onRefreshComplete();
            fullscreLoading.setVisibility(View.GONE);
            fullscreenFailLoading.setVisibility(View.GONE);
            if (mData == null || mData.size() <= 0) {
                mEmptyView.setVisibility(View.VISIBLE);
            }
            else {
                mEmptyView.setVisibility(View.GONE);
            }
            break;

        default:
            break;
        }
    }

    public class CheckDownloadStatusThread extends Thread {

        // Copied on the creating (main) thread so the worker never walks mData itself.
        private final ArrayList<AppInfoEntity> snapshot = new ArrayList<AppInfoEntity>(mData);

        @Override
        public void run() {
            // No redraw is posted when mData was empty when the thread was created.
            if (snapshot.size() > 0) {
                // The snapshot holds the same entity objects as mData, and the redraw that follows
                // renders mData.
                ApkManager.getInstance().checkDownloadStatus(snapshot);
                Message msg = Message.obtain();
                msg.what = SHOW_DATA_LIST;
                mHandler.sendMessage(msg);
            }
            super.run();
        }

    }

    @Override
    public void onInstallReceive(Intent intent) {
        // The package name is the scheme-specific part of the intent's data URI; for example,
        // package:com.example.app gives com.example.app.
        String action = intent.getAction();
        Uri uri = intent.getData();
        String packageData = null;
        if (uri != null) {
            packageData = uri.getSchemeSpecificPart();
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            if (packageData != null) {
                // Only the first row whose package name matches is changed, and the loop stops
                // there.
                if (mData != null && mData.size() > 0) {
                    for (int i = 0; i < mData.size(); i++) {
                        final AppInfoEntity entity = mData.get(i);
                        if (packageData.equals(entity.getPackageName())) {
                            // On install, the matching row gets status 6, a worker thread reads
                            // the device id and requests gold, and a redraw is posted.
                            entity.setAppStatus(6);
                            System.out.println("install receiver");
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    // getActivity and the telephony service are read on this
                                    // worker thread, then the device id goes to
                                    // deliverGoldRequest.
                                    TelephonyManager tm = (TelephonyManager) getActivity()
                                            .getSystemService(Activity.TELEPHONY_SERVICE);
                                    String imei = tm.getDeviceId();
                                    deliverGoldRequest(entity, imei);
                                }
                            }).start();
                            Message msg = mHandler.obtainMessage();
                            msg.what = SHOW_DATA_LIST;
                            mHandler.sendMessage(msg);
                            break;
                        }
                    }
                }
            }
        }
        else if (Intent.ACTION_UNINSTALL_PACKAGE.equals(action)
                || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            if (packageData != null) {
                if (mData != null && mData.size() > 0) {
                    for (int i = 0; i < mData.size(); i++) {
                        AppInfoEntity entity = mData.get(i);
                        if (packageData.equals(entity.getPackageName())) {
                            // On removal, the row is reset to status 0 with zero download
                            // progress, then redrawn.
                            entity.setAppStatus(0);
                            entity.setdownloadProgress(0);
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

    private void deliverGoldRequest(AppInfoEntity entity, String imei) {
        // Sends only for a logged-in user. The request is queued at the head as task id 0 with the
        // package, ad id, gold count and device id, and with no parser or listener passed.
        if (ILoginService.getIntance().isUserLogin()) {

            HttpUtil.AddJHPostTaskToQueueHead(BasicConfig.APPWALL_DELIVER_GOLD,
                    JsonFactory.getAppwallDeliverGoldUrlParam(entity.getPackageName(),
                            entity.getAdId(),
                            entity.getGoldCount(),
                            imei),
                    0,
                    null, null);
            System.out.println("发送请求");
        }
        else {
            System.out.println("未发送请求");
        }
    }
}
