/*
 * Shows one app's detail screen: a header with name, download count and size, a two-page pager
 * holding description and comment fragments under a sliding underline, and a bottom progress bar
 * that serves as the download, pause, resume, install, open or update button. The AppInfoEntity
 * passed in as an intent extra is the shared state. Its status code selects how setAppStatus draws
 * the bar and what a tap does, and the download, HTTP and install callbacks change that status,
 * the database copy and the bar. A download goes setAppStatus(2), then getApkDownloadUrl, which
 * uses a known URL or asks the server (answer in onResult), then startDownload, which registers
 * this activity for progress callbacks. Collecting needs a logged-in user and runs through one
 * reusable dialog that either files the app into a folder or creates a folder first. On finish the
 * entity, possibly changed, is handed back to the caller.
 */
package com.norradex.appmarket.activity.appdetail;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinoria.sdk.common.http.HttpUtil;
import com.prinoria.sdk.common.http.TaskEntity;
import com.prinoria.sdk.common.imagecache.ImageFetcher;
import com.prinoria.sdk.common.util.ConnectionUtil;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.util.LogUtil;
import com.norradex.appmarket.R;
import com.norradex.appmarket.activity.SelectCollectionActivity;
import com.norradex.appmarket.activity.WebReviewActivity;
import com.norradex.appmarket.base.BaseFragmentActivity;
import com.norradex.appmarket.broadcast.InstallReceiver;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.dialog.DialogUtils;
import com.norradex.appmarket.entity.AddAppCollectResultEntity;
import com.norradex.appmarket.entity.AppDownloadInfoEntity;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.entity.CollectionItem;
import com.norradex.appmarket.entity.CollectionParseData;
import com.norradex.appmarket.fragment.AppDetailCommentFragment;
import com.norradex.appmarket.fragment.AppDetailDescriptFragment;
import com.norradex.appmarket.fragment.MyFragmentPagerAdapter;
import com.norradex.appmarket.manager.ApkManager;
import com.norradex.appmarket.manager.DownLoadManager;
import com.norradex.appmarket.parser.AddAppCollectParser;
import com.norradex.appmarket.parser.AddCollectionParser;
import com.norradex.appmarket.parser.AppDownloadParser;
import com.norradex.appmarket.utils.JhUtils;
import com.norradex.appmarket.utils.JsonFactory;
import com.norradex.appmarket.view.MyProgressBar;
import com.norradex.appmarket.widget.IShareMoreCallback;
import com.norradex.appmarket.widget.JHShareDialog;

import java.util.ArrayList;

/**
 * Implements every callback this screen needs, so one instance is at once the click handler, the
 * HTTP result listener, the per-URL download listener, the fragments' callback and the install
 * listener.
 */
