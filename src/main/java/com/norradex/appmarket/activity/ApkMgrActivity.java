/*
 * Scans a fixed list of external-storage folders for .apk files on a worker thread, reads each
 * archive through the PackageManager into an ApkInfoEntity, and shows them in a checkable list
 * with a footer for one-tap deletion. The scanner's onComplete callback posts the entities as a
 * MSG_SCAN_FILE message, and handleMessage makes them the new mData, resets the adapter so every
 * row is checked, and recomputes totalSize and apkCount. Row checkboxes and the select-all box
 * then adjust those two totals step by step and rewrite the title and button through
 * refreshBtnAndTitle. Deleting removes the checked files, sums their recorded sizes and opens
 * ClearFinishActivity with a formatted summary. fileScanner is created in initData, and every
 * onResume starts a new scan.
 */
package com.norradex.appmarket.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinoria.sdk.common.util.FileScanner;
import com.norradex.appmarket.R;
import com.norradex.appmarket.base.BaseActivity;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.itemview.ApkFileMgrItemView;
import com.norradex.appmarket.manager.ApkManager;
import com.norradex.appmarket.utils.MemoryUtils;
import com.norradex.appmarket.utils.action.FindTrashAction;
import com.norradex.appmarket.widget.EmptyDownLoadView;
import com.norradex.appmarket.widget.LoadingView;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 管理本地APK文件的列表展示
 */
