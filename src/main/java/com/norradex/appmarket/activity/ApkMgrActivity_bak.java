/*
 * Finds APK installer files in common download folders on external storage, shows them in a
 * checkable list, and deletes the checked ones. A background FileScanner thread reports paths to
 * onComplete, which parses each archive through PackageManager and posts the result to mHandler,
 * so handleMessage fills the list on the thread that built the activity. The activity and its
 * adapter hold the same mData list, with a parallel boolean array of check states. Deleting files
 * updates the list and title, then opens ClearFinishActivity with the file count and bytes freed.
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

public class ApkMgrActivity_bak extends BaseActivity implements View.OnClickListener, FileScanner.FileScannerListener,
	Handler.Callback {

    /**
     * The message code for a finished list, used both by scan results and by the refresh after a
     * partial delete.
     */
    private static final int MSG_SCAN_FILE = 0;
    private static final int DELETE_APK_FINISH = 1;

    TextView title;

    private LinearLayout layoutClear;

    Button mDetButton;

    CheckBox mTopCheckBox;
    TextView mTextViewTitle;
    PullToRefreshListView refreshView;

    ListView mListView;
    ApkMgrAdapter mListAdapter;
    private EmptyDownLoadView mEmptyDownLoadView = null;

    FileScanner fileScanner;

    /**
     * Holds the rows now shown; after setData the adapter keeps this same list object, so removing
     * from it also changes the adapter's rows.
     */
    ArrayList<ApkInfoEntity> mData = new ArrayList<ApkInfoEntity>();

    private LoadingView mLoadingView = null;
    /**
     * Built during field setup with no Looper argument, so it uses the looper of the thread that
     * creates the activity, and handleMessage runs there too.
     */
    Handler mHandler = new Handler(this);

    private static String[] apkDirInternal = { "/data" };
    private static String[] apkDirExternal = { "/sdcard" };
    static {
	/* 内部存储路径 */
	String appDirs[] = {
				"/sys",	"/system", "/data/app", "/etc",		"/acct", "/bin", "/dev", "/home", "/media",
				"/proc","/srv",	   "/usr",	    "/boot",	"/lib",	 "/cache","/tmp", "/res", "/mnt/asec","/data/hwvefs" };

	// Replaces the single default entry; FileScan reads only apkDirExternal.
	apkDirInternal = appDirs;

	/* 外部SDCard　(public) */
	String SDCardApkDir[] = { Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/Download",
			Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/UCDownloads/", /* UC浏览器下载应用 */
			Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/baidu/AppSearch/downloads", /* 百度手机助手 */
			Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/PandaSpace/apps",
			Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/Yingyonghui/apk", /* 应用汇下载 */
			Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/gomarket/download", /* Go市场 */
			Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/mumayi/download", /* 木蚂蚁下载 */
			Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/mm/download",
			Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/wostore", /* 联通沃商店 */
			Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/gfan/market", /* 机锋市场 */
			Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/nDuoaMarket",
			Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/hispace/application",
			Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/aoramarket/download", /* aora */
			Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/.LeStore/download", /* Le商店 */
			Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/ggmarket",
			Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/wandoujia/app", /* 豌豆荚 */
			Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/360Download", /* 360市场 */
			Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/JHDownLoad",
			Environment.getExternalStorageDirectory().getAbsolutePath(),
			ApkManager.getInstance().getApkPath()
	};

	apkDirExternal = SDCardApkDir;
    }

    /**
     * Adds to the app entity the archive's file path and the icon loaded from inside the archive,
     * neither of which an installed-app record has.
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
     * Returns null only for a null or empty path. Otherwise it always returns an entity, which may
     * be only partly filled if parsing throws. If the archive can't be parsed, name, package and
     * version stay null or 0 while size and path are still set.
     */
    public ApkInfoEntity getApkInfo(String path) {
	ApkInfoEntity entity = null;
	if (path == null || path.equals("")) {
	    return entity;
	}

	entity = new ApkInfoEntity();
	try {
	    String appSize = null;
	    int appVerCode = 0;
	    String appVer = null;
	    String appName = null;
	    String appPkg = null;
	    Drawable appIcon = null;

	    List<PackageInfo> installPkgInfoList = getPackageManager().getInstalledPackages(0);

	    // 解析安装包信息
	    PackageManager pm = getPackageManager();
	    // GET_ACTIVITIES also fills in the activity list, although only version, package and
	    // applicationInfo are read here.
	    PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
	    if (info != null) {
		// 应用程序信息包含在 info(PackageInfo) 中
		appVer = info.versionName;
		appPkg = info.packageName;
		appVerCode = info.versionCode;
		if (info != null) {
		    ApplicationInfo appInfo = info.applicationInfo;
		    // Pointing both source dirs at the archive lets loadLabel and loadIcon read resources
		    // from the uninstalled APK; without this they have no file to load from.
		    appInfo.sourceDir = path;
		    appInfo.publicSourceDir = path;
		    appName = appInfo.loadLabel(getPackageManager()).toString();
		    appIcon = appInfo.loadIcon(getPackageManager());
		}

	    }

	    File file = new File(path);
	    if (file != null && file.isFile()) {
		// The size is stored as a decimal string of the byte count, for example "2048576". Callers
		// parse it back with Integer.parseInt.
		appSize = String.valueOf(file.length());
	    }

	    entity.setTotalBytes(appSize);
	    entity.setName(appName);
	    entity.setPackageName(appPkg);
	    entity.setVersionCode(appVerCode);
	    entity.setVersionName(appVer);
	    entity.setLocalIcon(appIcon);
	    entity.setPath(path);

	    boolean bInstall = false;

	    // Matches by package name only. An APK whose package is installed counts as installed even
	    // when the versions differ.
	    for (int i = 0; i < installPkgInfoList.size(); i++) {
		PackageInfo pkgInfoTmp = installPkgInfoList.get(i);
		if (pkgInfoTmp.packageName.equals(entity.getPackageName())) {
		    bInstall = true;
		    break;
		}
	    }
	    if (bInstall) {
		// Status 6 marks the package as installed and 4 as not installed. The item view reads
		// these codes.
		entity.setAppStatus(6);
	    } else {
		entity.setAppStatus(4);
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	}

	return entity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	/** 隐藏 title **/
	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.activity_apk_mgr);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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
	mListView = refreshView.getRefreshableView();

	// Binding the adapter to mData makes the adapter share the activity's list, which is empty
	// until the first scan result arrives.
	mListAdapter = new ApkMgrAdapter(this);
	mListAdapter.setData(mData);
	mListView.setAdapter(mListAdapter);
	mListAdapter.notifyDataSetChanged();

	mLoadingView = (LoadingView) findViewById(R.id.id_activity_appdetail_comemnt_fullscreen_loading);
	mEmptyDownLoadView = (EmptyDownLoadView) findViewById(R.id.empty_layout);
	mEmptyDownLoadView.setEmptyIcon(R.drawable.emtpy_bg);
	mEmptyDownLoadView.setEmptyTips(R.string.apk_not_found);
	mEmptyDownLoadView.setGotoDownloadVisiable(View.GONE);
    }

    @Override
    protected void setListener() {
	mDetButton.setOnClickListener(this);
	mTopCheckBox.setOnClickListener(this);
    }

    @Override
    protected void initData() {
	fileScanner = new FileScanner();
	fileScanner.setFileScannerListener(this);
	// Sets a static flag on PhoneClearActivity as soon as this screen starts.
	PhoneClearActivity.setResidualChange(true);
    }

    @Override
    protected void hideDevelopmentVersion() {
    }

    /**
     * Needs the views from findView and the scanner from initData. It shows the loading view and
     * starts a fresh scan each time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
	super.onResume();
	mLoadingView.setVisibility(View.VISIBLE);
	refreshView.setVisibility(View.GONE);
	FileScan();
	// Check states still left from an earlier list decide whether the footer shows right away,
	// before the new scan result replaces them.
	if (mListAdapter.getCheckedCount() > 0) {
	    layoutClear.setVisibility(View.VISIBLE);
	}
    }

    public void FileScan() {

	// Scanning the file system happens off the UI thread. Results arrive through onComplete,
	// registered in initData, and nothing here waits for them.
	new Thread(new Runnable() {
	    public void run() {
		if (fileScanner != null) {
		    fileScanner.scanFile(apkDirExternal, false, ".apk");
		}
	    }
	}).start();
    }

    @Override
    public void onClick(View view) {
	int delNumber = 0;
	long totalBytes = 0;
	switch (view.getId()) {
	case R.id.selectAll:
	    CheckBox ck = (CheckBox) view;
	    mListAdapter.setCheckAll(ck.isChecked());

	    // The footer animates only when its visibility really changes, so a second click in the
	    // same state does not replay the animation.
	    if (layoutClear.getVisibility() == View.INVISIBLE && mTopCheckBox.isChecked()) {
		layoutClear.setVisibility(View.VISIBLE);
		layoutClear.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_appear));
	    } else if (layoutClear.getVisibility() == View.VISIBLE && !mTopCheckBox.isChecked()) {
		layoutClear.setVisibility(View.INVISIBLE);
		layoutClear.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_disappear));
	    }
	    break;

	case R.id.delButton:
	    if (mListAdapter != null && mListAdapter.getCheckedCount() > 0) {
		boolean[] checkStaus = mListAdapter.getDataCheckState();

		// When the top box is ticked, every row in mData is deleted, whatever the per-row flags
		// say. The activity then reports and finishes, with no rescan.
		if (checkStaus != null && mTopCheckBox.isChecked() && mData != null) {
		    for (ApkInfoEntity entity : mData) {

			try {
			    String filePath = entity.getPath();
			    File file = new File(filePath);

			    if (file.exists()) {
				FindTrashAction.removeApkfile(file);

				if (entity.getTotalBytes() != null) {
				    // Sizes are summed only for files that still existed, so the total counts
				    // bytes actually removed from disk.
				    totalBytes += Integer.parseInt(entity.getTotalBytes());
				}
				file.delete();
			    }
			} catch (Exception e) {
			    e.printStackTrace();
			}

		    }
		    // 全部删除时，清空list；
		    delNumber = mData.size();
		    mData.clear();
		    mListAdapter.setData(mData);
		    mListAdapter.notifyDataSetChanged();
		    sendToActivity(totalBytes, delNumber);
		    finish();
		    return;

		}

		// This guard stops checkStaus from indexing past the list.
		if (checkStaus != null && checkStaus.length <= mData.size()) {

		    // Here j counts the rows already removed, so i - j maps an original index to its
		    // current place in the shrinking list. For example, with flags [true,false,true] over
		    // A,B,C, i=0 removes index 0 (A) and j becomes 1. Then i=2 removes index 1 (C), giving
		    // delNumber 2.
		    for (int i = 0, j = 0; i < checkStaus.length; i++) {

			if (checkStaus[i] == true) {

			    ApkInfoEntity entity = mData.get(i - j);

			    try {
				String filePath = entity.getPath();
				File file = new File(filePath);

				if (file.exists()) {
				    FindTrashAction.removeApkfile(file);

				    if (entity.getTotalBytes() != null) {
					totalBytes += Integer.parseInt(entity.getTotalBytes());
				    }
				    file.delete();
				}
			    } catch (Exception e) {
				e.printStackTrace();
			    }

			    // The row is removed even if its file was missing or deletion threw, so the list
			    // keeps only rows the user left unchecked.
			    mData.remove(i - j);
			    delNumber = (j + 1);
			    j++;
			}

		    }

		    // The one-argument setData resets every remaining row to checked and ticks the top
		    // box.
		    mListAdapter.setData(mData);
		    mListAdapter.notifyDataSetChanged();

		    // Posting the shrunken list reuses the scan-result path, so handleMessage recomputes
		    // the title, total size and button label.
		    Message msg = mHandler.obtainMessage();
		    msg.what = MSG_SCAN_FILE;
		    msg.obj = mData;
		    mHandler.sendMessageDelayed(msg, 100);
		    if (mData.size() <= 0) {
			mTopCheckBox.setChecked(false);
		    }

		    sendToActivity(totalBytes, delNumber);
		}
	    } else {
		Toast.makeText(this, "无选中的条目", Toast.LENGTH_SHORT).show();
	    }

	    break;
	}
    }

    private void sendToActivity(long totalBytes, int number) {
	// Builds HTML-styled text with the count and the formatted size highlighted, passed as the
	// "text" extra so ClearFinishActivity can show it as spans.
	CharSequence text = Html.fromHtml("为您清除了" + "<font color=#F88B03>" + number
		+ "个</font>安装包，释放<font color=#F88B03>" + MemoryUtils.formatFileSize(totalBytes, false)
		+ "</font>存储空间！");

	Intent intent = new Intent(ApkMgrActivity_bak.this, ClearFinishActivity.class);
	intent.putExtra("text", text);
	startActivity(intent);
    }

    /**
     * Keeps mCheck as a check flag for each row, parallel to mData. It updates the footer and top
     * box as flags change, and forwards install taps to ApkManager.
     */
    private class ApkMgrAdapter extends BaseAdapter implements ApkFileMgrItemView.onViewClickListener {

	private Context mContext;
	ArrayList<ApkInfoEntity> mData;
	boolean[] mCheck = null;

	public ApkMgrAdapter(Context context) {
	    mContext = context;
	}

	/**
	 * A non-empty list starts with every row checked and the top box ticked. A null or empty list
	 * leaves mCheck null, so getCheckedCount returns 0.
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
	 * Takes the caller's flag array as is and leaves the top box alone, unlike the one-argument
	 * form.
	 */
	public void setData(ArrayList<ApkInfoEntity> data, boolean[] checklist) {
	    mData = data;
	    mCheck = checklist;
	}

	public void setCheckAll(boolean check) {
	    if (mCheck != null) {
		for (int i = 0; i < mCheck.length; i++) {
		    mCheck[i] = check;
		}
		// Invalidating makes the list rebuild its rows so every checkbox shows the new flag.
		notifyDataSetInvalidated();
	    }
	}

	public int getCheckedCount() {
	    int count = 0;
	    if (mCheck != null) {
		for (int i = 0; i < mCheck.length; i++) {
		    if (mCheck[i] == true) {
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
	    return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
	    return (mData != null && position < mData.size()) ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ApkFileMgrItemView itemView;
	    // Recycled rows already have this adapter as their click listener, so it is set only on
	    // new views.
	    if (convertView == null) {
		itemView = new ApkFileMgrItemView(mContext);
		itemView.setOnViewClickListener(this);
	    } else {
		itemView = (ApkFileMgrItemView) convertView;
	    }

	    // The flag is set before applyData, and a position past the array keeps whatever check the
	    // recycled view last had.
	    if (mCheck != null && position < mCheck.length) {
		itemView.setCheck(mCheck[position]);
	    }
	    itemView.applyData(mData.get(position), position);
	    return itemView;
	}

	@Override
	public void onCheck(boolean check, int item) {
	    // Updates the flag from a row's checkbox and then syncs the top box and footer with the
	    // new count.
	    if (mCheck != null && item < mCheck.length) {
		mCheck[item] = check;
	    }

	    System.out.println(check + "::" + item);
	    System.out.println(mData.get(item).getTotalBytes());

	    changeBtnStatus();
	}

	private void changeBtnStatus() {
	    // All checked ticks the top box, some checked unticks it but keeps the footer, and none
	    // checked hides the footer. For example, 3 rows with 2 checked take the middle branch.
	    if (getCheckedCount() > 0 && getCheckedCount() == getCount()) {
		mTopCheckBox.setChecked(true);
		if (layoutClear.getVisibility() != View.VISIBLE) {
		    layoutClear.setVisibility(View.VISIBLE);
		    layoutClear.startAnimation(AnimationUtils.loadAnimation(ApkMgrActivity_bak.this, R.anim.footer_appear));
		}
	    } else if (getCheckedCount() > 0 && getCheckedCount() != getCount()) {
		mTopCheckBox.setChecked(false);
		if (layoutClear.getVisibility() != View.VISIBLE) {
		    layoutClear.setVisibility(View.VISIBLE);
		    layoutClear.startAnimation(AnimationUtils.loadAnimation(ApkMgrActivity_bak.this, R.anim.footer_appear));
		}
	    } else if (getCheckedCount() == 0) {
		mTopCheckBox.setChecked(false);
		if (layoutClear.getVisibility() != View.INVISIBLE) {
		    layoutClear.setVisibility(View.INVISIBLE);
		    layoutClear.startAnimation(AnimationUtils.loadAnimation(ApkMgrActivity_bak.this,
			    R.anim.footer_disappear));
		}
	    }
	}

	@Override
	public void onInstallClick(int item) {
	    // Out-of-range taps are ignored. Otherwise ApkManager gets the archive path to install.
	    if (mData != null && item < mData.size()) {
		ApkInfoEntity entity = mData.get(item);

		ApkManager.getInstance().installApk2(mContext, entity.getPath());
	    }
	}
    }

    /**
     * Runs on the scanner's thread, so it parses each file here and hands the finished list to
     * mHandler instead of touching views.
     */
    public void onComplete(ArrayList<File> files) {
	if (files != null) {
	    ArrayList<ApkInfoEntity> list = new ArrayList<ApkInfoEntity>();
	    // 未知应用
	    for (int i = 0; i < files.size(); i++) {
		File file = files.get(i);
		String filePath = file.getAbsolutePath();
		ApkInfoEntity entitiy = getApkInfo(filePath);
		// A null name means the archive could not be parsed. Such rows get a placeholder name and
		// no icon but are still listed, so they can be deleted.
		if (entitiy.getName() == null) {
		    entitiy.setName("未知安装包");
		    entitiy.setLocalIcon(null);
		}
		list.add(entitiy);
	    }
	    Message msg = mHandler.obtainMessage();
	    msg.what = MSG_SCAN_FILE;
	    msg.obj = list;
	    mHandler.sendMessageDelayed(msg, 100);

	}
    }

    public void onProgress(int progress, ArrayList<File> files) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message msg) {
	switch (msg.what) {
	case MSG_SCAN_FILE:
	    list = (ArrayList<ApkInfoEntity>) msg.obj;
	    if (list == null || list.size() == 0) {
		mEmptyDownLoadView.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.GONE);
		layoutClear.setVisibility(View.INVISIBLE); // 隐藏清除按钮；
		System.out.println("layoutclear invisible");
	    }else{

		// Replacing mData and calling setData marks every row checked, so the footer and button
		// total describe the whole list.
		mData = list;
		mListAdapter.setData(mData);
		mListAdapter.notifyDataSetChanged();
		// 统计安装包总大小
		totalSize = 0;
		for (ApkInfoEntity entity : list) {
		    if (entity.getTotalBytes() != null) {
			// The total adds every row's parsed size. For example, rows of "1000" and "2500" bytes
			// give totalSize 3500, which is formatted for both the title and the button.
			totalSize += Integer.parseInt(entity.getTotalBytes());
		    }
		}

		if (list != null) {
		    String strTitle = String.format("共%d个安装包，占用%s内存", list.size(), MemoryUtils.formatFileSize(totalSize, false));
		    mTextViewTitle.setText(strTitle);

		    showBtn();
		    refreshBtnAndTitle(totalSize, 0);
		}

		mLoadingView.setVisibility(View.GONE);
		refreshView.setVisibility(View.VISIBLE);
	    }

	    break;
	}

	// Returning false lets the Handler also run its own handleMessage after this callback.
	return false;
    }

    /**
     * Set by handleMessage to the last list it received.
     */
    private ArrayList<ApkInfoEntity> list = null;
    private long totalSize = 0;

    /**
     * Hides the footer with the disappear animation, only when it is not already invisible.
     */
    public void hideBtn() {
	if (layoutClear.getVisibility() != View.INVISIBLE) {
	    layoutClear.setVisibility(View.INVISIBLE);
	    layoutClear.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_disappear));
	}
    }

    public void showBtn() {
	if (layoutClear.getVisibility() != View.VISIBLE) {
	    layoutClear.setVisibility(View.VISIBLE);
	    layoutClear.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_appear));
	}
    }

    /**
     * The button label is built only from the formatted size; num does not change the text.
     */
    public void refreshBtnAndTitle(long size, int num) {

	String strSize = MemoryUtils.formatFileSize(size, false);

	mDetButton.setText("一键清理" + strSize);
    }

}
