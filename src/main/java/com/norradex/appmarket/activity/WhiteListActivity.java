/*
 * Lists the whitelisted apps saved in the local database in an expandable list with a pinned group
 * header, marking each one as running or not. On every resume a Runnable is posted to the
 * activity's handler. It reads the whitelist records, keeps only installed packages and sends one
 * message 259 per entry, which the handler adds to the adapter. A final message 262 starts a
 * background thread that loads each entry's icon and then sends 263 so the handler refreshes and
 * sorts the list. The handler and the current icon thread are shared between these callbacks, and
 * onPause cancels the pending task and tells the thread to stop.
 */
package com.norradex.appmarket.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.adpter.WhiteListExpandableListAdapter;
import com.norradex.appmarket.base.BaseActivity;
import com.norradex.appmarket.bean.AppInfo;
import com.norradex.appmarket.bean.ProcessEntity;
import com.norradex.appmarket.bean.ProcessType;
import com.norradex.appmarket.bean.WhiteProcessInfo;
import com.norradex.appmarket.db.DatabaseHelper;
import com.norradex.appmarket.utils.AppUtils;
import com.norradex.appmarket.utils.ViewTools;
import com.norradex.appmarket.utils.action.ActionMessage;
import com.norradex.appmarket.utils.action.FindProcessAction;
import com.norradex.appmarket.view.PinnedHeaderExpandableListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;
import java.util.Map;