public class ApkMgrActivity extends BaseActivity implements View.OnClickListener,
        FileScanner.FileScannerListener , Handler.Callback{

    /**
     * handleMessage acts only on this value, and it is sent by both the scan callback and the
     * partial delete with an entity list as obj.
     */
    private static final int MSG_SCAN_FILE = 0;
    private static final int DELETE_APK_FINISH = 1;// 删除安装包完成标示

    TextView title;

    /**
     * Holds the count-and-size summary, which refreshBtnAndTitle rewrites whenever the checked
     * totals change.
     */
    TextView mTextViewTitle;
    Button mDetButton;
    CheckBox mTopCheckBox;
    FileScanner fileScanner;

    PullToRefreshListView refreshView;
    ApkMgrAdapter mListAdapter;
    ListView mListView;
    private EmptyDownLoadView mEmptyDownLoadView = null;
    /**
     * After setData the adapter holds this same list object, so the in-place removals during
     * deletion change the adapter's data too; handleMessage swaps in a new list object instead.
     */
    ArrayList<ApkInfoEntity> mData = new ArrayList<ApkInfoEntity>();

    private LoadingView mLoadingView = null;

    /**
     * Built with this activity as its Callback and created on the thread that constructs the
     * activity, so messages posted from the scan thread are handled there by handleMessage.
     */
    Handler mHandler = new Handler(this);

    /**
     * Scratch total for getAllSize, which resets it on every call.
     */
    private long allSize;
    /**
     * apkCount and totalSize describe the currently checked rows and are what the title and delete
     * button display.
     */
    private int apkCount;
    private long totalSize = 0;

    /**
     * addSize and subSize start at zero and only refreshSize changes them, each time by the same
     * amount in opposite directions, so addSize always equals minus subSize: the net bytes checked
     * since creation, used only in log output.
     */
    private long addSize;
    private long subSize;

    private LinearLayout layoutClear;

    /**
     * The last list received by handleMessage.
     */
    private ArrayList<ApkInfoEntity> list = null;
    
    /** 内部存储路径 */
    private static String[] apkDirInternal = {"/data", };
    /** 外部存储路径 */
    private static String[] apkDirExternal = {"/sdcard",};
    
    static{
        // The static block replaces both initial arrays when the class loads.
        String[] apkDirInternal1 = {"/sys", "/system","/data/app", "/etc",
                "/acct", "/bin", "/dev", "/home", "/media","/proc",
                "/srv", "/usr", "/boot", "/lib", "/cache", "/tmp",
                "/res", "/mnt/asec", "/data/hwvefs" };
        apkDirInternal = apkDirInternal1;
        
        // Every entry is built once at class load from the external storage root, so the paths
        // stay fixed for the life of the process; the root itself is included, and the last entry
        // comes from ApkManager, which must therefore be usable during class initialisation.
        String[] apkDirExternal1 = {
                Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download",  // 默认下载目录
                Environment.getExternalStorageDirectory().getAbsolutePath()+"/UCDownloads/",  // UC浏览器默认下载目录
                Environment.getExternalStorageDirectory().getAbsolutePath()+"/baidu/AppSearch/downloads",// 百度手机助手安装包下载目录
                Environment.getExternalStorageDirectory().getAbsolutePath()+"/PandaSpace/apps",    //PandaSpace
                Environment.getExternalStorageDirectory().getAbsolutePath()+"/Yingyonghui/apk", //应用汇
                Environment.getExternalStorageDirectory().getAbsolutePath()+"/gomarket/download",// gomarket
                Environment.getExternalStorageDirectory().getAbsolutePath()+"/mumayi/download",//木蚂蚁
                Environment.getExternalStorageDirectory().getAbsolutePath()+"/mm/download",// 移动手机助手
                Environment.getExternalStorageDirectory().getAbsolutePath()+"/wostore",//联通软件商店
                Environment.getExternalStorageDirectory().getAbsolutePath()+"/gfan/market",//机锋
                Environment.getExternalStorageDirectory().getAbsolutePath()+"/nDuoaMarket",//N多
                Environment.getExternalStorageDirectory().getAbsolutePath()+"/hispace/application",//华为
                Environment.getExternalStorageDirectory().getAbsolutePath()+"/aoramarket/download",//安卓
                Environment.getExternalStorageDirectory().getAbsolutePath()+"/.LeStore/download",
                Environment.getExternalStorageDirectory().getAbsolutePath()+"/ggmarket",//机锋2
                Environment.getExternalStorageDirectory().getAbsolutePath()+"/wandoujia/app",// 豌豆荚
                Environment.getExternalStorageDirectory().getAbsolutePath()+"/360Download",//360
                Environment.getExternalStorageDirectory().getAbsolutePath()+"/JHDownLoad",
                Environment.getExternalStorageDirectory().getAbsolutePath(),//SDCard 根目录
                Environment.getExternalStorageDirectory().getAbsolutePath()+"/kbrowser_fast/kbrowser_apk",//猎豹浏览器下载目录
                com.norradex.appmarket.manager.ApkManager.getInstance().getApkPath()// 本应用的安装包下载目录
        };
        apkDirExternal=apkDirExternal1;
     }

    /**
     * Extends the app entity with the archive's file path, which install and delete both use, and
     * its decoded icon, which is null when the archive could not be read.
     */
    public static class ApkInfoEntity extends AppInfoEntity {

        String apkPath;

        Drawable localIcon;

        public void setPath(String filePath) {
            apkPath = filePath;
        }

        public String getPath() {
            return apkPath;
        }

        public void setLocalIcon(Drawable bitmap) {
            localIcon = bitmap;
        }

        public Drawable getLocalIcon() {
            return localIcon;
        }
    }

    /**
     * Keeps mCheck as an array parallel to mData, with mCheck[i] holding the check state of row i.
     * Each row is an ApkFileMgrItemView that reports check and install taps back through onCheck
     * and onInstallClick.
     */
    private class ApkMgrAdapter extends BaseAdapter implements
            ApkFileMgrItemView.onViewClickListener {

        private Context mContext;
        ArrayList<ApkInfoEntity> mData;
        /**
         * Null while there is no data. During a partial delete, rows are removed from mData while
         * this array keeps its length until the next setData, so reads guard the index with
         * position < mCheck.length.
         */
        boolean[] mCheck = null;

        public ApkMgrAdapter(Context context) {

            mContext = context;
        }

        /**
         * Every row starts checked and the top box is ticked. For null or empty data, mCheck
         * becomes null, so getCheckedCount returns 0 and setCheckAll does nothing, while the top
         * box keeps its previous state.
         */
        public void setData(ArrayList<ApkInfoEntity> data) {
            mData = data;

            mCheck = null;
            if (mData != null && mData.size() > 0) {
                mCheck = new boolean[mData.size()];

                for (int i = 0; i < mCheck.length; i++) {
                    mCheck[i] = true;
                }
                mTopCheckBox.setChecked(true);
            }

        }

        /**
         * Uses the given array as it is, with no check that its length matches data.
         */
        public void setData(ArrayList<ApkInfoEntity> data, boolean[] checklist) {
            mData = data;
            mCheck = checklist;
        }

        /**
         * Redraws only when there is a check array, so calling it with no data changes nothing on
         * screen.
         */
        public void setCheckAll(boolean check) {
            if (mCheck != null) {
                for (int i = 0; i < mCheck.length; i++) {
                    mCheck[i] = check;
                }

                notifyDataSetInvalidated();
            }
        }

        public int getCheckedCount() {
            int count = 0;
            if (mCheck != null) {
                for (int i = 0; i < mCheck.length; i++) {
                    if (mCheck[i]) {
                        count++;
                    }
                }
            }
            return count;
        }

        public boolean[] getDataCheckState() {
            return mCheck;
        }

        @Override
        public int getCount() {
            return (mData != null) ? mData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null when there is no data or the position is past the end, instead of
            // throwing.
            return (mData != null && position < mData.size()) ? mData
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The click listener is attached only to newly created views, because recycled views
         * already point at this same adapter. applyData receives the position so that later
         * callbacks report the correct index.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ApkFileMgrItemView itemView;
            if (convertView == null) {
                itemView = new ApkFileMgrItemView(mContext);
                itemView.setOnViewClickListener(this);
            } else {
                itemView = (ApkFileMgrItemView) convertView;
            }

            if (mCheck != null && position < mCheck.length) {
                itemView.setCheck(mCheck[position]);
            }
            itemView.applyData(mData.get(position), position);

            return itemView;
        }

        /**
         * Records the new state, adjusts the running totals, then syncs the select-all box and
         * footer; the index passed in is the adapter position given to applyData.
         */
        @Override
        public void onCheck(boolean check, int item) {
            if (mCheck != null && item < mCheck.length) {
                mCheck[item] = check;
            }
            refreshSize(check, item);

            System.out.println("总大小：" + totalSize + ","
                    + MemoryUtils.formatFileSize(totalSize, false));

            System.out.println(check + "::" + item);
            System.out.println("集合中元素个数："+mData.size());
            System.out.println("减去的大小："+subSize);
            System.out.println("增加的大小："+addSize);
            System.out.println(mData.get(item).getTotalBytes());
            changeBtnStatus();

        }

        /**
         * The new state alone decides the direction. For example, with totalSize 5000 and apkCount
         * 2, unchecking a row whose size string is "2000" leaves 3000 and 1, and the title is
         * redrawn before addSize and subSize move.
         */
        private void refreshSize(boolean check, int item) {
            // 当前选中项未选 Apk 包大小减去
            if (!check && mData != null) {
                totalSize = totalSize
                        - Integer.valueOf(mData.get(item).getTotalBytes())
                                .intValue();
                refreshBtnAndTitle(totalSize, --apkCount);

                subSize = subSize
                        + Integer.valueOf(mData.get(item).getTotalBytes())
                                .intValue();
                addSize = addSize
                        - Integer.valueOf(mData.get(item).getTotalBytes())
                                .intValue();
            } else if (check && mData != null) {
                // 当前选中项已选中Apk包大小增加
                totalSize = totalSize
                        + Integer.valueOf(mData.get(item).getTotalBytes())
                                .intValue();
                refreshBtnAndTitle(totalSize, ++apkCount);

                addSize = addSize
                        + Integer.valueOf(mData.get(item).getTotalBytes())
                                .intValue();
                subSize = subSize
                        - Integer.valueOf(mData.get(item).getTotalBytes())
                                .intValue();
            }
        }

        /**
         * Three cases: all rows checked ticks the top box; some checked unticks it and shows the
         * footer; none checked unticks it and hides the footer. With 3 rows and 2 checked, the
         * second case applies. The footer animation plays only when its visibility actually
         * changes.
         */
        private void changeBtnStatus() {
            // 当前选中的item项不为0并且选中的条目数等于条目数
            if (getCheckedCount() > 0 && getCheckedCount() == getCount()) {
                mTopCheckBox.setChecked(true);
                if (layoutClear.getVisibility() != View.VISIBLE) {
                    layoutClear.setVisibility(View.VISIBLE);
                    layoutClear.startAnimation(AnimationUtils.loadAnimation(
                            ApkMgrActivity.this, R.anim.footer_appear));

                }

            } else if (getCheckedCount() > 0
                    && getCheckedCount() != getCount()) {
                // 当前选中的item项不为0并且选中的条目数不等于条目数
                mTopCheckBox.setChecked(false);
                if (layoutClear.getVisibility() != View.VISIBLE) {
                    layoutClear.setVisibility(View.VISIBLE);
                    layoutClear.startAnimation(AnimationUtils.loadAnimation(
                            ApkMgrActivity.this, R.anim.footer_appear));
                }

            } else if (getCheckedCount() == 0) {
                // 当前选中的item项为0
                mTopCheckBox.setChecked(false);
                if (layoutClear.getVisibility() != View.INVISIBLE) {
                    layoutClear.setVisibility(View.INVISIBLE);
                    layoutClear.startAnimation(AnimationUtils.loadAnimation(
                            ApkMgrActivity.this, R.anim.footer_disappear));
                }
            }

        }

        /**
         * Passes the archive path to ApkManager. Taps on positions outside the current data are
         * ignored.
         */
        @Override
        public void onInstallClick(int item) {
            if (mData != null && item < mData.size()) {
                ApkInfoEntity entity = mData.get(item);
                ApkManager.getInstance().installApk2(mContext, entity.getPath());
            }
        }

    }

    /**
     * Returns null for a null or empty path, and otherwise always returns an entity, though parts
     * of it may be null when the archive cannot be read.
     */
    public ApkInfoEntity getApkInfo(String path) {
        ApkInfoEntity entity = null;
        if (path != null && !path.equals("")) {
            entity = new ApkInfoEntity();
            String appSize = null;
            String appVer = null;
            String appName = null;
            String appPkg = null;
            int appVerCode = 0;
            Drawable appIcon = null;
            // 已安装的全部应用程序
            try {
                // The installed-package list is fetched first so the installed check further down
                // can compare package names against it.
                List<PackageInfo> installPkgInfoList = getPackageManager()
                        .getInstalledPackages(0);
                PackageManager pm = getPackageManager();
                // Reads the manifest of an archive that is not installed; the result is null when
                // the file cannot be read as a package.
                PackageInfo info = pm.getPackageArchiveInfo(path,
                        PackageManager.GET_ACTIVITIES);
                if (info != null) {
                    appVer = info.versionName; // 获得版本号
                    appPkg = info.packageName; // 获得包名
                    appVerCode = info.versionCode;
                    if (info != null) {
                        ApplicationInfo appInfo = info.applicationInfo;
                        // Pointing both source paths at the archive lets loadLabel and loadIcon
                        // load the resources from the archive file itself.
                        appInfo.sourceDir = path;
                        appInfo.publicSourceDir = path;
                        appName = appInfo.loadLabel(getPackageManager())
                                .toString();
                        appIcon = appInfo.loadIcon(getPackageManager());// 设置Apk图标
                    }
                }

                // The size is stored as a decimal string of the byte length, and stays null when
                // the path is not a regular file.
                File file = new File(path);
                if (file != null && file.isFile()) {
                    appSize = String.valueOf(file.length());
                }
                // The fields are set even when parsing failed, so the entity carries a path and
                // size with null name and version. An exception thrown earlier still leaves a
                // non-null entity, and the catch block gives it the path and size.
                entity.setTotalBytes(appSize);
                entity.setName(appName);
                entity.setPackageName(appPkg);
                entity.setVersionCode(appVerCode);
                entity.setVersionName(appVer);
                entity.setLocalIcon(appIcon);
                entity.setPath(path);

                // 是否已安装
                boolean bInstall = false;
                // Linear search by package name. When the archive could not be read, the package
                // name is null, no equals call matches it, and the entity is treated as not
                // installed.
                for (int i = 0; i < installPkgInfoList.size(); i++) {
                    PackageInfo pkgInfoTmp = installPkgInfoList.get(i);
                    if (pkgInfoTmp.packageName.equals(entity.getPackageName())) {
                        bInstall = true;
                        break;
                    }
                }
                if (bInstall) {
                    entity.setAppStatus(6);
                } else {
                    entity.setAppStatus(4);
                }
            } catch (Exception e) {
                // The path is always set here, and the size only when it was not already recorded
                // before the failure.
                e.printStackTrace();
                entity.setPath(path);
                File file = new File(path);
                if (entity.getTotalBytes() == null && file.isFile()) {
                    entity.setTotalBytes(String.valueOf(file.length()));
                }
            }
        }
        return entity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must be called before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_apk_mgr);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means this screen shows no options menu.
        return false;
    }

    @Override
    protected void findView() {
        title = (TextView) findViewById(R.id.id_title_name);
        title.setText(R.string.title_activity_apk_mgr);
        layoutClear = (LinearLayout) findViewById(R.id.layoutClear);
        mDetButton = (Button) findViewById(R.id.delButton);
        mTopCheckBox = (CheckBox) findViewById(R.id.selectAll);
        mTextViewTitle = (TextView) findViewById(R.id.titleDescription);
        refreshView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // The adapter is attached to the list inside the pull-to-refresh widget with mData still
        // empty, so mCheck stays null until the first scan result arrives.
        mListView = refreshView.getRefreshableView();
        mListAdapter = new ApkMgrAdapter(this);
        mListAdapter.setData(mData);
        mListView.setAdapter(mListAdapter);
        mListAdapter.notifyDataSetChanged();

        mLoadingView = (LoadingView) findViewById(R.id.id_activity_appdetail_comemnt_fullscreen_loading);
        mEmptyDownLoadView = (EmptyDownLoadView) findViewById(R.id.empty_layout);
        mEmptyDownLoadView.setEmptyIcon(R.drawable.emtpy_bg);
        mEmptyDownLoadView.setEmptyTips(R.string.apk_not_found);
        // 隐藏去逛逛去按钮
        mEmptyDownLoadView
                .setGotoDownloadVisiable(8);
    }

    @Override
    protected void setListener() {
        // The delete button and the select-all box both go to onClick, which tells them apart by
        // view id.
        mDetButton.setOnClickListener(this);
        mTopCheckBox.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        fileScanner = new FileScanner();
        // Registering this activity makes onComplete and onProgress receive the scan results.
        fileScanner.setFileScannerListener(this);
        PhoneClearActivity.setResidualChange(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume shows the loading view, hides the list and starts a fresh scan;
        // handleMessage swaps the two back once results arrive.
        mLoadingView.setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.GONE);
        FileScan();

        // If rows are still checked from an earlier scan, the footer is shown right away, without
        // animation.
        if (mListAdapter.getCheckedCount() > 0) {
            layoutClear.setVisibility(View.VISIBLE);
        }
    }

    public void FileScan() {
        // Each call starts its own thread, so the UI thread is not held during the scan, and
        // repeated resumes can start scans that overlap.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (fileScanner != null) {
                    fileScanner.scanFile(apkDirExternal, false, ".apk");
                }

            }
        }).start();

    }

    @Override
    public void onClick(View view) {
        // The freed bytes are summed as long from each entity's size string.
        long totalBytes=0;
        switch (view.getId()) {
        // Checking the box selects every row and sets the totals from getAllSize and the row
        // count; unchecking sets both to zero. For files of 1000, 2000 and 3000 bytes, checking
        // gives totalSize 6000 and apkCount 3.
        case R.id.selectAll:
            CheckBox ck = (CheckBox) view;
            mListAdapter.setCheckAll(ck.isChecked());
            System.out.println(ck.isChecked());
            System.out.println(layoutClear.getVisibility());
            // ListView选中项改变成 checkBox 选中状态
            if (ck.isChecked()) {
                totalSize = getAllSize();
                apkCount = mData.size();
                refreshBtnAndTitle(totalSize, apkCount);

            } else if (!ck.isChecked()) {
                totalSize = 0;
                apkCount = 0;
                refreshBtnAndTitle(totalSize, apkCount);

            }
            System.out.println("全选后总大小：" + totalSize + ","
                    + MemoryUtils.formatFileSize(totalSize, false));

            // The footer toggles only between VISIBLE and INVISIBLE, and animates only on a real
            // change.
            if (layoutClear.getVisibility() == View.INVISIBLE && mTopCheckBox.isChecked()) {
                layoutClear.setVisibility(View.VISIBLE);
                layoutClear.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.footer_appear));

            } else if (layoutClear.getVisibility() == View.VISIBLE && !mTopCheckBox.isChecked()) {
                layoutClear.setVisibility(View.INVISIBLE);
                layoutClear.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.footer_disappear));
            }
            break;
        // There are two delete paths: one when the top box is ticked, which removes everything,
        // and one that removes only the rows whose check flag is set.
        case R.id.delButton:
            if (mListAdapter == null || mListAdapter.getCheckedCount() <= 0) {
                Toast.makeText(this,
                        "无选中的条目", Toast.LENGTH_SHORT).show();
            } else if (mListAdapter != null && mListAdapter.getCheckedCount() > 0) {

                boolean[] checkStaus = mListAdapter.getDataCheckState();
                if (checkStaus != null && mTopCheckBox.isChecked()
                        && mData != null) {

                    // 全选后删除，所有安装包删除
                    for (ApkInfoEntity entity : mData) {
                        try {
                            String filePath = entity.getPath();
                            File file = new File(filePath);
                            if (file.exists()) {
                                // Bytes are counted only for files that still exist, so a file
                                // already gone adds nothing to the freed size.
                                FindTrashAction.removeApkfile(file);
                                if (entity.getTotalBytes() != null) {
                                    totalBytes += Long.parseLong(entity.getTotalBytes());
                                }
                                file.delete();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // 将数据位清空
                    int j = mData.size();
                    mData.clear();
                    // 更新数据
                    mListAdapter.setData(mData);
                    mListAdapter.notifyDataSetChanged();
                    
                    sendToActivity(totalBytes,  j);

                    finish();

                } else if (checkStaus != null
                        && checkStaus.length <= mData.size()) {
                    int j = 0;
                    for (int i = 0; i < checkStaus.length; i++) {
                        if (checkStaus[i]) {
                            ApkInfoEntity entity = mData.get(i - j);
                            try {
                                String filePath = entity.getPath();
                                File file = new File(filePath);
                                if (file.exists()) {
                                    FindTrashAction.removeApkfile(file);
                                    if (entity.getTotalBytes() != null) {
                                        totalBytes += Long.parseLong(entity
                                                .getTotalBytes());
                                    }
                                    file.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            mData.remove(i - j);
                            j++;
                        }

                    }
                    // 刷新UI
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_SCAN_FILE;
                    msg.obj = mData;
                    mHandler.sendMessageDelayed(msg, 100);
                    if (mData.size() <= 0) {
                        mTopCheckBox.setChecked(false);
                    }
                    
                    // Reports the removed-row count and opens the finish screen, which also
                    // finishes this activity.
                    sendToActivity(totalBytes, j);
                }

            }
            break;
        }
    }

    /** 跳转到清理结束页，并带上清理结果
     * @param totalBytes 释放的字节数
     * @param apkNumber 清除的安装包个数
     */
    private void sendToActivity(long totalBytes, int apkNumber) {
        // The row count and the formatted byte size are wrapped in font tags so they appear in
        // orange. For example, 2 files totalling 3000 bytes give "2个" and the formatted form of
        // 3000.
        CharSequence text=Html.fromHtml("为您清除了<font color=#F88B03>"+apkNumber+"个</font>安装包，释放<font color=#F88B03>"+MemoryUtils.formatFileSize(totalBytes, false)+"</font>存储空间！");
        Intent intent = new Intent(this,
                ClearFinishActivity.class);
        intent.putExtra("text", text);
        startActivity(intent);
        // Finishing after starting the next screen takes this list off the back stack, so going
        // back does not return to it.
        finish();
    }

    /**
     * Turns each found file into an entity and posts the whole list to the main thread. When files
     * is null, no message is sent and the loading view stays up; an empty list does get posted and
     * shows the empty view.
     */
    @Override
    public void onComplete(ArrayList<File> files) {
        Message msg;

        if (files != null) {
            ArrayList<ApkInfoEntity> list = new ArrayList<ApkInfoEntity>();
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                String filePath = file.getAbsolutePath();
                ApkInfoEntity entitiy = getApkInfo(filePath);
                // An absolute path is never empty, so getApkInfo returns an entity here. An
                // archive whose label could not be read gets a fixed name and no icon, so it still
                // appears as a row.
                if (entitiy.getName() == null) {
                    entitiy.setName("未知安装包");
                    entitiy.setLocalIcon(null);
                }
                list.add(entitiy);
            }
            msg = mHandler.obtainMessage();
            msg.what = MSG_SCAN_FILE;
            msg.obj = list;
            mHandler.sendMessageDelayed(msg, 100);

    }
    }

    @Override
    public void onProgress(int progress, ArrayList<File> files) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_SCAN_FILE:
            list = (ArrayList<ApkInfoEntity>) msg.obj;
           
            // Only the empty view, the loading view and the footer change here. mData and the
            // adapter keep their previous contents.
            if (list == null || list.size() == 0) {
                mEmptyDownLoadView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                layoutClear.setVisibility(View.INVISIBLE);
                System.out.println("layoutclear invisible");
            } else {
                mEmptyDownLoadView.setVisibility(View.GONE);
                mData = list;

                mListAdapter.setData(mData);
                mListAdapter.notifyDataSetChanged();

                // 列表重新加载后全部选中，总大小重新计算
                totalSize = 0;
                // apkCount becomes the full list size as soon as any entry has a size. For sizes
                // "1000" and "2000", totalSize becomes 3000 and apkCount 2, and the title shows 2
                // packages with the formatted total.
                for (ApkInfoEntity entity : list) {
                    if (entity.getTotalBytes() != null) {
                        totalSize = totalSize
                                + Integer.parseInt(entity.getTotalBytes());

                        apkCount = list.size();
                        System.out.println("需要清理的应用的个数：" + apkCount);
                    }
                }

                if (list != null) {

                    showBtn();
                    refreshBtnAndTitle(totalSize, apkCount);
                }
                // The loading view hides only after the adapter and title are updated, so the list
                // never appears with stale totals.
                mLoadingView.setVisibility(View.GONE);
                refreshView.setVisibility(View.VISIBLE);
            }

            break;

        default:
            break;
        }
        return false;
    }

    public void hideBtn() {
        // Hides the footer with an animation only when it is not already INVISIBLE.
        if (layoutClear.getVisibility() != View.INVISIBLE) {
            layoutClear.setVisibility(View.INVISIBLE);
            layoutClear.startAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.footer_disappear));
        }

    }

    /**
     * Sums the sizes of every row, checked or not, and skips entries with no size. Select-all uses
     * it because at that moment every row is checked.
     */
    public long getAllSize() {
        allSize = 0;
        if (mData != null) {
            System.out.println(mData.size() + "-----------");
            for (ApkInfoEntity entity : mData) {
                if (entity.getTotalBytes() != null) {
                    allSize = allSize
                            + Integer.parseInt(entity.getTotalBytes());
                }
            }
        }

        return allSize;

    }

    public void showBtn() {
        // Shows the footer with an animation only when it is not already visible.
        if (layoutClear.getVisibility() != View.VISIBLE) {
            layoutClear.setVisibility(View.VISIBLE);
            layoutClear.startAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.footer_appear));
        }

    }

    /**
     * The same formatted size string appears in both the title and the delete button, so the two
     * always show the same value.
     */
    public void refreshBtnAndTitle(long size, int count) {
        String strSize = MemoryUtils.formatFileSize(size, false);
        String strTitle = String
                .format("共%d个安装包，占用%s内存", count, strSize);
        mTextViewTitle.setText(strTitle);
        mDetButton.setText("一键清理" + strSize);
    }

    @Override
    protected void hideDevelopmentVersion() {
    }

}