public class AppDetailActivity extends BaseFragmentActivity implements View.OnClickListener,
        TaskEntity.OnResultListener, DownLoadManager.MutiDownLoadListener,
        AppDetailCommentFragment.ICommentFragmentCallback, IShareMoreCallback,
        AppDetailDescriptFragment.IShareDataCallback, InstallReceiver.AppInstallListener {

    /**
     * Same value as the literal passed to startActivityForResult for login in onClick;
     * onActivityResult reacts only to request code 200, so a login result is not handled here.
     */
    protected final int REQUEST_CODE_LOGIN = 10005;
    protected final String TAG = "AppDetailActivity";

    /**
     * Of these keys, only TAG_INTENT_APP_ID and TAG_INTENT_PACKAGE_ID are used in this class, as
     * argument keys for both fragments in initViewPager; the entity itself travels under the
     * literal key "AppInfoEntity".
     */
    public static final String TAG_INTENT_APP_PACKAGENAME = "packagename";//应用的包名
    public static final String TAG_INTENT_TITLE = "title";
    public static final String TAG_INTENT_DOWNLOADS = "downloads";
    public static final String TAG_INTENT_ICON = "icon";
    public static final String TAG_INTENT_APP_ID = "appId";
    public static final String TAG_INTENT_SIZE = "size";
    public static final String TAG_INTENT_APP_VERSIONCODE = "versionCode";
    public static final String TAG_INTENT_PACKAGE_ID = "packageId";

    protected ViewPager mPager = null;// 页卡内容
    protected ArrayList<Fragment> fragmentsList = null;

    /**
     * Index of the page shown before the current selection; onPageSelected reads it to pick the
     * start of the underline slide and then overwrites it.
     */
    protected int currIndex = 0;// 当前页卡编号

    protected Resources mResources = null;

    protected ImageView mImageViewCollect = null; // 收藏
    protected ImageView mImageViewShare = null; // 分享
    protected ImageView mImageViewBack = null;// 返回

    protected TextView mTextViewTitle = null;// 标题

    protected ImageView mImageViewAppIcon = null;// 应用图标
    protected TextView mTextViewAppName = null;// 应用名称
    protected TextView mTextViewAppDownloads = null;// 下载次数
    protected TextView mTextViewAppSize = null;// 应用大小
    protected TextView mTextViewDescript = null;// 详细介绍
    protected TextView mTextViewComment = null;// 评论
    protected TextView mTextViewReview = null;// 预览
    protected MyProgressBar mMyProgressBar = null;

    protected JHShareDialog mShareView = null;// 分享页面
    protected ImageView ivBottomLine;
    /**
     * Taken from the underline view's layout params in initWidth, so it is the width declared in
     * the layout, not a measured width.
     */
    protected int bottomLineWidth;
    /***描述滚动块的偏移量*/
    protected int offset = 0;
    /***评论滚动块的偏移量*/
    protected int position_one;

    protected String mValueTitle = null;// 应用名称
    protected String mValueIcon = null;// 应用Icon
    /**
     * May hold the literal text "null" coming from the entity; setViewValue and onResult both map
     * that to "0" before parsing.
     */
    protected String mValueDownloads = null;// 下载次数
    protected String mValueSize = null;// 应用大小
    protected String mValueAppid = null;// id
    protected String mValuePackageId = null;

    // 游戏包名
    protected String mPackageName = null;
    // 游戏地址服务器地址
    protected String mApkUrl = null;

    /**
     * Read from the intent in getIntentParams and never replaced afterwards; most methods below
     * dereference it without a null check, so the activity relies on being started with the extra
     * present.
     */
    protected AppInfoEntity mAppInfoEntity = null;// 应用实体类
    // 分享的Url
    protected String mShareUrl = null;
    // 是否能分享标识
    protected boolean canShare = false;

    // 收藏Dialog
    protected View mDialogCustomView = null;
    protected EditText mDialogClassesName = null;
    protected TextView mDialogCollectAddClasses = null;
    protected TextView mDialogAppName = null;
    protected final String DEFAULT_COLLECT_ID = "00000000-0000-0000-0000-000000000000";
    /**
     * Target folder id for the collect dialog's OK button: starts at DEFAULT_COLLECT_ID, becomes
     * null after "add folder" is tapped or a folder selection is cancelled, and takes the id of a
     * selected or newly created folder otherwise.
     */
    protected String mCollectId = DEFAULT_COLLECT_ID;

    /**
     * Created on the first collect tap and then reused; onKeyDown and the cancel button only
     * dismiss it.
     */
    protected Dialog mCollectDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setWindowAnimations(R.style.ActivityAnimation);

        mResources = getResources();

        // Must run before setContentView and the view setup, because initCollectDialog,
        // setViewValue and initViewPager all read the fields it fills from the entity.
        getIntentParams();
        System.out.println("getIntentparams");
        this.setContentView(R.layout.layout_activity_app_detail);

        // 取消DownLoadManager相关监听
        DownLoadManager.getInstance().cleanListener();
        // Placed after setContentView because it looks up the underline view in the inflated
        // layout.
        initWidth();
        // Paired with the unregister call in onDestroy so a destroyed activity is not left on the
        // install listener list.
        InstallReceiver.registAppInstallListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, so the bar reflects any status change made while
        // another screen was in front; a status of 1 or 2 here also restarts the URL lookup
        // through setAppStatus.
        initProgressBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        InstallReceiver.unregistAppInstallListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isMuted = false;
        // Back first closes an open collect dialog and consumes the key; only when no dialog is
        // showing does the default handling (and so finish) run.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (mCollectDialog != null && mCollectDialog.isShowing()) {
                mCollectDialog.dismiss();
                isMuted = true;
            }
        }
        if (isMuted) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any exception from building the intent or starting the activity is swallowed, so a failed
     * launch leaves the caller unaware.
     */
    public static void startAppdetailActivity(Context context, AppInfoEntity item) {
        try {
            Intent intent = new Intent(context, AppDetailActivity.class);
            intent.putExtra("AppInfoEntity", item);
            context.startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Copies the entity's display values into fields; a missing intent or extra leaves them all
     * null.
     */
    protected void getIntentParams() {
        Intent intent = getIntent();
        if (intent != null) {
            mAppInfoEntity = (AppInfoEntity) intent.getSerializableExtra("AppInfoEntity");
            if (mAppInfoEntity != null) {
                mValueTitle = mAppInfoEntity.getName();
                // Removes the highlight font tag from search-style names, for example <font
                // color="#44ff0000">Chess</font> becomes Chess; the entity itself is renamed too,
                // so the dialog and share text see the plain name. A null name would throw here.
                if (mValueTitle.indexOf("</font>") != -1) {
                    mAppInfoEntity.setName(mAppInfoEntity.getName().replace("</font>", "")
                            .replace("<font color=\"#44ff0000\">", ""));
                    mValueTitle = mAppInfoEntity.getName();
                }
                mValueIcon = mAppInfoEntity.getIcon();
                mValueDownloads = mAppInfoEntity.getDwnLoadCount();
                System.out.println("下载次数：" + mValueDownloads);
                mValueSize = mAppInfoEntity.getTotalBytes();
                mValueAppid = mAppInfoEntity.getId();
                mValuePackageId = mAppInfoEntity.getPackageId();
                mPackageName = mAppInfoEntity.getPackageName();
            }
        }
    }

    @Override
    protected void findView() {
        mImageViewBack = (ImageView) findViewById(R.id.id_title_back_image);
        mTextViewTitle = (TextView) findViewById(R.id.id_title_name);

        // 底部点击事件
        mImageViewCollect = (ImageView) findViewById(R.id.id_activity_appdetail_bottom_colloct);
        mImageViewShare = (ImageView) findViewById(R.id.id_activity_appdetail_bottom_share);

        // 应用详情ICON
        mImageViewAppIcon = (ImageView) findViewById(R.id.id_activity_appdetail_app_icon);
        mTextViewAppName = (TextView) findViewById(R.id.id_activity_appdetail_app_name);
        mTextViewAppDownloads = (TextView) findViewById(R.id.id_activity_appdetail_app_downloads);
        mTextViewAppSize = (TextView) findViewById(R.id.id_activity_appdetail_app_size);
        mTextViewDescript = (TextView) findViewById(R.id.id_activity_appdetail_tab_descript);
        mTextViewComment = (TextView) findViewById(R.id.id_activity_appdetail_tab_comment);
        mTextViewReview = (TextView) findViewById(R.id.id_activity_appdetail_app_review);
        // Page 0 starts selected, so the description tab gets the highlight colour and the comment
        // tab black, matching the colours onPageSelected sets.
        mTextViewDescript.setTextColor(getResources().getColor(R.color.bottomlinecolor));
        mTextViewComment.setTextColor(mResources.getColor(R.color.black));
        mTextViewDescript.setOnClickListener(this);
        mTextViewComment.setOnClickListener(this);
        mTextViewReview.setOnClickListener(this);

        // 底部进度条
        mMyProgressBar = (MyProgressBar) findViewById(R.id.id_activity_appdetail_bottom_download);

        // 收藏对话框
        initCollectDialog();
        // Built after the views it needs, and inside findView so the fragments get the app id and
        // package id already read from the intent.
        initViewPager();
    }

    /**
     * Inflates the collect dialog's body once; addCollect hands this same view to the dialog, and
     * setListener wires its two clickable parts, so this must run before both.
     */
    protected void initCollectDialog() {
        mDialogCustomView = LayoutInflater.from(this).inflate(
                R.layout.dialog_appdetail_collection_customview, null);
        mDialogClassesName = (EditText) mDialogCustomView
                .findViewById(R.id.id_dialog_appdetail_collect_classes);
        // Preset folder text "默认"; the OK handler compares the field against exactly this text to
        // send DEFAULT_COLLECT_ID instead of creating a folder.
        mDialogClassesName.setText("默认");
        mDialogClassesName.clearFocus();
        mDialogCollectAddClasses = (TextView) mDialogCustomView
                .findViewById(R.id.id_dialog_appdetail_collect_classes_add);
        mDialogCollectAddClasses.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mDialogAppName = (TextView) mDialogCustomView
                .findViewById(R.id.id_dialog_appdetail_collect_name);
        // Needs a non-null entity and name; both Log.e and setText would fail otherwise.
        Log.e("TAG", mAppInfoEntity.getName());
        mDialogAppName.setText(mAppInfoEntity.getName());
        mDialogAppName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Wraps the single entity in a list for ApkManager.checkDownloadStatus, then reads the
     * entity's status, which that call may have changed, and redraws the bar from it.
     */
    protected void initProgressBar() {
        ArrayList<AppInfoEntity> itemlist = new ArrayList<AppInfoEntity>();
        itemlist.add(mAppInfoEntity);
        ApkManager.getInstance().checkDownloadStatus(itemlist);
        int appSattuc = mAppInfoEntity.getAppStatus();
        setAppStatus(appSattuc);
    }

    public void replaceFontColor() {

    }

    /**
     * Fills the header from the intent values; called through initData.
     */
    protected void setViewValue() {
        mTextViewTitle.setText(mValueTitle);

        mTextViewAppName.setText(mValueTitle);
        // The text "null" would make Integer.valueOf throw, so it becomes "0"; any other
        // non-numeric text still throws NumberFormatException.
        if (mValueDownloads.equals("null")) {
            mValueDownloads = "0";
        }
        System.out.println(mValueDownloads);
        // 设置应用下载次数
        int downloadCount = Integer.valueOf(mValueDownloads);
        // Counts above 9999 are shown in units of ten thousand with integer division: 9999 shows
        // "9999次下载", 10000 shows "1万次下载", 123456 shows "12万次下载".
        if (downloadCount > 9999) {
            mTextViewAppDownloads.setText(downloadCount / 10000 + "万次下载");
        } else {
            System.out.println("应用详情设置下载次数");
            mTextViewAppDownloads.setText(mValueDownloads + "次下载");
        }
        // 设置应用大小
        float packgeSize = 0;
        // Bytes to megabytes rounded to two decimals: "1234567" gives 1.1773…, times 100 rounds to
        // 118, divided by 100 gives 1.18, shown as "1.18M". Float.valueOf throws on a null or
        // non-numeric size.
        packgeSize = Float.valueOf(mValueSize) / 1024f / 1024f;
        packgeSize = (float) (Math.round(packgeSize * 100) / 100.00);
        mTextViewAppSize.setText(packgeSize + "M");
        // The icon is loaded here only when ConnectionUtil reports no connection or a network type
        // of 0; in every other case this method leaves the icon view as the layout set it.
        if (!ConnectionUtil.isConnected(getApplicationContext())
             || ConnectionUtil.getNetworkType() == 0) {
            ImageFetcher.getInstance(getApplicationContext()).loadImage(mValueIcon, mImageViewAppIcon);
        }
    }

    @Override
    protected void setListener() {
        mImageViewBack.setOnClickListener(this);
        // 底部点击事件
        mImageViewCollect.setOnClickListener(this);
        mImageViewShare.setOnClickListener(this);
        // 收藏对话框
        mDialogCollectAddClasses.setOnClickListener(this);
        // Tapping the folder name field opens the folder picker rather than editing text, unless
        // "add folder" has cleared it and moved focus there.
        mDialogClassesName.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setViewValue();
    }

    /***
     * 根据屏幕宽带 动态设置图片位移
     */
    protected void initWidth() {
        // Positions for the underline animation are derived from screen width, so the two tabs are
        // assumed to split the width in halves.
        ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);

        bottomLineWidth = ivBottomLine.getLayoutParams().width;
        // 获取分辨率宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // Example: a 1080 px wide screen and a 200 px line give offset (540 − 200) / 2 = 170 and
        // position_one 540, the left edge of the second half.
        offset = (int) ((screenW / 2.0 - bottomLineWidth) / 2.0);
        position_one = (int) (screenW / 2.0);
    }

    /**
     * Page order is fixed: index 0 description, index 1 comments, matching the tab clicks in
     * onClick and the cases in onPageSelected.
     */
    protected void initViewPager() {
        mPager = (ViewPager) findViewById(R.id.id_activity_appdetail_vPager);
        fragmentsList = new ArrayList<Fragment>();

        // 初始化应用描述Fragment
        Bundle bundle_Descript = new Bundle();
        // Both fragments receive this same Bundle instance as their arguments.
        bundle_Descript.putString(TAG_INTENT_APP_ID, mValueAppid);
        bundle_Descript.putString(TAG_INTENT_PACKAGE_ID, mValuePackageId);

        AppDetailDescriptFragment fragment_Descript = new AppDetailDescriptFragment();
        // 设置回调监听
        fragment_Descript.setIShareDataCallback(this);

        fragment_Descript.setArguments(bundle_Descript);

        // 初始化应用评论Fragment
        AppDetailCommentFragment fragment_Comment = new AppDetailCommentFragment();
        fragment_Comment.registerCommentListener(this);
        fragment_Comment.setArguments(bundle_Descript);

        fragmentsList.add(fragment_Descript);
        fragmentsList.add(fragment_Comment);

        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
        // Selecting page 0 before the listener is attached means no animation runs for the initial
        // page.
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id for the header, tabs, bottom bar and collect dialog; ids not
        // listed do nothing.
        switch (view.getId()) {
            case R.id.id_title_back_image:
                finish();
                break;
            case R.id.id_dialog_appdetail_collect_classes_add:
                // Opens the keyboard and empties the name field so a new folder name can be typed.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                mDialogClassesName.setText("");
                mDialogClassesName.requestFocus();
                mDialogClassesName.requestFocusFromTouch();
                // Null id routes the dialog's OK button to folder creation, unless the typed text
                // is exactly "默认".
                mCollectId = null;
                break;
            case R.id.id_dialog_appdetail_collect_classes:
                // The chosen folder comes back through onActivityResult, which reads only request
                // code 200.
                SelectCollectionActivity.startSelectCollectionActivity(AppDetailActivity.this);
                break;
            case R.id.id_activity_appdetail_app_review:
                // The preview link appends the entity's package id to the configured base URL as
                // the appId query value.
                String ulrLink = BasicConfig.APP_REVIEW_URL + "appId=" + mAppInfoEntity.getPackageId();
                WebReviewActivity.startWebActivity(AppDetailActivity.this, ulrLink, false, "应用预览", true);
                break;
            case R.id.id_activity_appdetail_tab_descript:
                mPager.setCurrentItem(0);
                break;
            case R.id.id_activity_appdetail_tab_comment:
                mPager.setCurrentItem(1);
                break;
            case R.id.id_activity_appdetail_bottom_colloct:
                // 未登录则跳转到登录界面
                if (!ILoginService.getIntance().isUserLogin()) {
                    // Without a logged-in user the dialog is not shown; after login the user must
                    // tap collect again.
                    Intent logintent1 = new Intent(AppDetailActivity.this, LoginActivity.class);
                    startActivityForResult(logintent1, 10005);
                } else {
                    addCollect();
                }
                break;
            case R.id.id_activity_appdetail_bottom_share:
                // Stays false until the description fragment reports a share URL through
                // onShareDataCallback, so early taps only show a tip.
                if (!this.canShare) {
                    JhUtils.showToastTips(this, R.string.app_invalid_share_tips);
                } else {
                    // 分享对话框
                    if (mShareView == null) {
                        // The share dialog is built on the first successful tap and reused, so its
                        // text keeps the name and URL known at that moment.
                        String shareContent = String.format(getString(R.string.share_content),
                                mAppInfoEntity.getName(), mShareUrl);
                        mShareView = new JHShareDialog(this);
                        mShareView.setShareContent(shareContent);
                        mShareView.setCanceledOnTouchOutside(true);
                        mShareView.setShareMoreCallback(this);
                    }
                    mShareView.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Queues a POST to create a folder with the given name for the logged-in user; the parsed
     * reply arrives in onResult under ADD_OR_UPDATE_COLLECT_CATEGORYS_URL.
     */
    protected void addCollectFolder(String newFolderName) {
        // The request MyCollectionActivity makes for a new folder; onResult then adds the app to it.
        CollectionItem item = new CollectionItem();
        // Carried along with the queued task; only the name is filled in.
        item.Name = newFolderName;
        HttpUtil.AddJHPostTaskToQueue(BasicConfig.ADD_OR_UPDATE_COLLECT_CATEGORYS_URL,
                JsonFactory.getAddCollectionItemUrlParam(ILoginService.getIntance().getLoginUserId(), newFolderName),
                0, new AddCollectionParser(), AppDetailActivity.this, 1, true, item);
    }

    /**
     * Put at the head of the HTTP queue; the outcome is toasted in onResult under
     * ADD_APP_COLLECT_URL, and an exception while queuing is only printed.
     */
    protected void addCollect2Server(String newCollectionId, String appId) {
        try {
            HttpUtil.AddJHPostTaskToQueueHead(BasicConfig.ADD_APP_COLLECT_URL,
                    JsonFactory.getAddAppCollectParam(newCollectionId, appId), 0,
                    new AddAppCollectParser(), AppDetailActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First call builds and shows the dialog; later calls toggle it, hiding it if showing and
     * showing it otherwise.
     */
    protected void addCollect() {
        if (mCollectDialog == null) {
            View.OnClickListener DialogOkClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The three branches are tried in order: a known folder id with text other
                    // than "默认" adds to that folder; text equal to "默认" adds to DEFAULT_COLLECT_ID
                    // whatever mCollectId holds; otherwise non-empty text creates a folder, and
                    // empty text with no id does nothing.
                    String collectFolder = mDialogClassesName.getText().toString();
                    if (mCollectId != null && !collectFolder.equals("默认")) {
                        addCollect2Server(mCollectId, mAppInfoEntity.getId());
                    } else if (collectFolder != null && collectFolder.equals("默认")) {
                        addCollect2Server(DEFAULT_COLLECT_ID, mAppInfoEntity.getId());
                    } else if (mDialogClassesName != null && !TextUtils.isEmpty(collectFolder)) {
                        addCollectFolder(mDialogClassesName.getText().toString());
                    }
                }
            };

            View.OnClickListener DialogCancelClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCollectDialog != null && mCollectDialog.isShowing()) {
                        mCollectDialog.dismiss();
                    }
                }
            };
            // Title, button labels and the shared custom view are passed to DialogUtils; the OK
            // handler shown here does not dismiss the dialog itself.
            mCollectDialog = DialogUtils.showCustomViewOkCancelDialog(this, "收藏到", "添加",
                    DialogOkClick, "取消", DialogCancelClick, mDialogCustomView);
            mCollectDialog.show();
        } else {
            // Repeated collect taps reuse the dialog, so the field text and mCollectId from the
            // previous use are kept.
            if (mCollectDialog.isShowing()) {
                mCollectDialog.dismiss();
            } else {
                mCollectDialog.show();
            }
        }
    }

    @SuppressWarnings({
        "deprecation"
    })
	@Deprecated
    @Override
    protected Dialog onCreateDialog(int id) {
        return super.onCreateDialog(id);
    }

    /**
     * Finds the APK URL in three steps: the entity's cached URL, then the stored URL for the app
     * id, then a server request keyed by mValuePackageId; only the first two start the download at
     * once.
     */
    protected void getApkDownloadUrl(String appPackageId) {
        try {
            mApkUrl = mAppInfoEntity.getmApkUrl();
            System.out.println("详情页面应用ID：" + mAppInfoEntity.getId());
            // 内存中不存在url则查询数据库。
            if (TextUtils.isEmpty(mApkUrl)) {
                mApkUrl = BaseDbAdapter.getInstance(getApplicationContext()).getDownloadUrl(
                        mAppInfoEntity.getId());
            }

            System.out.println("应用详情下载地址：" + mApkUrl);

            // 存在url则直接开始下载
            if (!TextUtils.isEmpty(mApkUrl)) {
                // With a known URL the download starts directly and no download request is sent,
                // so the count is not raised in that path.
                startDownload(mApkUrl);
            } else {
                    System.out.println("应用详情调用下载接口");
                    Log.e("System.out", "应用详情当前下载次数" + mAppInfoEntity.getDwnLoadCount());
                    System.out.println("BaseItemViewManager应用详情设置下载次数:" + mAppInfoEntity.getAppStatus()
                            + "--" + mAppInfoEntity.getDwnLoadCount());
                    Log.e("System.out", "应用详情当前下载次数" + mAppInfoEntity.getDwnLoadCount());
                    // The answer comes back in onResult under DOWNLOADLOAD_APP_URL, which then
                    // calls startDownload with the returned URL.
                    HttpUtil.AddJHPostTaskToQueueHead(BasicConfig.DOWNLOADLOAD_APP_URL,
                            JsonFactory.getAppDownloadUrlParam(mValuePackageId), 0,
                            new AppDownloadParser(), AppDetailActivity.this);
            }
            // Runs in every path, including when the server request is only queued.
            ApkManager.getInstance().setDownUrlList(appPackageId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers pass mApkUrl, and the entity is given mApkUrl, so both hold the same address here.
     */
    protected void startDownload(String downUrl) {
        mMyProgressBar.setClickable(true);
        // Registering before starting ensures the progress, success and failure callbacks for this
        // URL reach this activity.
        DownLoadManager.getInstance().registerReceivedNotifyListener(downUrl, AppDetailActivity.this);
        mAppInfoEntity.setmApkUrl(mApkUrl);
        // Status 2 is set on the entity only; the bar is not redrawn here, and the listener calls
        // update it as bytes arrive.
        mAppInfoEntity.setAppStatus(2);

        DownLoadManager.getInstance().startDownload(mAppInfoEntity);
    }

    @Override
    public void onResult(Object outObject) {
        if (!isFinishing()) {
            TaskEntity entity = (TaskEntity) outObject;
            if (entity.baseUrl.equals(BasicConfig.DOWNLOADLOAD_APP_URL)) {
                AppDownloadInfoEntity temp = (AppDownloadInfoEntity) entity.outObject;
                mApkUrl = temp.mApkUrl;
                System.out.println("请求结束mApkUrl:" + mApkUrl);
                if (!TextUtils.isEmpty(mApkUrl)) {// 返回了下载地址
                    mAppInfoEntity.setmApkUrl(mApkUrl);
                    String dwnLoadCount = mAppInfoEntity.getDwnLoadCount();
                    if ("null".equals(dwnLoadCount)) {
                        dwnLoadCount = "0";
                    }
                    // Counts the new download locally: "null" counts as 0, so "41" becomes "42",
                    // then the entity is saved and the header redrawn with the same ten-thousand
                    // rule as setViewValue, so 9999 becomes "1万次下载".
                    mAppInfoEntity.setDownLoadCount(String.valueOf(Integer.valueOf(dwnLoadCount) + 1));
                    BaseDbAdapter.getInstance(AppDetailActivity.this).saveDownloadAppInfo(
                            mAppInfoEntity);
                    int downloadCount = Integer.valueOf(mAppInfoEntity.getDwnLoadCount());
                    if (downloadCount > 9999) {
                        mTextViewAppDownloads.setText(downloadCount / 10000 + "万次下载");
                    } else {
                        mTextViewAppDownloads.setText(downloadCount + "次下载");
                    }
                    startDownload(mApkUrl);
                } else if (temp != null && temp.mMessage != null) {

                    // Without a URL but with a server message, the message is shown and the entity
                    // and bar fall back to status 0.
                    JhUtils.showToastTips(getApplicationContext(), temp.mMessage, Toast.LENGTH_SHORT);
                    mAppInfoEntity.setAppStatus(0);
                    setAppStatus(0);
                }

            } else if (entity.baseUrl.equals(BasicConfig.ADD_APP_COLLECT_URL)) {
                AddAppCollectResultEntity entityResult = (AddAppCollectResultEntity) entity.outObject;
                // A code of 0 counts as success; any other code shows the failure toast.
                if (entityResult.mCode == 0) {
                    Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "收藏失败", Toast.LENGTH_SHORT).show();
                }
            } else if (entity.baseUrl.equals(BasicConfig.ADD_OR_UPDATE_COLLECT_CATEGORYS_URL)) {
                // A folder-creation result is followed by adding this app to the folder id that the
                // server returned, which the dialog keeps for its next OK.
                CollectionParseData entityResult = (CollectionParseData) entity.outObject;
                if (entityResult != null && entityResult.code == 0) {
                    // Takes the id of the first item in the returned list as the new folder; the
                    // later add call sends this id.
                    mCollectId = entityResult.data.get(0).Id;
                    addCollect2Server(mCollectId, mAppInfoEntity.getId());
                } else if (entityResult != null) {
                    JhUtils.showToastTips(getApplicationContext(), entityResult.message, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    @Override
    public void onError(Object outObject) {
        // Any failed request resets the entity status to 0; a failed address request also redraws
        // the bar.
        mAppInfoEntity.setAppStatus(0);
        if (BasicConfig.DOWNLOADLOAD_APP_URL.equals(((TaskEntity) outObject).baseUrl)) setAppStatus(0);
    }

    @Override
    public void setDownAllSize(float downLoadAllSize, int position) {
        LogUtil.println("setDownAllSize " + downLoadAllSize);

    }

    @Override
    public void setDownloadedSize(float downloadedSize, int position) {
        LogUtil.println("setDownloadedSize " + downloadedSize);
        // 下载进度设置
        mMyProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.my_progress));
        // The byte count is stored on the entity so setProgress and the pause handler in
        // setAppStatus read the same value.
        mAppInfoEntity.setdownloadProgress(downloadedSize);
        setProgress();
    }

    @Override
    public void success(String url, String saveLocation, int position) {
        LogUtil.println("download success..");
        mMyProgressBar.setText(getString(R.string.install));
        mMyProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_bg));
        // 改变百分比
        mMyProgressBar.setProgress(100);
        mAppInfoEntity.setAppStatus(4);
        mMyProgressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApkManager.getInstance().installApk(AppDetailActivity.this,
                        mAppInfoEntity.getPackageName() + ".apk");
            }
        });
        // 进行下载完成后数据库更新下载进度操作
        if (Float.valueOf(mAppInfoEntity.getTotalBytes()) != mAppInfoEntity.getdownloadProgress()) {
            // When the downloaded byte count differs from the stated size, the count becomes the
            // new total in memory and in the database, so setProgress then gives exactly 100.
            mAppInfoEntity.setTotalBytes(String.valueOf(mAppInfoEntity.getdownloadProgress()));
            BaseDbAdapter.getInstance(AppDetailActivity.this).updateDownloadAppTotalSizeInfo(
                    mAppInfoEntity.getId(), String.valueOf(mAppInfoEntity.getdownloadProgress()));
        }

    }

    @Override
    public void failed(String url, Exception e, int position) {
        LogUtil.println("download failed..\n" + e.getMessage());
        mAppInfoEntity.setAppStatus(0);
        mMyProgressBar.setText(getString(R.string.download));
        mMyProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_bg));
        Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getAppStatus() {
        int result = 6;
        if (mAppInfoEntity != null) {
            // 当前应用包名
            String packageName = mAppInfoEntity.getPackageName();
            System.out.println("示例市场包名：" + packageName);
            // 当应用已经安装
            boolean appInstalled = JhUtils.isInstalledApp(getApplicationContext(), packageName);
            System.out.println("是否安装：" + appInstalled);
            if (appInstalled) {
                if (mAppInfoEntity.getAppStatus() == 6
                        || mAppInfoEntity.getAppStatus() == 5) {
                    result = mAppInfoEntity.getAppStatus();
                } else {
                    result = 6;
                }
            } else {
                result = mAppInfoEntity.getAppStatus();
            }
        } else {
            result = 0;
        }
        return result;
    }

    @Override
    public AppInfoEntity getAppInfoEntity() {
        return this.mAppInfoEntity;
    }

    /**
     * Draws the bar for a status and installs the matching tap action; the handlers change the
     * status, save it and call this method again, so this method drives the whole state cycle.
     */
    public void setAppStatus(int appStatus) {
        LogUtil.println("itemBean name = " + mAppInfoEntity.getName() + " appStatus= " + appStatus);
        switch (appStatus) {
            // Status 0 tap, when connected, stores status 2 and a new download time and re-enters
            // with 2, which starts the URL lookup below.
            case 0:
                // 下载进度设置
                mMyProgressBar.setProgressDrawable(getResources().getDrawable(
                        R.drawable.progress_bar_bg));
                setProgress();
                mMyProgressBar.setText(getString(R.string.download));
                mMyProgressBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Offline taps only show a tip and leave the status unchanged.
                        if (ConnectionUtil.isConnected(getApplicationContext())) {
                            mAppInfoEntity.setAppStatus(2);
                            BaseDbAdapter.getInstance(getApplicationContext())
                                    .updateDownloadAppInfo(mAppInfoEntity.getId(),
                                            mAppInfoEntity.getAppStatus());
                            mAppInfoEntity.setDownloadTime(String.valueOf(System
                                    .currentTimeMillis()));
                            BaseDbAdapter.getInstance(getApplicationContext()).saveDownloadAppInfo(
                                    mAppInfoEntity);
                            setAppStatus(mAppInfoEntity.getAppStatus());
                            System.out.println("download");

                        } else {
                            JhUtils.showToastTips(getApplicationContext(),
                                    R.string.networkNotAvailable);
                        }

                    }
                });
                break;
            // Statuses 1 and 2 are drawn alike as waiting, and both start the URL lookup each time
            // they are drawn, including from onResume.
            case 1:
            case 2:
                System.out.println("WAITING");
                setProgress();
                mMyProgressBar.setProgressDrawable(getResources().getDrawable(R.color.gray));
                mMyProgressBar.setText(getString(R.string.wait));
                mMyProgressBar.setClickable(false);
                mMyProgressBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ConnectionUtil.isConnected(getApplicationContext())) {
                            JhUtils.showToastTips(getApplicationContext(),
                                    R.string.networkNotAvailable);
                        } else {
                            // Pausing stores status 3 and the current byte count, then stops the
                            // transfer and drops this activity as listener for the URL before
                            // redrawing as status 3.
                            mAppInfoEntity.setAppStatus(3);
                            BaseDbAdapter.getInstance(getApplicationContext())
                                    .updateDownloadAppInfo(mAppInfoEntity.getId(),
                                            mAppInfoEntity.getAppStatus());
                            BaseDbAdapter.getInstance(getApplicationContext())
                                    .updateDownloadProgressAppInfo(mAppInfoEntity.getId(),
                                            mAppInfoEntity.getdownloadProgress());
                            DownLoadManager.getInstance().stopDownload(mAppInfoEntity.mApkUrl);
                            DownLoadManager.getInstance().unregisterReceivedNotifyListener(mApkUrl);
                            setAppStatus(mAppInfoEntity.getAppStatus());
                        }

                    }
                });
                // Every draw of status 1 or 2 leads here, so a resumed or restarted download
                // always goes through the URL lookup again.
                getApkDownloadUrl(mAppInfoEntity.getPackageId());
                break;
            case 3:
                setProgress();
                mMyProgressBar.setText(getString(R.string.restart));
                mMyProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.my_progress));
                mMyProgressBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resume only moves back to status 2; the redraw then starts the URL
                        // lookup and download again.
                        mAppInfoEntity.setAppStatus(2);
                        BaseDbAdapter.getInstance(getApplicationContext()).updateDownloadAppInfo(
                                mAppInfoEntity.getId(), mAppInfoEntity.getAppStatus());
                        setAppStatus(mAppInfoEntity.getAppStatus());

                    }
                });
                break;

            // Same drawing and install action as the success callback.
            case 4:
                mMyProgressBar.setText(getString(R.string.install));
                mMyProgressBar.setProgressDrawable(getResources().getDrawable(
                        R.drawable.progress_bar_bg));
                // 改变百分比
                mMyProgressBar.setProgress(100);
                mMyProgressBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ApkManager.getInstance().installApk(AppDetailActivity.this,
                                mAppInfoEntity.getPackageName() + ".apk");
                    }
                });
                break;

            // Status 6 is also what onInstallReceive and getAppStatus give an installed package;
            // the tap launches it by package name.
            case 6:
                mMyProgressBar.setText(getString(R.string.openapp));
                // 设置进度条值
                mMyProgressBar.setProgress(100);
                mMyProgressBar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ApkManager.getInstance().startApk(AppDetailActivity.this,
                                mAppInfoEntity.getPackageName());
                    }
                });
                break;

            case 5:
                mMyProgressBar.setText(getString(R.string.updateapp));
                mMyProgressBar.setProgressDrawable(getResources().getDrawable(
                        R.drawable.progress_bar_bg));
                // 改变百分比
                mMyProgressBar.setProgress(100);
                // Update follows the same path as a first download: status 2, a new download time,
                // a fresh saved record, then the redraw starts the download.
                mMyProgressBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ConnectionUtil.isConnected(getApplicationContext())) {
                            JhUtils.showToastTips(getApplicationContext(),
                                    R.string.networkNotAvailable);
                        } else {
                            // 设置数据库状态
                            mAppInfoEntity.setAppStatus(2);
                            // 更新状态
                            BaseDbAdapter.getInstance(getApplicationContext())
                                    .updateDownloadAppInfo(mAppInfoEntity.getId(),
                                            mAppInfoEntity.getAppStatus());
                            // 重新添加下载信息
                            mAppInfoEntity.setDownloadTime(String.valueOf(System
                                    .currentTimeMillis()));
                            BaseDbAdapter.getInstance(getApplicationContext()).saveDownloadAppInfo(
                                    mAppInfoEntity);
                            setAppStatus(mAppInfoEntity.getAppStatus());

                        }
                    }
                });
                break;

            // Any other value leaves the bar and its click action as they were.
            default:
                break;
        }
    }

    /**
     * Percent done is downloaded bytes times 100 over the stated size, cast down: 2621440 of
     * "5242880" gives 50 and "50%". A size of 0 makes the float quotient infinite or NaN, which
     * the int cast turns into Integer.MAX_VALUE or 0.
     */
    protected void setProgress() {
        // 设置进度条当前进度，设置进度条值，设置进度条文字
        int rate = (int) ((mAppInfoEntity.getdownloadProgress() * 100) / Float.valueOf(mAppInfoEntity
                .getTotalBytes()));
        LogUtil.println("rate " + rate);
        mMyProgressBar.setProgressMax(100);
        mMyProgressBar.setProgress(rate);
        mMyProgressBar.setText(String.valueOf(rate) + "%");
    }

    @Override
    protected void hideDevelopmentVersion() {
        // The preview link is hidden whenever the flag is set; otherwise it stays visible only for
        // template type 1.
        if (BasicConfig.HIDE_DEVELOPMENT_VERSION) {
            if (mTextViewReview != null) {
                mTextViewReview.setVisibility(View.GONE);
            }
        } else {
            if (mAppInfoEntity.getTemplateType() != 1) {
                if (mTextViewReview != null) {
                    mTextViewReview.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void finish() {
        // Drops download listeners before leaving so later progress is not sent to this closing
        // activity.
        DownLoadManager.getInstance().cleanListener();
        Intent intent = new Intent();
        // Returns the entity, with any status or count changes, under the same "AppInfoEntity" key
        // and result code 0.
        intent.putExtra("AppInfoEntity", mAppInfoEntity);
        setResult(0, intent);
        super.finish();
    }

    /**
     * 分享更多回调
     */
    @Override
    public void onShareMoreCallback() {
        JhUtils.startShareActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 200 is handled; the collect-name extra is shown in the field, then
        // mCollectId is overwritten with the collect-id extra.
        if (requestCode == 200) {
            if (resultCode == 0 && data != null) {
                mCollectId = data.getStringExtra("collectName");
                mDialogClassesName.setText(mCollectId);
                mCollectId = data.getStringExtra("collectId");
            } else {
                // A cancelled or empty reply clears the id, so the next OK creates a folder from
                // the field text unless that text is "默认".
                mCollectId = null;
            }
        }
    }

    @Override
    public void onShareDataCallback(String url) {
        this.canShare = true;
        this.mShareUrl = url;
    }


    /**
     * Slides the underline between the two tabs and recolours their titles; only pages 0 and 1
     * have cases.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageSelected(int arg0) {
            Animation animation = null;
            switch (arg0) {
                case 0:
                    if (currIndex == 1) {
                        // Moving back from page 1 slides the line from position_one to 0, for
                        // example from 540 to 0 on a 1080 px screen.
                        animation = new TranslateAnimation(position_one, 0, 0, 0);
                        mTextViewComment.setTextColor(mResources.getColor(R.color.black));
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position_one * 2, 0, 0, 0);
                        mTextViewReview.setTextColor(mResources.getColor(R.color.black));
                    }
                    mTextViewDescript.setTextColor(getResources().getColor(R.color.bottomlinecolor));
                    break;
                case 1:
                    if (currIndex == 0) {
                        // Moving from page 0 to page 1 slides the line from 0, where the slide
                        // back ends, to position_one. With the numbers above, that is 0 to 540.
                        animation = new TranslateAnimation(0, position_one, 0, 0);
                        mTextViewDescript.setTextColor(mResources.getColor(R.color.black));
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position_one + offset, position_one, 0, 0);
                        mTextViewReview.setTextColor(mResources.getColor(R.color.black));
                    }
                    mTextViewComment.setTextColor(mResources.getColor(R.color.bottomlinecolor));
                    break;
                default:
                    break;
            }
            // Stored before the animation starts, so the next selection knows which page it
            // leaves.
            currIndex = arg0;
            // Keeping the end state holds the line where the slide stops; the translation is
            // measured from the view's layout position, not from the previous animation's end.
            animation.setFillAfter(true);
            animation.setDuration(300);
            ivBottomLine.startAnimation(animation);

        }

    }

	@Override
	public void onInstallReceive(Intent intent) {
		String action = intent.getAction();
        Uri data = intent.getData();
        String packageName = null;
        if (data != null) {
        	// For a package broadcast the data URI's scheme-specific part is the package name.
        	packageName = data.getSchemeSpecificPart();
        }
        if (action == Intent.ACTION_PACKAGE_ADDED) {
        	if (packageName != null && mAppInfoEntity != null) {
        		if (packageName.equals(mAppInfoEntity.getPackageName())) {
        			mAppInfoEntity.setAppStatus(6);
        			setAppStatus(6);
        			// With the comment fragment present, the only action taken is a network tip
        			// when the device is offline.
        			if (fragmentsList != null && fragmentsList.size() > 1) {
        				Fragment commentFragment = fragmentsList.get(1);
        				if (commentFragment instanceof AppDetailCommentFragment) {
        					if (!ConnectionUtil.isConnected(getApplicationContext())) {
								JhUtils.showToastTips(getApplicationContext(), R.string.networkNotAvailable);
							}
        				}
        			}
        		}
        	}
        }	
	}
}
