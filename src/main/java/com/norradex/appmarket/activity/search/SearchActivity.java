/*
 * Runs the search screen of an app market. It shows hot-word suggestions in a grid, runs keyword
 * searches over HTTP and shows the paged results in a pull-to-refresh list. Hot words come from
 * the network and are cached in preferences as an "&"-joined string; when the device is offline
 * they come from that cache instead. Search responses arrive in onResult and go to a DataThread
 * that checks download status off the UI thread, then come back through mHandler, which appends
 * them to mData and chooses between the list, the failure view and the grid. The click handlers,
 * onActivityResult and onInstallReceive all share mData, update its entries in place and post
 * SHOW_DATA_LIST to redraw.
 */
package com.norradex.appmarket.activity.search;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.prinoria.sdk.common.http.HttpUtil;
import com.prinoria.sdk.common.http.TaskEntity;
import com.prinoria.sdk.common.http.TaskEntity.OnResultListener;
import com.prinoria.sdk.common.util.ConnectionUtil;
import com.norradex.appmarket.R;
import com.norradex.appmarket.activity.appdetail.AppDetailActivity;
import com.norradex.appmarket.adpter.HotWordsAdapter;
import com.norradex.appmarket.adpter.SearchResultAdapter;
import com.norradex.appmarket.base.BaseActivity;
import com.norradex.appmarket.broadcast.InstallReceiver;
import com.norradex.appmarket.broadcast.InstallReceiver.AppInstallListener;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.cfg.PersonalPreference;
import com.norradex.appmarket.entity.AppInfoData;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.entity.HotwordsEntity;
import com.norradex.appmarket.manager.ApkManager;
import com.norradex.appmarket.parser.AppInfoParser;
import com.norradex.appmarket.parser.SearchHotWordsParser;
import com.norradex.appmarket.utils.JHLogUtil;
import com.norradex.appmarket.utils.JsonFactory;
import com.norradex.appmarket.widget.LoadingView;
import com.norradex.appmarket.widget.SearchFailedView;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshBase;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements OnClickListener,OnResultListener,AppInstallListener
{
    /**
     * Request code used when opening the detail screen, and matched in onActivityResult to pick up
     * that screen's updated entity.
     */
    public static final int REQUEST_CODE = 100;
    /**
     * 显示搜索结果列表
     * */
    protected static final int SHOW_DATA_LIST = 0;

    /**
     * Message code posted by DataThread, where msg.obj carries a new page of entities to append
     * before redrawing; SHOW_DATA_LIST only redraws what mData already holds.
     */
    protected static final int SHOW_DATA_LIST_BYTHREAD = 1;
    
    /**
     * A plain GridView of hot words, hidden as soon as a search starts.
     */
    private GridView mPullToRefreshGridView = null;

    /**
     * Mirrors the words shown in the grid, so a grid click position indexes straight into it; it
     * starts empty and is never reassigned.
     */
    private ArrayList<HotwordsEntity> mHotwordsData = new ArrayList<HotwordsEntity>();

    private HotWordsAdapter mHotWordsAdapter = null;

    private PullToRefreshListView mPullToRefreshListView = null;

    /**
     * Results gathered across all pages so far. It stays null until the first DataThread runs, and
     * the UI callbacks and the worker thread both read it.
     */
    private ArrayList<AppInfoEntity> mData = null;

    private SearchResultAdapter mSearchResultAdapter = null;

    private ImageView mImageBack = null;

    private ImageView mImageSearch = null;

    private EditText mSearchKeywords = null;

    private SearchFailedView mSearchFailedView = null;

    private LoadingView mLoadingView = null;

    /**
     * Last keyword sent. Pull-to-refresh reuses it to fetch the next page, and
     * getSearchDataFromNet compares against it to detect a new keyword.
     */
    private String searchWord = null;
    
    /**
     * Offset of the next page to request. onClick resets it to 0, and each search response with a
     * non-null payload adds 10, so after two pages it is 20.
     */
    private int fromIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_activity_search);
        
        // getHotWordsDataFromNet uses mLoadingView and, on the cache path, mHotWordsAdapter, so
        // findView must already have bound those views by this point.
        getHotWordsDataFromNet();
        // Registers for package install and removal events so result rows can update their status;
        // onDestroy removes the registration.
        InstallReceiver.registAppInstallListener(this);
    }
    
    @Override
    public void onDestroy()
    {
        JHLogUtil.e("TAG","onDestroy");
        // Removes the listener added in onCreate, so InstallReceiver no longer calls back into
        // this activity.
        InstallReceiver.unregistAppInstallListener(this);
        super.onDestroy();
    }

    
    
    @Override
    protected void findView()
    {
        mLoadingView = (LoadingView)findViewById(R.id.id_activity_search_fullscreen_loading);
        mSearchFailedView = (SearchFailedView)findViewById(R.id.id_activity_search_failed_view);
        mImageBack = (ImageView)findViewById(R.id.id_activity_search_title_back_image);
        mImageBack.setOnClickListener(this);
        mImageSearch = (ImageView)findViewById(R.id.id_activity_search_title_image);
        mImageSearch.setOnClickListener(this);
        mSearchKeywords = (EditText)findViewById(R.id.id_activity_search_title_back_edittext);

        mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.id_activity_search_pull_refresh_list);
        // Only pulling from the end is enabled, so the gesture loads the next page rather than
        // reloading the first.
        mPullToRefreshListView.setMode(Mode.PULL_FROM_END);
        
        mSearchResultAdapter = new SearchResultAdapter(SearchActivity.this);
        mPullToRefreshListView.setAdapter(mSearchResultAdapter);
        mPullToRefreshListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The click position counts header rows, so the header count is subtracted to
                // index mData; with one header, position 3 maps to mData index 2.
                ListView mListView = mPullToRefreshListView.getRefreshableView();
                int headerCount = mListView.getHeaderViewsCount();
                if (mData != null && mData.size() > position-headerCount)
                {
                    AppInfoEntity entity = mData.get(position-headerCount);
                    Intent intent = new Intent(SearchActivity.this,AppDetailActivity.class);
                    intent.putExtra("AppInfoEntity", entity);
                    // The detail screen's result comes back in onActivityResult, which copies the
                    // app's status and progress into the matching row.
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        });
        mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                String label = DateUtils.formatDateTime(SearchActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Reuses the current searchWord and fromIndex, so the response is the following
                // page and gets appended to mData instead of replacing it.
                if (!TextUtils.isEmpty(searchWord))
                {
                    getSearchDataFromNet(searchWord);
                }
                else
                {
                    Toast.makeText(getApplicationContext(),
                            R.string.search_hint,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        mPullToRefreshGridView = (GridView)findViewById(R.id.id_activity_search_hotwords);
        mPullToRefreshGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Checks the position against mHotwordsData, the list that was last handed to the
                // grid adapter.
                if (mHotwordsData != null && mHotwordsData.size() > position)
                {
                    // The request goes out first; getSearchDataFromNet clears old results only
                    // when this word differs from the previous keyword.
                    getSearchDataFromNet(mHotwordsData.get(position).mHotword);
                    if (mPullToRefreshGridView != null && mPullToRefreshGridView.isShown())
                    {
                        mPullToRefreshGridView.setVisibility(View.GONE);
                    }
                    mSearchKeywords.setText(mHotwordsData.get(position).mHotword);
                    mLoadingView.setVisibility(View.VISIBLE);
                    // Hides the soft keyboard using the window token of whichever view currently
                    // has focus.
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        mHotWordsAdapter = new HotWordsAdapter(SearchActivity.this);
        mPullToRefreshGridView.setAdapter(mHotWordsAdapter);
    }

    @Override
    protected void setListener()
    {

    }

    @Override
    protected void initData()
    {

    }

    /**
     * Shows the loading view. When connected, it queues a POST at the head of the queue whose
     * reply reaches onResult or onError with baseUrl SEARCH_HOT_WORDS; otherwise it goes straight
     * to the cached words. Exceptions thrown while queuing are only printed.
     */
    private void getHotWordsDataFromNet()
    {
        mLoadingView.setVisibility(View.VISIBLE);
        if (ConnectionUtil.isConnected(getApplicationContext()))
        {
            try
            {
                HttpUtil.AddJHPostTaskToQueueHead(BasicConfig.SEARCH_HOT_WORDS,"",0,new SearchHotWordsParser(), this);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // 从缓存中获取数据,本地加载数据
            displayHotwordCache();
        }
    }

    /**
     * Sends a search for one page at the current fromIndex. If the keyword differs from the last
     * one, it first clears the shown results and shows loading. On the first search searchWord is
     * null, so nothing is cleared.
     */
    private void getSearchDataFromNet(String searchWord)
    {
        try
        {
            if (this.searchWord != null && !this.searchWord.equals(searchWord))
            {
                if (mData != null)
                {
                    mData.clear();
                    mSearchResultAdapter.notifyDataSetChanged();
                    mLoadingView.setVisibility(View.VISIBLE);
                }
            }
            this.searchWord = searchWord;
            // The body carries the keyword, the offset fromIndex and a page size of 10, which
            // matches the step of 10 added to fromIndex in onResult.
            String requestParam = JsonFactory.getSearchParam(searchWord, fromIndex, 10);
            // onResult and onError treat any reply whose baseUrl is not SEARCH_HOT_WORDS as a
            // search reply, so this URL routes there.
            HttpUtil.AddJHPostTaskToQueueHead(BasicConfig.SEARCH_APP_URL, requestParam, 0, new AppInfoParser(), this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.id_activity_search_title_back_image:
                SearchActivity.this.finish();
                break;
            // Network state is checked before anything else, so an offline tap leaves the current
            // results and views untouched.
            case R.id.id_activity_search_title_image:
                // 检查网络状态
                if (!ConnectionUtil.isConnected(getApplicationContext()))
                {
                    Toast.makeText(getApplicationContext(),
                            R.string.networkNotAvailable,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                String keyWord = mSearchKeywords.getText().toString();
                if (!TextUtils.isEmpty(keyWord))
                {
                    if (mPullToRefreshGridView != null && mPullToRefreshGridView.isShown())
                    {
                        mPullToRefreshGridView.setVisibility(View.GONE);
                    }
                    // An explicit search always discards previous results, even for the same
                    // keyword, and restarts at offset 0, unlike pull-to-refresh, which continues
                    // the paging.
                    if (mData != null)
                    {
                        mData.clear();
                        mSearchResultAdapter.notifyDataSetChanged();
                    }
                    mLoadingView.setVisibility(View.VISIBLE);
                    mSearchFailedView.setVisibility(View.GONE);
                    fromIndex = 0;
                    getSearchDataFromNet(keyWord);
                    // 隐藏键盘
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                else
                {
                    Toast.makeText(getApplicationContext(),
                            R.string.search_hint,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Built as a field initialiser, so it binds to the thread that creates the activity, which is
     * the main thread, and handleMessage can touch views. Both cases show the list when mData has
     * entries and the failure view when it is null or empty.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // Redraw only; posted after rows in mData have been changed in place.
                case SHOW_DATA_LIST:
                    if (mData != null && mData.size() != 0)
                    {
                        mSearchResultAdapter.setData(mData);
                        mSearchResultAdapter.notifyDataSetChanged();
                        mPullToRefreshListView.setVisibility(View.VISIBLE);
                        mSearchFailedView.setVisibility(View.GONE);
                        mPullToRefreshGridView.setVisibility(View.GONE);
                    }
                    else
                    {
                        mPullToRefreshListView.setVisibility(View.GONE);
                        mSearchFailedView.setVisibility(View.VISIBLE);
                        mPullToRefreshListView.setVisibility(View.GONE);
                        mPullToRefreshGridView.setVisibility(View.GONE);
                    }

                    break;
                case SHOW_DATA_LIST_BYTHREAD:
                    // DataThread creates mData before posting, so addAll has a target here. A null
                    // page leaves mData unchanged, and an empty mData then leads to the failure
                    // view.
                    ArrayList<AppInfoEntity> appEntityList = (ArrayList<AppInfoEntity>)msg.obj;
                    if (appEntityList != null)
                    {
                        mData.addAll(appEntityList);
                    }

                    if (mData != null && mData.size() != 0)
                    {
                        mSearchResultAdapter.setData(mData);
                        mSearchResultAdapter.notifyDataSetChanged();
                        mPullToRefreshListView.setVisibility(View.VISIBLE);
                        mSearchFailedView.setVisibility(View.GONE);
                        mPullToRefreshGridView.setVisibility(View.GONE);
                    }
                    else
                    {
                        mPullToRefreshListView.setVisibility(View.GONE);
                        mSearchFailedView.setVisibility(View.VISIBLE);
                        mPullToRefreshListView.setVisibility(View.GONE);
                        mPullToRefreshGridView.setVisibility(View.GONE);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Joins the words with a trailing "&", so ["a","b"] is stored as "a&b&". An empty list stores
     * an empty string, and a null list leaves the cache untouched.
     */
    private void saveHotWord(ArrayList<HotwordsEntity> hotwordsList)
    {
        StringBuilder sbBuilder = new StringBuilder();
        if (hotwordsList != null)
        {
            for (HotwordsEntity hotwords : hotwordsList)
            {
                sbBuilder.append(hotwords.mHotword);
                sbBuilder.append("&");
            }
            PersonalPreference.getInstance(getApplicationContext()).setSearchHotWord(sbBuilder.toString());
        }
    }

    /**
     * Rebuilds hot words from the cached string. "a&b&" splits into ["a","b"] because String.split
     * drops trailing empty parts, and any other empty pieces are skipped. The grid is shown only
     * when at least one word survives; an absent or empty cache just hides loading and shows a
     * toast.
     */
    private void displayHotwordCache()
    {
        // 得到数据
        String hotword = PersonalPreference.getInstance(getApplicationContext()).getSearchHotWord();
        if (hotword != null && !TextUtils.isEmpty(hotword))
        {
            String[] hotWordsList = hotword.split("&");
            ArrayList<HotwordsEntity> list = new ArrayList<HotwordsEntity>();
            HotwordsEntity hotwordsEntity;
            if (hotWordsList != null)
            {
                for (int i = 0, len = hotWordsList.length; i < len; i++)
                {
                    String hotwords = hotWordsList[i];
                    if (!TextUtils.isEmpty(hotwords))
                    {
                        hotwordsEntity = new HotwordsEntity();
                        hotwordsEntity.mHotword = hotWordsList[i];
                        list.add(hotwordsEntity);
                    }
                }
            }
            if (list != null && list.size() > 0)
            {
                // The backing list and the adapter get the same words, so grid click positions
                // stay aligned with mHotwordsData.
                mHotwordsData.clear();
                mHotwordsData.addAll(list);
                mHotWordsAdapter.setData(list);
                mHotWordsAdapter.notifyDataSetChanged();
                mLoadingView.setVisibility(View.GONE);
                mPullToRefreshGridView.setVisibility(View.VISIBLE);
            }
            // 如果本地数据为空
            if (list == null)
            {
                mPullToRefreshGridView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),"网络未连接",Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            mLoadingView.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(),"网络未连接",Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressWarnings({
            "unchecked"
    })
    @Override
    public void onResult(Object result)
    {
        // Replies that arrive after the activity starts finishing are ignored, so no views are
        // touched then.
        if (!isFinishing())
        {
            // Both request kinds clear the full-screen loading view and end any pull-to-refresh in
            // progress.
            mLoadingView.setVisibility(View.GONE);
            mPullToRefreshListView.onRefreshComplete();
            // baseUrl tells which request this reply belongs to, and outObject holds the parser's
            // output for it.
            TaskEntity queryResult = (TaskEntity)result;
            if (queryResult.baseUrl.equals(BasicConfig.SEARCH_HOT_WORDS))
            {
                ArrayList<HotwordsEntity> hotwordsList = (ArrayList<HotwordsEntity>)queryResult.outObject;
                // A null or empty hot-word list leaves the grid, mHotwordsData and the cache as
                // they were.
                if (hotwordsList != null && hotwordsList.size() > 0)
                {
                    mHotwordsData.clear();
                    mHotwordsData.addAll(hotwordsList);
                    // 保存数据
                    saveHotWord(hotwordsList);
                    mHotWordsAdapter.setData(hotwordsList);
                    mHotWordsAdapter.notifyDataSetChanged();
                }
            }
            else
            {
                if (result != null)
                {
                    AppInfoData appInfoData = (AppInfoData)queryResult.outObject;
                    if (appInfoData!= null){
                        // Download status is checked off the UI thread before the page is shown,
                        // and the offset advances now so the next pull asks for the following
                        // page.
                        new DataThread(appInfoData.entityList).start();
                        fromIndex += 10;
                    }else {
                        // Even with no payload a thread is started, so the handler still runs and
                        // can switch to the failure view when nothing has loaded.
                        new DataThread(null).start();
                    }
                }
            }
        }
    }

    @Override
    public void onError(Object result)
    {
        JHLogUtil.e("TAG","搜索请求错误 ！");

        if (!isFinishing())
        {
            TaskEntity queryResult = (TaskEntity)result;
            // A hot-word failure falls back to the cache only while offline; when the network is
            // up it just hides loading.
            if (queryResult.baseUrl.equals(BasicConfig.SEARCH_HOT_WORDS))
            {
                // 获取网络错误,加载本地数据
                mLoadingView.setVisibility(View.GONE);
                if (!ConnectionUtil.isConnected(getApplicationContext()))
                {
                    displayHotwordCache();
                }
            }
            else
            {
                mLoadingView.setVisibility(View.GONE);
                // A failed search shows the failure view only when no page has loaded yet; results
                // already shown stay visible.
                if (mData == null || mData.isEmpty())
                {
                    mSearchFailedView.setVisibility(View.VISIBLE);
                    mPullToRefreshListView.setVisibility(View.GONE);
                }
            }
            // Ends the pull indicator for both kinds of failure, so the list does not stay in its
            // refreshing state.
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Worker started once per search reply. It makes sure mData exists, runs the download-status
     * check on the new page, then posts the page to mHandler, which does the appending on the UI
     * thread.
     */
    public class DataThread extends Thread
    {

        ArrayList<AppInfoEntity> entityList = null;

        public DataThread(ArrayList<AppInfoEntity> entityList)
        {
            this.entityList = entityList;
        }

        @Override
        public void run()
        {
            if (mData == null)
            {
                // Created here rather than in the handler, so the SHOW_DATA_LIST_BYTHREAD branch
                // can call addAll on it.
                mData = new ArrayList<AppInfoEntity>();
            }
            if(entityList!= null){
                 ApkManager.getInstance().checkDownloadStatus(entityList);
             }

            Message msg = Message.obtain();
            msg.obj = entityList;
            msg.what = SHOW_DATA_LIST_BYTHREAD;
            mHandler.sendMessage(msg);
            super.run();
        }
    }

    @Override
    protected void hideDevelopmentVersion() {
        
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Copies status and progress from the returned entity into the row with the same id, stops
        // at the first match and posts a redraw. Exceptions are swallowed, including a null data
        // intent when the detail screen returns without one.
        if (REQUEST_CODE == requestCode)
        {
            try
            {
                if (mData != null)
                {
                    AppInfoEntity mAppInfoEntity = (AppInfoEntity)data.getSerializableExtra("AppInfoEntity");
                    if (mAppInfoEntity != null)
                    {
                         for (int i = 0; i < mData.size(); i++)
                         {
                             AppInfoEntity entity = mData.get(i);
                             if (mAppInfoEntity.getId().equals(entity.getId()))
                             {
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
            }
            catch (Exception e)
            {
            }
        }
    }

    @Override
    public void onInstallReceive(Intent intent)
    {
        // The package name is the scheme-specific part of the package URI, so
        // "package:com.example.app" gives "com.example.app".
        String action = intent.getAction();
        Uri uri = intent.getData();
        String packageName = null;
        if (uri != null)
        {
            packageName = uri.getSchemeSpecificPart();
        }

        if (Intent.ACTION_PACKAGE_ADDED.equals(action))
        {
            //刷新安装成功的应用
            if (packageName != null && mData != null && mData.size() > 0)
            {
                // Only the first row whose package name matches is updated, and a redraw is posted
                // only when a match is found.
                for (int i = 0; i < mData.size(); i++)
                {
                    AppInfoEntity entity = mData.get(i);
                    if (packageName.equals(entity.getPackageName()))
                    {
                        // 已安装
                        entity.setAppStatus(6);
                        Message msg = mHandler.obtainMessage();
                        msg.what = SHOW_DATA_LIST;
                        mHandler.sendMessage(msg);
                        break;
                    }
                }

            }
        }
        else if (Intent.ACTION_UNINSTALL_PACKAGE.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action))
        {
            //刷新卸载的应用
            //未安装，
            if (packageName != null && mData != null && mData.size() > 0)
            {
                for (int i = 0; i < mData.size(); i++)
                {
                    AppInfoEntity entity = mData.get(i);
                    if (packageName.equals(entity.getPackageName()))
                    {
                        // Status and download progress are both reset, so the row no longer shows
                        // any earlier progress.
                        entity.setAppStatus(0);
                        entity.setdownloadProgress(0f);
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