public class WhiteListActivity extends BaseActivity implements ExpandableListView.OnChildClickListener,
        PinnedHeaderExpandableListView.OnHeaderUpdateListener, View.OnClickListener {

    private Context mContext;
    private ImageView ivBack;
    private DbUtils dbUtils;
    private ResourceUpdaterThread resUpdater;

    private PinnedHeaderExpandableListView pinnedHeaderExpandableListView;
    private WhiteListExpandableListAdapter whiteListExpandableListAdapter;
    /**
     * Created while the activity is constructed on the main thread, so the posted task and every
     * message it handles run on that thread, in the order they were sent.
     */
    private DataHandler handler = new DataHandler();
    private ViewGroup mHeaderView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whitelist);
    }

    @Override
    protected void findView() {
        mContext = this;
        dbUtils = DatabaseHelper.getDbUtils(this.mContext);

        pinnedHeaderExpandableListView = (PinnedHeaderExpandableListView) findViewById(R.id.pinnedHeaderExpandableListView);
        whiteListExpandableListAdapter = new WhiteListExpandableListAdapter(mContext);
        pinnedHeaderExpandableListView.setAdapter(whiteListExpandableListAdapter);

        // 默认展开前两组
        pinnedHeaderExpandableListView.expandGroup(0);
        pinnedHeaderExpandableListView.expandGroup(1);
        pinnedHeaderExpandableListView.setOnHeaderUpdateListener(this);
        pinnedHeaderExpandableListView.setOnChildClickListener(this);

        ivBack = (ImageView) findViewById(R.id.iv_btn_back);
        ViewTools.increaseClickRegion(ivBack, 40, 40, 40, 40);
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void hideDevelopmentVersion() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The whole load is repeated on each resume, not only on first creation, so returning to
        // the screen re-reads the database and the running state.
        handler.post(task);
    }

    @Override
    public void onClick(View v) {

        if (v == ivBack) {
            finish();
        }

    }

    @Override
    public void onPause() {
        handler.removeCallbacks(task);
        if (resUpdater != null) {
            // The flag is volatile so the worker thread sees it. The thread only checks it before
            // each entry, so it stops at the next entry boundary and then returns without sending
            // 263.
            resUpdater.aborted = true;
            resUpdater = null;
        }
        super.onPause();
    }

    Runnable task = new Runnable() {
        @Override
        public void run() {

            Map<String, ProcessEntity> runningProcessMap = FindProcessAction.getRunningProcessMap();
            ProcessEntity piEntity;
            try {
                Map<String, ProcessEntity> runningMap = runningProcessMap;
                final List<WhiteProcessInfo> list = dbUtils.findAll(WhiteProcessInfo.class);

                if (list != null) {
                    for (WhiteProcessInfo w : list) {
                        AppInfo appInfo = w.getAppInfo();
                        if (appInfo != null) {
                            String packageName = appInfo.getPkgName();
                            boolean isPkgInstalled = AppUtils.isPkgInstalled(packageName);
                            if (isPkgInstalled) {
                                // A package found in the running-process map is reused from that
                                // map and marked running. Any other installed package gets a fresh
                                // entity from loadAppInfo, marked not running. An uninstalled
                                // package sends no message at all. Example: three records with one
                                // uninstalled and one running give two 259 messages.
                                if (runningMap != null && runningMap.keySet().contains(packageName)) {
                                    piEntity = runningMap.get(packageName);
                                    piEntity.setRunning(true);
                                    piEntity.setWhiteProcessUserAdd(w.isUserAdd());
                                    // The handler casts msg.obj back to ProcessEntity, so the
                                    // object passed here must be that type.
                                    handler.sendMessage(ActionMessage.obtain(259, piEntity));
                                } else {
                                    piEntity = AppUtils.loadAppInfo(mContext, packageName);
                                    piEntity.setRunning(false);
                                    piEntity.setWhiteProcessUserAdd(w.isUserAdd());
                                    handler.sendMessage(ActionMessage.obtain(259, piEntity));
                                }
                            }
                        }
                    }
                    // This is sent after all the 259 messages on the same handler, so the icon
                    // thread only starts once every entry is already in the adapter.
                    handler.sendMessage(ActionMessage.obtain(262, ""));
                } else {
                    // A null result and a DbException both end in 260 instead of 262, so no icon
                    // thread is started.
                    handler.sendMessage(ActionMessage.obtain(260, ""));
                }
            } catch (DbException e) {
                handler.sendMessage(ActionMessage.obtain(260, ""));
            }
        }
    };

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        // Returning false leaves the click unconsumed, so the list's default handling still
        // applies.
        return false;
    }

    @Override
    public View getPinnedHeader() {
        // Inflated once and reused; with no parent given, the layout params must be set by hand.
        if (mHeaderView == null) {
            mHeaderView = (ViewGroup) getLayoutInflater().inflate(R.layout.group, null);
            mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }
        return mHeaderView;
    }

    @Override
    public void updatePinnedHeader(int firstVisibleGroupPos) {
        // firstVisibleGroupPos must be a valid group index, and the adapter's groups are cast to
        // ProcessType.
        ProcessType firstVisibleGroup = (ProcessType) whiteListExpandableListAdapter.getGroup(firstVisibleGroupPos);
        TextView tvGroup = (TextView) getPinnedHeader().findViewById(R.id.tv_group);
        TextView tvCount = (TextView) getPinnedHeader().findViewById(R.id.tv_count);
        tvGroup.setText(firstVisibleGroup.getProcessType());
        // Concatenating with "" turns the count into a String, so setText does not treat a number
        // as a resource id.
        tvCount.setText("" + firstVisibleGroup.getCount());
    }

    /**
     * Static, so it holds no hidden reference to the activity; the activity is passed in only to
     * reach its PackageManager.
     */
    private static final class ResourceUpdaterThread extends Thread {
        private List<ProcessEntity> list;
        volatile boolean aborted;
        private Activity ac;
        private Handler handler;

        ResourceUpdaterThread(Activity ac, List<ProcessEntity> list, Handler handler) {
            super("ResourceUpdater");
            this.ac = ac;
            this.list = list;
            this.handler = handler;
        }

        public void run() {
            // 包管理类
            PackageManager pm = ac.getPackageManager();
            // 遍历所有的程序
            for (ProcessEntity piEntity : this.list) {
                if (aborted) {
                    return;
                }
                PackageInfo packageInfo = null;
                // Any failure here, such as a package removed after listing, leaves packageInfo
                // null, and that entry just keeps no icon.
                try {
                    packageInfo = pm.getPackageInfo(piEntity.getAppInfo().getPkgName(),
                            PackageManager.GET_ACTIVITIES);
                } catch (Throwable t) {
                }
                if (packageInfo != null && piEntity != null) {
                    try {
                        // Large icons can raise OutOfMemoryError. It is caught per entry, so the
                        // remaining entries are still processed. Icons are set on this worker
                        // thread, and the list is only redrawn when 263 arrives.
                        piEntity.setIcon(packageInfo.applicationInfo.loadIcon(pm));
                    } catch (OutOfMemoryError oom) {
                        oom.printStackTrace();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }

            // 图标加载完成
            handler.sendEmptyMessage(263);
        }
    }

    class DataHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 259:
                    whiteListExpandableListAdapter.addItem((ProcessEntity) msg.obj);
                    whiteListExpandableListAdapter.notifyDataSetChanged();
                    break;
                case 262:
                    // Stops any earlier icon thread first so that only the newest one keeps
                    // loading icons into the adapter's entries.
                    if (resUpdater != null) {
                        resUpdater.aborted = true;
                    }
                    // Passes the outer handler so that message 263 comes back to this same switch.
                    resUpdater = new ResourceUpdaterThread(WhiteListActivity.this,
                            whiteListExpandableListAdapter.getAllWhiteList(),
                            handler);
                    resUpdater.start();
                    break;
                case 263:
                    // The list is redrawn to show the new icons before the adapter's default sort
                    // is applied.
                    whiteListExpandableListAdapter.notifyDataSetChanged();
                    if (whiteListExpandableListAdapter != null) {
                        whiteListExpandableListAdapter.sortDefault();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

}
