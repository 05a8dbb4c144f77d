/*
 * Hosts the market's main screen: a bottom bar of five tabs whose embedded child activities are
 * swapped in and out of one container, a slide-out side menu with storage usage, login state and
 * tool shortcuts, and a panel that shows QR scan results. onCreate finds the views, builds the tab
 * intents, opens the tools tab first, starts the install-count thread, registers the receivers and
 * starts the network-check service. Worker threads read update counts and storage figures and hand
 * them to the UI through mHandler or runOnUiThread. Tab-switch, update-count, login and
 * package-install events all feed the same label and badge refresh code.
 */
package com.norradex.appmarket;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.accountmanager.AccountManagerActivity;
import com.jh.common.about.activity.FeedBackActivityNew;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.dialog.IDialog;
import com.norradex.appmarket.activity.AppUninstallActivity;
import com.norradex.appmarket.activity.AppUpdateActivity;
import com.norradex.appmarket.activity.MyCollectionActivity;
import com.norradex.appmarket.activity.PhoneClearActivity;
import com.norradex.appmarket.activity.PhoneSpeedUpActivity;
import com.norradex.appmarket.activity.QRcodeActivity;
import com.norradex.appmarket.activity.ResManagerActivity;
import com.norradex.appmarket.activity.SettingActiviy;
import com.norradex.appmarket.activity.SoftwareMoveActivity;
import com.norradex.appmarket.activity.TabDownloadMgrActivity;
import com.norradex.appmarket.activity.TabGameActivity;
import com.norradex.appmarket.activity.TabHomeActivity;
import com.norradex.appmarket.activity.TabSoftwareActivity;
import com.norradex.appmarket.activity.WebActivity;
import com.norradex.appmarket.activity.WebReviewActivity;
import com.norradex.appmarket.activity.search.SearchActivity;
import com.norradex.appmarket.base.BaseActivityGroup;
import com.norradex.appmarket.broadcast.InstallReceiver;
import com.norradex.appmarket.cfg.AppSetting;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.cfg.PersonalPreference;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.manager.ApkManager;
import com.norradex.appmarket.manager.DownLoadManager;
import com.norradex.appmarket.service.CheckNetworkService;
import com.norradex.appmarket.utils.GetMemoryInfoUtils;
import com.norradex.appmarket.utils.JhUtils;
import com.norradex.appmarket.view.MyUpdateView;
import com.norradex.appmarket.view.SlideMenu;
import com.norradex.appmarket.widget.StopDownDialog;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serializable is needed because initData passes this activity to the home tab as an Intent extra,
 * and putExtra only takes it in that form. The listener interfaces let ApkManager,
 * InstallReceiver, LoginActivity, AppUpdateActivity and WebReviewActivity call back into this
 * screen.
 */
public class MainActivity extends BaseActivityGroup implements OnClickListener, InstallReceiver.AppInstallListener, UpDowningCountListener, IDialog, Serializable, LoginActivity.GoldRefreshListener, AppUpdateActivity.HideSlideMenuListener, WebReviewActivity.SwitchTabListener {

    /**
     * Action received by mainActivitybBroacast. It switches to the home tab and that tab's first
     * page.
     */
    public static final String ACITON_SWITCHTAB = "cn.switchtab.action.broadcast";
    private TextView feedBack;
    private TextView setting;
    
    private PopupWindow popupWindow;
    private PopupWindow mPop;
    private View view2;

    /**
     * Time in milliseconds of the last back press that did not exit. It starts at 0, so the first
     * press is always more than 2000 ms away from it and only shows the exit toast.
     */
    private long customTime;
    private String app_Name;

    /**
     * What codes for mHandler. 1 refreshes the update badges and 3 rebuilds the tools tab.
     * UPDATA_DOWN_INSTALL (0) is handled as case 0, the install-count badge.
     */
    private final static int MSG_REFRESH_TIPS = 1;
    private static final int GOLD_REFRESH_ACTIVY = 3;
    protected static final int UPDATA_DOWN_INSTALL = 0;
    // 主页
    public static final int TAB_HOME = 0;
    // 游戏
    public static final int TAB_GAME = 1;
    // 软件
    public static final int TAB_SOFTWARE = 2;
    // 应用管理
    public static final int TAB_APPIU = 3;
    // 下载管理
    public static final int TAB_DOWN = 4;

    /**
     * Starts at -1, which matches no tab. The first onTabClick therefore always builds its tab
     * view.
     */
    private int curTabIndex = -1;
    private ImageView mText_tab_home;
    private ImageView mText_tab_sort;
    private ImageView mText_tab_rank;
    private ImageView mText_tab_mgr;
    private ImageView mText_tab_down;

    private ImageView mImage_tab_home;
    private ImageView mImage_tab_sort;
    private ImageView mImage_tab_rank;
    private ImageView mImage_tab_mgr;
    private ImageView mImage_tab_down;

    private RelativeLayout tab_home;
    private RelativeLayout tab_sort;
    private RelativeLayout tab_rank;
    private RelativeLayout tab_mgr;
    private RelativeLayout tab_down;

    /**
     * Tab decor views that have already been added to container. showView adds each one once and
     * then only toggles visibility, so switching tabs keeps each tab's view state.
     */
    private List<View> viewList = new ArrayList<View>();
    private LinearLayout container = null;

    /**
     * Intents for the five embedded tab activities, built once in initData and reused on every
     * switch.
     */
    private Intent tabHomeActIntent = null;
    private Intent tabGameActIntent = null;
    private Intent tabSoftActIntent = null;
    private Intent tabMgrActIntent = null;
    private Intent tabDownActIntent = null;

    private ImageView mQRcodeView = null;
    private LinearLayout mLayoutResult = null;
    private TextView mTextViewResult = null;
    private TextView mTextViewConfirm = null;
    private TextView mTextViewCancle = null;
    private String mResult = null;
    /**
     * Request code for QRcodeActivity, routed in onActivityResult to dealQRcodeActivityResult.
     */
    private final int ACTIVITY_REQUEST_CODE = 10010;
    private final int ACTIVITY_GOLDCOIN_CODE = 10000;

    /**
     * Scan state written by dealQRcodeActivityResult and read by dealScanResult when the confirm
     * button is tapped. It decides between copying the text, opening it as a link, or scanning
     * again.
     */
    private final int TAG_SCAN_TYPE_TEXT = 0;
    private final int TAG_SCAN_TYPE_URL = 1;
    private final int TAG_SCAN_RESULT_SUCCESS = 0;
    private final int TAG_SCAN_RESULT_FAILED = 1;
    private int mScanType = TAG_SCAN_TYPE_TEXT;
    private int mScanResult = TAG_SCAN_RESULT_SUCCESS;
    /**
     * Request codes for login and for the account manager. Login also returns through
     * REQUEST_CODE_LOGIN (10005) from the feedback, favorites and head-login entries.
     */
    private static final int REQUEST_CODE_GOLDLOGIN = 2;

    private FrameLayout main;
    private FrameLayout menu;
    private SlideMenu slideMenu;
    private ScrollView scrollView;
    private LinearLayout titleLayout;
    private LinearLayout tab_layout;
    private EditText searchEdit;

    private TextView loginDesc;
    private TextView loginStateDesc;
    private TextView phoneMem;
    private TextView sdcardMem;
    private ProgressBar phoneMemProgress;
    private ProgressBar sdcardMemProgress;
    private TextView oneKeySpeedUp;
    private TextView phoneClear;
    private TextView resManager;
    private TextView softMove;
    private TextView softUpdate;
    private TextView appUninstall;
    private TextView iuFactory;
    private TextView checkUpdate;
    private MyUpdateView updateView;
    private TextView myFavorites;
    private TextView shareToFriend;


    private RelativeLayout headLogin;
    private SharedPreferences sp;
    private ProgressDialog dialog;
    private TextView install_count;
    private Intent intent;
    private final int REQUEST_CODE_LOGIN = 10005;
    private final int REQUEST_CODE_MANAGER = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView, or the platform throws.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_activity);
        context = this;
        // 设置activity切换动画
        getWindow().setWindowAnimations(com.norradex.appmarket.R.style.ActivityAnimation);
        // findView must run before onTabClick, because tab switching uses slideMenu, main, menu
        // and the bottom tab views. initData must run before it too, because it builds the tab
        // intents.
        findView();
        initData();
        // 设置下载监听(用于刷新下载状态)
        ApkManager.getInstance().setUpDowningCountListener(this);
        // Opens the tools tab first. curTabIndex is still -1, so its view is built and added to
        // the container.
        onTabClick(TAB_APPIU);
        // Starts the single DownloadTipsTask thread. Thread.start can run only once per instance,
        // so this method must not be called again on the same activity.
        upDateDownloadInfo();
        // 注册消息广播接收器(处理自定义的Intent(切换tab页) 和 APP应用安装升级事件)
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACITON_SWITCHTAB);
        filter.addAction(ACITON_UPDATE_TIPS);
        // Unregistered in onDestroy. It handles both the tab-switch action and the update-count
        // action sent by refreshTabTips.
        registerReceiver(mainActivitybBroacast, filter);

        InstallReceiver.registAppInstallListener(this);
        // Empties the shared list of upgradable packages that refreshTabTips removes entries from.
        AppMarketApplication.mUpgrageApps.clear();
        // 启动检查网络状态的Service
        checkNetIntent = new Intent(this, CheckNetworkService.class);
        startService(checkNetIntent);
        // Used in the "press again to exit" toast.
        app_Name = this.getResources().getString(R.string.app_name);
        
        //注册用户登录监听
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		// LocalBroadcastManager delivers only broadcasts sent inside this app process. The
		// receiver is removed in onDestroy.
		IntentFilter filterLogin = new IntentFilter("com.jh.login.broadcast");
		loginReceiver = new LoginReceiver();
		localBroadcastManager.registerReceiver(loginReceiver, filterLogin);
		
		// Sets the side-menu login labels from the current login state, because no login broadcast
		// may arrive if the user is already logged in.
		refreshUserInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false suppresses the options menu.
        return false;
    }

    /**
     * Looks up the views and wires click handling. The side menu is set up first, and the scan
     * result panel stays hidden until a scan returns.
     */
    private void findView() {
    	initSlideMenuView();
        mTextViewResult = (TextView) findViewById(R.id.id_activity_qrcode_result_view);
        mTextViewConfirm = (TextView) findViewById(R.id.id_activity_qrcode_result_confirm);
        mTextViewCancle = (TextView) findViewById(R.id.id_activity_qrcode_result_cancle);
        mLayoutResult = (LinearLayout) findViewById(R.id.id_activity_qrcode_result_layout);
        titleLayout = (LinearLayout)findViewById(R.id.title_layout);
        tab_layout = (LinearLayout)findViewById(R.id.main_tab_layout);
        slideMenu = (SlideMenu)findViewById(R.id.slidemenu);
        scrollView = (ScrollView)findViewById(R.id.slidemenu_scroll);
        main = (FrameLayout)findViewById(R.id.main);
        menu = (FrameLayout)findViewById(R.id.menu);
        // The side-menu toggle, the scan result buttons, the search box and the QR banner all
        // route to onClick in this class.
        ImageButton slideBtn = (ImageButton)findViewById(R.id.slide_menu_switch);
        slideBtn.setOnClickListener(this);
        mTextViewConfirm.setOnClickListener(this);
        mTextViewCancle.setOnClickListener(this);
        mLayoutResult.setVisibility(View.GONE);

        mImage_tab_home = (ImageView) findViewById(R.id.image_tab_home);
        mImage_tab_sort = (ImageView) findViewById(R.id.image_tab_sort);
        mImage_tab_rank = (ImageView) findViewById(R.id.image_tab_rank);
        mImage_tab_mgr = (ImageView) findViewById(R.id.image_tab_mgr);
        mImage_tab_down = (ImageView) findViewById(R.id.image_tab_down);

        mText_tab_home = (ImageView) findViewById(R.id.text_tab_home);
        mText_tab_sort = (ImageView) findViewById(R.id.text_tab_sort);
        mText_tab_rank = (ImageView) findViewById(R.id.text_tab_rank);
        mText_tab_mgr = (ImageView) findViewById(R.id.text_tab_mgr);
        mText_tab_down = (ImageView) findViewById(R.id.text_tab_down);

        container = (LinearLayout) findViewById(R.id.containerBody);

        tab_home = (RelativeLayout) findViewById(R.id.tab_home);
        tab_sort = (RelativeLayout) findViewById(R.id.tab_sort);
        tab_rank = (RelativeLayout) findViewById(R.id.tab_rank);
        tab_mgr = (RelativeLayout) findViewById(R.id.tab_mgr);
        tab_down = (RelativeLayout) findViewById(R.id.tab_down);
        // The search box is made non-focusable, so a tap opens SearchActivity through onClick
        // instead of raising the keyboard.
        searchEdit = (EditText)findViewById(R.id.search_edit);
        searchEdit.setOnClickListener(this);
        searchEdit.clearFocus();
        searchEdit.setFocusableInTouchMode(false);
        searchEdit.setFocusable(false);
        tab_home.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(TAB_HOME);
            }
        });
        tab_sort.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(TAB_GAME);
            }
        });
        tab_rank.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(TAB_SOFTWARE);
            }
        });
        tab_mgr.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the tools tab records the tab it was opened from. swtichTab later returns
                // to that tab.
                previousTabIndex = curTabIndex;
                onTabClick(TAB_APPIU);
            }
        });
        tab_down.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(TAB_DOWN);
            }
        });

        install_count = (TextView) findViewById(R.id.install_count);
        mQRcodeView = (ImageView) findViewById(R.id.id_activity_main_banner_code_imageview);
        mQRcodeView.setOnClickListener(this);
    }
    
    /**
     * Binds the side-menu views. It shows or hides the storage-dependent rows, starts loading
     * storage usage in the background and attaches the click listeners.
     */
    private void initSlideMenuView() {
    	headLogin = (RelativeLayout) findViewById(R.id.head_login);
    	loginDesc = (TextView) findViewById(R.id.login_desc);
    	loginDesc.setSelected(true);
    	loginStateDesc = (TextView)findViewById(R.id.login_state_desc);
    	phoneMem = (TextView)findViewById(R.id.phone_mem);
    	sdcardMem = (TextView)findViewById(R.id.sdcard_mem);
    	phoneMemProgress = (ProgressBar)findViewById(R.id.phone_mem_progress);
    	sdcardMemProgress = (ProgressBar)findViewById(R.id.sdcard_mem_progress);
    	oneKeySpeedUp = (TextView)findViewById(R.id.speed_up);
    	phoneClear = (TextView)findViewById(R.id.phone_clear);
    	resManager = (TextView)findViewById(R.id.res_mgr);
    	initResManagerState();
    	softMove = (TextView)findViewById(R.id.soft_move);
    	initSoftMoveState();
    	softUpdate = (TextView)findViewById(R.id.app_update);
    	appUninstall = (TextView)findViewById(R.id.app_uninstall);
    	iuFactory = (TextView)findViewById(R.id.self_factory);
    	checkUpdate = (TextView)findViewById(R.id.check_update);
    	updateView = (MyUpdateView)findViewById(R.id.checkupdate_view);
    	// Gives the update view a reference to this activity. The check-update row then forwards
    	// its clicks to the update view's own listener.
    	updateView.setTag(this);
    	checkUpdate.setOnClickListener(updateView.onClickListener);
    	myFavorites = (TextView)findViewById(R.id.my_favorties);
    	shareToFriend = (TextView)findViewById(R.id.share_to_friend);
    	feedBack = (TextView)findViewById(R.id.feedback);
    	setting = (TextView)findViewById(R.id.setting);
    	
    	initProgresState();
    	setListener();
    }

	/**
	 * Shows the resource-manager row and its divider only while external storage is mounted. The
	 * divider lookup is wrapped so that a missing divider does not stop the row itself from being
	 * toggled.
	 */
	private void initResManagerState() {
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
    		try {
				findViewById(R.id.res_mgr_line).setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
    		resManager.setVisibility(View.VISIBLE);
    	}
    	else {
    		try {
				findViewById(R.id.res_mgr_line).setVisibility(View.GONE);
			} catch (Exception e) {
			}
    		resManager.setVisibility(View.GONE);
    	}
	}
    
    /**
     * Shows the software-move row only when external storage is mounted and the data directory and
     * external directory report different block counts. For example, 1000 and 4000 blocks make the
     * row visible. When the counts match, the row keeps its layout visibility.
     */
    private void initSoftMoveState() {
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            StatFs phone = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            StatFs sd = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            System.out.println(phone.getBlockCount() + "," + sd.getBlockCount());
            if(phone.getBlockCount() != sd.getBlockCount()) {
            	softMove.setVisibility(View.VISIBLE);
            }
        }
		
	}

	private void showPromptDialog(View v) {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup dialogView = (ViewGroup) layoutInflater.inflate(R.layout.home_popup_window, null, true);
        dialogView.findViewById(R.id.i_know).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPop.dismiss();
            }
        });
        dialogView.findViewById(R.id.no_display).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("isFirst", false);
                edit.commit();
                mPop.dismiss();
            }
        });

        mPop = new PopupWindow(dialogView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPop.setFocusable(true);
        mPop.setWidth(width);
        mPop.setHeight(height);
        mPop.setOutsideTouchable(true);
        // A background drawable is set so that outside-touch dismissal on the PopupWindow takes
        // effect.
        mPop.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        System.out.println(location[1]);

        // Places the popup so its bottom edge sits at v's top. If v is at y=1700 and the popup is
        // 1920 tall, y becomes -220.
        mPop.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - mPop.getHeight());
    }


    @Override
    protected void onResume() {
        super.onResume();
        initTipsTask();
    }

	
	/**
	 * Shows the user name and "已登录" (logged in) when logged in, or the two user-center prompt
	 * strings otherwise. The null check skips the update if the labels have not been bound.
	 */
	private void refreshUserInfo() {
        if ((loginDesc != null) && (loginStateDesc != null)) {
      	  boolean bLogin = ILoginService.getIntance().isUserLogin();
      	  if (bLogin) {
          	loginDesc.setText(ILoginService.getIntance().getLoginUserName());
          	loginStateDesc.setText("已登录");
          } else {
        	loginDesc.setText(getString(R.string.text_login_userCenter));
        	loginStateDesc.setText(getString(R.string.text_login_userCenter2));
          }
        }
	}
    private void setListener() {
    	headLogin.setOnClickListener(this);
    	phoneClear.setOnClickListener(this);
    	oneKeySpeedUp.setOnClickListener(this);
    	resManager.setOnClickListener(this);
    	softMove.setOnClickListener(this);
    	softUpdate.setOnClickListener(this);
    	appUninstall.setOnClickListener(this);
    	iuFactory.setOnClickListener(this);
    	myFavorites.setOnClickListener(this);
    	shareToFriend.setOnClickListener(this);
    	feedBack.setOnClickListener(this);
    	setting.setOnClickListener(this);
	}

	/**
	 * Reads phone and external storage usage on a one-thread pool, then posts the results to the
	 * UI thread. splitMemInfo is expected to return the display text at index 0 and an integer
	 * percentage string at index 1. Integer.valueOf throws on the UI thread if index 1 is not
	 * numeric.
	 */
	private void initProgresState() {
    	ExecutorService pool = Executors.newFixedThreadPool(1);
    	pool.execute( new Runnable() {
			@Override
			public void run() {
				String phoneMomPath = Environment.getDataDirectory().getAbsolutePath();
				final String phoneSdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				final String phoneMemInfo = GetMemoryInfoUtils.getPhoneMemoryInfo(MainActivity.this);
				final String sdMemInfo = GetMemoryInfoUtils.getPhoneMemInfo(MainActivity.this, phoneSdPath, true);
				final String[] memInfos = GetMemoryInfoUtils.splitMemInfo(phoneMemInfo);
				final String[] sdInfos = GetMemoryInfoUtils.splitMemInfo(sdMemInfo);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						phoneMem.setText(memInfos[0]);
						sdcardMem.setText(sdInfos[0]);
						phoneMemProgress.setProgress(Integer.valueOf(memInfos[1]));
						sdcardMemProgress.setProgress(Integer.valueOf(sdInfos[1]));
					}
				});
			}
		});
		// shutdown lets the one queued task finish and then lets the pool thread end, instead of
		// keeping an idle thread alive.
		pool.shutdown();
	}
	
    /**
     * Builds the tab intents. The tools tab is a WebActivity page for APP_TOOL_URL. The home
     * intent carries this activity so the home tab can reach it. initTipsTask also runs here, and
     * onResume starts it again.
     */
    private void initData() {
        tabHomeActIntent = new Intent(this, TabHomeActivity.class);
        tabHomeActIntent.putExtra("mainActivity", this);
        tabHomeActIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

        tabGameActIntent = new Intent(this, TabGameActivity.class);
        tabGameActIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

        tabSoftActIntent = new Intent(this, TabSoftwareActivity.class);
        tabSoftActIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

        String url = BasicConfig.APP_TOOL_URL;

        tabMgrActIntent = WebActivity.getIntent(this, url, false, "", false);
        tabDownActIntent = new Intent(this, TabDownloadMgrActivity.class);
        tabDownActIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        initTipsTask();
    }

    /**
     * Intercepts back before the hosted tab activities see it. Only the first ACTION_DOWN with
     * repeat count 0 reaches onKeyDown. The matching ACTION_UP and auto-repeats are consumed, so
     * holding the key counts as one press.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean consume;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                onKeyDown(event.getKeyCode(), event);
            }
            consume = true;
        } else {
            consume = super.dispatchKeyEvent(event);
        }
        return consume;
    }

    /**
     * Exits only on a second back press within 2000 ms. For example, a press at 10000 ms stores
     * customTime. A press at 11500 ms (1500 ms later) exits. A press at 12500 ms instead shows the
     * toast again and resets the timer. With downloads running, exit goes through createDialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((Math.abs(customTime - System.currentTimeMillis()) < 2000)) {
                if (DownLoadManager.getInstance().isHasApkDownLoading()) {
                    createDialog();
                } else {
                    // The network-check service is stopped on this path and on both dialog paths
                    // in createDialog.
                    stopService(checkNetIntent);
                    this.finish();
                }
            } else {
                // The first press also closes the side menu.
                slideMenu.hideMenuView();
                customTime = System.currentTimeMillis();
                Toast.makeText(this, "再按一次退出" + app_Name, 2000).show();
            }
        } else {
            consume = super.onKeyDown(keyCode, event);
        }
        return consume;
    }




    /**
     * 初始化计算升级信息的线程
     */
    private void initTipsTask() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mSoftUpdateNum = PersonalPreference.getInstance(getApplicationContext()).getUpdateNum();
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_REFRESH_TIPS;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Set to this activity in onCreate.
     */
    private Context context;
    private Intent checkNetIntent;

    

    /**
     * Hides every stored view except paramView and shows paramView. If paramView is not yet
     * stored, it is added to the container and the list. For example, with [A, B] stored,
     * showView(B) hides A and shows B. showView(C) hides both, then adds C, which is visible by
     * default. Null entries are skipped.
     */
    private void showView(View paramView) {
        boolean l_Visibility = false;
        for (int i = 0; i < viewList.size(); i++) {
            if (viewList.get(i) != null && !viewList.get(i).equals(paramView)) {
                viewList.get(i).setVisibility(View.GONE);
            } else if (viewList.get(i) != null && viewList.get(i).equals(paramView)) {
                viewList.get(i).setVisibility(View.VISIBLE);
                l_Visibility = true;
            }
        }
        if (l_Visibility == false) {
            container.addView(paramView);
            viewList.add(paramView);
        }
    }

    // 设置下方TAB图标的显示隐藏跟随主页的切换
    private void switchTabBottom(int index) {
        switch (index) {
            case TAB_HOME:
                tab_home.setBackgroundResource(R.drawable.main_tab_layout_item_bg);
                tab_sort.setBackgroundColor(Color.TRANSPARENT);
                tab_rank.setBackgroundColor(Color.TRANSPARENT);
                tab_mgr.setBackgroundColor(Color.TRANSPARENT);
                tab_down.setBackgroundColor(Color.TRANSPARENT);

                mImage_tab_home.setVisibility(View.VISIBLE);
                mImage_tab_sort.setVisibility(View.GONE);
                mImage_tab_rank.setVisibility(View.GONE);
                mImage_tab_mgr.setVisibility(View.GONE);
                mImage_tab_down.setVisibility(View.GONE);

                mText_tab_home.setVisibility(View.GONE);
                mText_tab_sort.setVisibility(View.VISIBLE);
                mText_tab_rank.setVisibility(View.VISIBLE);
                mText_tab_mgr.setVisibility(View.VISIBLE);
                mText_tab_down.setVisibility(View.VISIBLE);
                break;
            case TAB_GAME:
                tab_home.setBackgroundColor(Color.TRANSPARENT);
                tab_sort.setBackgroundResource(R.drawable.main_tab_layout_item_bg);
                tab_rank.setBackgroundColor(Color.TRANSPARENT);
                tab_mgr.setBackgroundColor(Color.TRANSPARENT);
                tab_down.setBackgroundColor(Color.TRANSPARENT);

                mImage_tab_home.setVisibility(View.GONE);
                mImage_tab_sort.setVisibility(View.VISIBLE);
                mImage_tab_rank.setVisibility(View.GONE);
                mImage_tab_mgr.setVisibility(View.GONE);
                mImage_tab_down.setVisibility(View.GONE);

                mText_tab_home.setVisibility(View.VISIBLE);
                mText_tab_sort.setVisibility(View.GONE);
                mText_tab_rank.setVisibility(View.VISIBLE);
                mText_tab_mgr.setVisibility(View.VISIBLE);
                mText_tab_down.setVisibility(View.VISIBLE);
                break;
            case TAB_SOFTWARE:
                tab_home.setBackgroundColor(Color.TRANSPARENT);
                tab_sort.setBackgroundColor(Color.TRANSPARENT);
                tab_rank.setBackgroundResource(R.drawable.main_tab_layout_item_bg);
                tab_mgr.setBackgroundColor(Color.TRANSPARENT);
                tab_down.setBackgroundColor(Color.TRANSPARENT);

                mImage_tab_home.setVisibility(View.GONE);
                mImage_tab_sort.setVisibility(View.GONE);
                mImage_tab_rank.setVisibility(View.VISIBLE);
                mImage_tab_mgr.setVisibility(View.GONE);
                mImage_tab_down.setVisibility(View.GONE);

                mText_tab_home.setVisibility(View.VISIBLE);
                mText_tab_sort.setVisibility(View.VISIBLE);
                mText_tab_rank.setVisibility(View.GONE);
                mText_tab_mgr.setVisibility(View.VISIBLE);
                mText_tab_down.setVisibility(View.VISIBLE);
                break;
            case TAB_APPIU:
                tab_home.setBackgroundColor(Color.TRANSPARENT);
                tab_sort.setBackgroundColor(Color.TRANSPARENT);
                tab_rank.setBackgroundColor(Color.TRANSPARENT);
                tab_mgr.setBackgroundResource(R.drawable.main_tab_layout_item_bg);
                tab_down.setBackgroundColor(Color.TRANSPARENT);

                mImage_tab_home.setVisibility(View.GONE);
                mImage_tab_sort.setVisibility(View.GONE);
                mImage_tab_rank.setVisibility(View.GONE);
                mImage_tab_mgr.setVisibility(View.VISIBLE);
                mImage_tab_down.setVisibility(View.GONE);

                mText_tab_home.setVisibility(View.VISIBLE);
                mText_tab_sort.setVisibility(View.VISIBLE);
                mText_tab_rank.setVisibility(View.VISIBLE);
                mText_tab_mgr.setVisibility(View.GONE);
                mText_tab_down.setVisibility(View.VISIBLE);
                break;
            case TAB_DOWN:
                tab_home.setBackgroundColor(Color.TRANSPARENT);
                tab_sort.setBackgroundColor(Color.TRANSPARENT);
                tab_rank.setBackgroundColor(Color.TRANSPARENT);
                tab_mgr.setBackgroundColor(Color.TRANSPARENT);
                tab_down.setBackgroundResource(R.drawable.main_tab_layout_item_bg);

                mImage_tab_home.setVisibility(View.GONE);
                mImage_tab_sort.setVisibility(View.GONE);
                mImage_tab_rank.setVisibility(View.GONE);
                mImage_tab_mgr.setVisibility(View.GONE);
                mImage_tab_down.setVisibility(View.VISIBLE);

                mText_tab_home.setVisibility(View.VISIBLE);
                mText_tab_sort.setVisibility(View.VISIBLE);
                mText_tab_rank.setVisibility(View.VISIBLE);
                mText_tab_mgr.setVisibility(View.VISIBLE);
                mText_tab_down.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Holds the home tab's decor view after the last home switch.
     */
    private View view = null;
    /**
     * Set to true in upDateDownloadInfo and to false in onDestroy.
     */
    private boolean isActivityVisiable = false;

    // 点击下方某一个TAB时触发的行为逻辑
    private void onTabClick(int paramIndex) {
        switch (paramIndex) {
            case TAB_HOME:
                // 已经是主页了，不需要去显示
                if (curTabIndex != TAB_HOME) {
                    view = getLocalActivityManager().startActivity("tab_home", tabHomeActIntent).getDecorView();
                    ViewPager vPager = (ViewPager)view.findViewById(R.id.vPager);
                    slideMenu.setView(vPager, main, menu, scrollView);
                    showView(view);
                    DownLoadManager.getInstance().cleanListener();
                }
                curTabIndex = TAB_HOME;
                break;
            case TAB_GAME:
                if (curTabIndex != TAB_GAME) {
                    View tabGameActView = getLocalActivityManager().startActivity("tab_game", tabGameActIntent).getDecorView();
                    showView(tabGameActView);
                    ViewPager vPager = (ViewPager)tabGameActView.findViewById(R.id.id_activity_game_vPager);
                    slideMenu.setView(vPager, main, menu, scrollView);
                    DownLoadManager.getInstance().cleanListener();
                }
                curTabIndex = TAB_GAME;
                break;
            case TAB_SOFTWARE:
                if (curTabIndex != TAB_SOFTWARE) {
                    View tabSoftActView = getLocalActivityManager().startActivity("tab_soft", tabSoftActIntent).getDecorView();
                    showView(tabSoftActView);
                    ViewPager vPager = (ViewPager)tabSoftActView.findViewById(R.id.id_activity_rank_vPager);
                    slideMenu.setView(vPager, main, menu, scrollView);
                    DownLoadManager.getInstance().cleanListener();
                }
                curTabIndex = TAB_SOFTWARE;
                break;
            case TAB_APPIU:
                if (curTabIndex != TAB_APPIU) {
                    View tabMgrActView = getLocalActivityManager().startActivity("tab_mgr", tabMgrActIntent).getDecorView();
                    slideMenu.setView(null, main, menu, scrollView);
                    showView(tabMgrActView);
                    DownLoadManager.getInstance().cleanListener();
                }
                curTabIndex = TAB_APPIU;
                break;
            case TAB_DOWN:
                if (curTabIndex != TAB_DOWN) {
                    View tabDownActView = getLocalActivityManager().startActivity("tab_down", tabDownActIntent).getDecorView();
                    slideMenu.setView(null, main, menu, scrollView);
                    showView(tabDownActView);
                    DownLoadManager.getInstance().cleanListener();
                }
                curTabIndex = TAB_DOWN;
                break;
        }
        switchTabBottom(paramIndex);
    }

    /**
     * Single click handler for the side menu, search box, QR banner and scan result buttons,
     * dispatched by view id.
     */
    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.id_activity_qrcode_result_confirm:
                // 扫描结果请求
                dealScanResult();
                break;
            case R.id.id_activity_qrcode_result_cancle:
                // 取消扫描结果
                mLayoutResult.setVisibility(View.GONE);
                break;
            case R.id.feedback:
            	// Feedback, favorites and the login header send logged-out users to LoginActivity
            	// instead. After a successful login, the user must tap the entry again to reach
            	// it.
            	if (!ILoginService.getIntance().isUserLogin()) {
            		intent = new Intent(this, LoginActivity.class);
            		startActivityForResult(intent, REQUEST_CODE_LOGIN);
            	} else {
            		intent = new Intent(this, FeedBackActivityNew.class);
                    startActivity(intent);
            	}
            	break;
            case R.id.slide_menu_switch:
            	if (slideMenu.isDisplayMenuView()) {
            		slideMenu.hideMenuView();
				} else {
					slideMenu.showMenuView();
				}
            	break;
            case R.id.search_edit:
	    		startActivity(new Intent(this, SearchActivity.class));
            	break;
            case R.id.id_activity_main_banner_code_imageview:
                Intent l_Intent = new Intent(MainActivity.this, QRcodeActivity.class);
                // Starts a scan and closes the side menu. The result arrives in onActivityResult
                // under ACTIVITY_REQUEST_CODE.
                startActivityForResult(l_Intent, ACTIVITY_REQUEST_CODE);
                slideMenu.hideMenuView();
                break;
            case R.id.head_login:
            	if (!ILoginService.getIntance().isUserLogin()) {
            		Intent logintent = new Intent(MainActivity.this, LoginActivity.class);
            		logintent.putExtra("isSlideMenuLogin", true);
                	startActivityForResult(logintent,REQUEST_CODE_LOGIN);
            	} else {
            		Intent accountintent = new Intent(MainActivity.this, AccountManagerActivity.class);
            		startActivityForResult(accountintent, REQUEST_CODE_MANAGER);
            	}
            	break;
            case R.id.speed_up:
	    		intent = new Intent(this, PhoneSpeedUpActivity.class);
	    		startActivity(intent);
            	break;
            case R.id.phone_clear:
            	intent = new Intent(this, PhoneClearActivity.class);
	    		startActivity(intent);
            	break;
            case R.id.res_mgr:
            	intent = new Intent(this, ResManagerActivity.class);
	    		startActivity(intent);
            	break;
            case R.id.soft_move:
            	intent = new Intent(this, SoftwareMoveActivity.class);
	    		startActivity(intent);
            	break;
            case R.id.app_update:
            	intent = new Intent(this, AppUpdateActivity.class);
            	// Registers this activity statically on AppUpdateActivity before starting it, so
            	// that screen can call hideSlideMenu.
            	AppUpdateActivity.setListener(this);
	    		startActivity(intent);
            	break;
            case R.id.app_uninstall:
            	intent = new Intent(this, AppUninstallActivity.class);
	    		startActivity(intent);
            	break;
            case R.id.share_to_friend:
            	JhUtils.startShareActivity(this);
            	break;
            case R.id.self_factory:
                // Appends fixed spread query parameters to the tools URL and opens it in whatever
                // app handles ACTION_VIEW, not in a tab.
                String url = BasicConfig.APP_TOOL_URL + "?spreadFlag=1&spreadId=ZWRjNjJjMDQtYzdlZi00NTkzLTk3MTEtOGIyYjQzZmNkNzM2";
            	intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            	startActivity(intent);
            	break;
            case R.id.my_favorties:
            	if (!ILoginService.getIntance().isUserLogin()) {
            		intent = new Intent(this, LoginActivity.class);
            		startActivityForResult(intent, REQUEST_CODE_LOGIN);
            	} else {
            		intent = new Intent(this, MyCollectionActivity.class);
		    		startActivity(intent);
            	}
            	break;
            case R.id.setting:
	    		intent = new Intent(this, SettingActiviy.class);
		    	startActivity(intent);
            	break;
            default:
                break;
        }
    }

    /**
     * Starts the download-status thread in ApkManager, then the install-count task.
     */
    public void upDateDownloadInfo() {
        ApkManager.getInstance().updateDownLoadStatusThread(getApplicationContext());
        isActivityVisiable = true;
        mDownloadTipsTask.start();
    }

    /**
     * Undoes the registrations made in onCreate: the switch-tab/update broadcast receiver, the
     * install listener and the local login receiver.
     */
    @Override
    protected void onDestroy() {
        isActivityVisiable = false;
        isDownloadTipsTaskOver = true;
        unregisterReceiver(mainActivitybBroacast);
        mainActivitybBroacast = null;
        InstallReceiver.unregistAppInstallListener(this);
        localBroadcastManager.unregisterReceiver(loginReceiver);
        loginReceiver = null;
        super.onDestroy();
    }

    /**
     * When the config flag is set, hides the QR banner entry.
     */
    @Override
    protected void hideDevelopmentVersion() {
        if (com.norradex.appmarket.cfg.BasicConfig.HIDE_DEVELOPMENT_VERSION) {
            findViewById(R.id.id_activity_main_banner_code_imageview).setVisibility(View.GONE);
        }
    }
    
    /**
     * 刷新角标的显示
     */
    private void RefreshTips() {
        TextView tip = (TextView) findViewById(R.id.app_update_count_tip);
        TextView slideMenuTip = (TextView) findViewById(R.id.app_update_slidemenu_count_tip);
        if (mSoftUpdateNum > 0) {
            if (tip != null) {
                try {
                    tip.setVisibility(View.VISIBLE);
                    slideMenuTip.setVisibility(View.VISIBLE);
                    tip.setText(String.valueOf(mSoftUpdateNum));
                    slideMenuTip.setText(String.valueOf(mSoftUpdateNum));
                } catch (Exception e) {
                }
            }
        } else {
            if (tip != null) {
            	slideMenuTip.setVisibility(View.GONE);
            	tip.setVisibility(View.GONE);
            	tip.setText("");
            	slideMenuTip.setText("");
            }
        }

    }
    
    /**
     * Updates the side-menu login labels from the local login broadcast. A missing extras bundle,
     * or any login_content other than 1, shows the logged-out prompt. Bundle.getInt returns 0 for
     * a missing key, so a missing key also counts as failure.
     */
    class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !intent.getAction().equals("com.jh.login.broadcast")) {
                return ;
            }
            
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
            	//failure
            	loginDesc.setText(getString(R.string.text_login_userCenter));
            	loginStateDesc.setText(getString(R.string.text_login_userCenter2));
                return;
            }
            int resultCode = bundle.getInt("login_content");
            if (resultCode == 1) {
            	loginDesc.setText(ILoginService.getIntance().getLoginUserName());
            	loginStateDesc.setText("已登录");
            } else {
            	//failure
            	loginDesc.setText(getString(R.string.text_login_userCenter));
            	loginStateDesc.setText(getString(R.string.text_login_userCenter2));
            }
        }
    }
    
    /******************** 更新Tab小图标(安装或更新数量) *****************/
    // 应用升级数量
    private int mSoftUpdateNum = 0;
    /**
     * Created during field initialization on the main thread, so handleMessage runs there. Worker
     * threads post to it to touch views.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    {
                        // arg1 carries the installable APK count from DownloadTipsTask. A count of
                        // 0 or less hides the badge.
                        int installCount = msg.arg1;
                        if (installCount > 0) {
                            install_count.setVisibility(View.VISIBLE);
                            install_count.setText(String.valueOf(installCount));
                        } else {
                            install_count.setVisibility(View.GONE);
                        }
                    }
                    break;
                case MSG_REFRESH_TIPS:
                    RefreshTips();
                    break;
                case GOLD_REFRESH_ACTIVY:
                    refreshGoldActivity();
                    break;
                default:
                    break;
            }
        }
    };

    // 计算待安装应用数量的线程类
    private DownloadTipsTask mDownloadTipsTask = new DownloadTipsTask();
    /**
     * Set to true in onDestroy.
     */
    private boolean isDownloadTipsTaskOver = false;

    /**
     * Counts installable APKs once, stores the count in installCount and posts it as
     * UPDATA_DOWN_INSTALL so mHandler updates the badge on the UI thread.
     */
    public class DownloadTipsTask extends Thread {
        public void run() {
            installCount = ApkManager.getInstance().getInstallApkCount(getApplicationContext());
            Message msg = Message.obtain();
            msg.arg1 = installCount;
            msg.what = UPDATA_DOWN_INSTALL;
            mHandler.sendMessage(msg);

        }
    }

    private int installCount = 0;

    @Override
    public void onInstallReceive(Intent paramIntent) {
        try {
            if (AppSetting.getInstance(AppMarketApplication.getInstance().getApplicationContext()).isAutoDelApkOnInstalled()) {
                String action = paramIntent.getAction();
                Uri uri = paramIntent.getData();
                if (Intent.ACTION_PACKAGE_ADDED.equals(action) && uri != null) {
                    String packageName = uri.getSchemeSpecificPart();
                    if (packageName != null) {
                        String apkPath = ApkManager.getInstance().getApkPath();
                        File fileName = new File(apkPath, packageName + ".apk");
                        if (fileName.exists()) {
                            System.out.println("fileName:" + fileName.getAbsolutePath());
                            fileName.delete();
                            PackageManager pm = getPackageManager();
                            // getPackageInfo throws NameNotFoundException for an unknown package.
                            // The catch-all below then also skips refreshTabTips for this event.
                            PackageInfo pInfo = pm.getPackageInfo(packageName, 0);
                            String appName = (String) pInfo.applicationInfo.loadLabel(pm);//获取应用名称
                            Toast.makeText(this, appName + " 安装包已删除.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            refreshTabTips(paramIntent);
        } catch (Exception e) {
        }
    }

    /**
     * 当应用安装或卸载后刷新升级数字角标
     * 
     * @param paramIntent
     */
    private void refreshTabTips(Intent paramIntent) {
        Uri l_Uri = paramIntent.getData();
        if (l_Uri != null) {
            final String packageName = l_Uri.getSchemeSpecificPart();
            if (packageName != null && AppMarketApplication.mUpgrageApps != null) {
                Iterator<String> l_Iterator = AppMarketApplication.mUpgrageApps.iterator();
                while (l_Iterator.hasNext()) {
                    String entity = l_Iterator.next();
                    if (packageName.equals(entity)) {
                        // 更新的软件名称
                        AppMarketApplication.mUpgrageApps.remove(entity);
                        // 更新的软件数量
                        int l_UpdateNum = PersonalPreference.getInstance(getApplicationContext()).getUpdateNum();
                        PersonalPreference.getInstance(getApplicationContext()).setUpdateNum(l_UpdateNum - 1);
                        sendBroadcast(new Intent(ACITON_UPDATE_TIPS));
                        // 数据库执行删除
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                BaseDbAdapter.getInstance(getApplicationContext()).deleteUpgradeApp(packageName);
                            }
                        }).start();
                        break;
                    }
                }
            }
        }
    }

    /******************** 用于切换标签的广播接收器 ***********************/
    public static final String ACITON_UPDATE_TIPS = "com.norradex.appmarket.updateNum";
    private LocalBroadcastManager localBroadcastManager;
    private LoginReceiver loginReceiver;
    /**
     * Registered in onCreate for two actions. The tab-switch action opens the home tab and its
     * page 0. The update action re-reads the stored count and posts MSG_REFRESH_TIPS.
     */
    public BroadcastReceiver mainActivitybBroacast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACITON_SWITCHTAB)) {
                // 切换至首页
                onTabClick(TAB_HOME);
                // The "tab_home" activity exists at this point, because the onTabClick call just
                // above starts it if it was not current.
                TabHomeActivity tabhomeactivity = (TabHomeActivity) getLocalActivityManager().getActivity("tab_home");
                tabhomeactivity.setCurrentItem(0);
            } else if (action.equals(ACITON_UPDATE_TIPS)) {
                if (isRestricted() == false) {
                    // 获取需要更新的应用数量
                    mSoftUpdateNum = PersonalPreference.getInstance(getApplicationContext()).getUpdateNum();
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_REFRESH_TIPS;
                    mHandler.sendMessage(msg);
                }
            }
        }
    };

    /******************** 回调函数 用于刷新tab界面上的数字 ***********************/
    @Override
    public void upDowningCount(int downCount) {
        if (downCount == 0) {
            install_count.setVisibility(View.GONE);
        } else {
            install_count.setVisibility(View.VISIBLE);
        }
        install_count.setText(String.valueOf(downCount));
    }

    /******************** 登录及二维码扫描回调事件处理 ***********************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
		case REQUEST_CODE_LOGIN:
			if (resultCode == LoginActivity.RESULT_CODE) {
				Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
            	loginDesc.setText(ILoginService.getIntance().getLoginUserName());
            	loginStateDesc.setText("已登录");
			}
			break;
		case REQUEST_CODE_MANAGER:
			if (resultCode == RESULT_OK) {
				loginDesc.setText(getString(R.string.text_login_userCenter));
				loginStateDesc.setText(getString(R.string.text_login_userCenter2));
			}
			break;
		case ACTIVITY_REQUEST_CODE:
			dealQRcodeActivityResult(resultCode, data);
			break;
		default:
			break;
		}
    }

	/**
	 * Rebuilds and shows the tools tab without the current-tab check in onTabClick. It does not
	 * call switchTabBottom, so the bottom bar's highlight is left as it was.
	 */
	private void refreshGoldActivity() {
        View tabsContentView = getLocalActivityManager().startActivity("tab_mgr", tabMgrActIntent).getDecorView();
        slideMenu.setView(null, main, menu, scrollView);
        showView(tabsContentView);
        DownLoadManager.getInstance().cleanListener();
        curTabIndex = TAB_APPIU;
    }

    /**
     * 二维码解析并处理扫描结果
     */
    private void dealScanResult() {
        if (mScanResult == TAG_SCAN_RESULT_SUCCESS) {
            if (mScanType == TAG_SCAN_TYPE_TEXT) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(mResult);
                Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(mResult);
                intent.setData(content_url);
                startActivity(intent);
            }
            mLayoutResult.setVisibility(View.GONE);
        } else {
            mLayoutResult.setVisibility(View.GONE);
            Intent l_Intent = new Intent(MainActivity.this, QRcodeActivity.class);
            startActivityForResult(l_Intent, ACTIVITY_REQUEST_CODE);
        }
    }

    private void dealQRcodeActivityResult(int resultCode, Intent data) {
        if (resultCode == 0) {
            if (data != null) {
                String qrcodeData = data.getStringExtra("qrcodeResult");
                mResult = qrcodeData;
                try {
                    URL url = new URL(qrcodeData);

                    mScanType = TAG_SCAN_TYPE_URL;
                    mScanResult = TAG_SCAN_RESULT_SUCCESS;
                } catch (MalformedURLException e) {
                    mScanType = TAG_SCAN_TYPE_TEXT;
                    mScanResult = TAG_SCAN_RESULT_SUCCESS;
                }

                if (mScanType == TAG_SCAN_TYPE_URL) {
                    mTextViewConfirm.setText("访问");
                    mTextViewResult.setTextColor(getResources().getColor(R.color.blue));
                } else {
                    mTextViewConfirm.setText("复制");
                    mTextViewResult.setTextColor(getResources().getColor(R.color.gray));
                }
                mTextViewResult.setText(qrcodeData);
                mLayoutResult.setVisibility(View.VISIBLE);
                // The touch listener returns true, so touches on the visible panel are consumed
                // and do not reach the views beneath it.
                mLayoutResult.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
                        return true;
                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), "取消二维码扫描", Toast.LENGTH_SHORT).show();
            }
        } else {
            // A nonzero result code shows an error message and a "继续扫描" (keep scanning) button in
            // the panel, plus a failure toast.
            mTextViewResult.setTextColor(getResources().getColor(R.color.gray));
            mTextViewConfirm.setText("继续扫描");
            mTextViewResult.setText("扫描出错啦！！！");
            mLayoutResult.setVisibility(View.VISIBLE);
            mLayoutResult.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
                    return true;
                }
            });
            Toast.makeText(getApplicationContext(), "二维码扫描失败", Toast.LENGTH_SHORT).show();

        }
    }

    
    /**
     * The first button clears download listeners before finishing. The second stops every
     * download task first. Both stop the network-check service.
     */
    private void createDialog()
    {
    	// The message asks whether to keep downloading in the background. The two listeners below
    	// are the dialog's two buttons.
    	final StopDownDialog dialog = new StopDownDialog(MainActivity.this, getResources().getString(R.string.isdownloadapkbackground));
        dialog.show();
        dialog.setOnclickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DownLoadManager.getInstance().cleanListener();
                dialog.dismiss();
                stopService(checkNetIntent);
                MainActivity.this.finish();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                DownLoadManager.getInstance().stopAllDownloadTask();
                dialog.dismiss();
                stopService(checkNetIntent);
                MainActivity.this.finish();
            }
        });
    }

    /******************** 接口回调 ***********************/

    @Override
    public void showLoading() {

    }

    @Override
    public void showLoading(int paramInt) {

    }

    /**
     * Creates and shows a new ProgressDialog on each call. Only the most recent one is kept in
     * dialog for hideLoading.
     */
    @Override
    public void showLoading(String paramString) {
    	dialog = new ProgressDialog(this);
		dialog.setMessage(paramString);
		dialog.show();
    }

    @Override
    public void showLoading(String paramString1, String paramString2) {

    }

    @Override
    public void showLoading(String paramString, boolean paramBoolean) {

    }

    @Override
    public void showLoading(String paramString1, String paramString2, boolean paramBoolean) {

    }

    @Override
    public void hideLoading() {
    	// Does nothing if showLoading(String) has never run.
    	if (dialog != null) {
			dialog.dismiss();
		}
    }

    @Override
    public void showDialog(int paramInt, String paramString1, String paramString2, android.content.DialogInterface.OnClickListener paramOnClickListener) {

    }

    @Override
    public void dismissDialog1(int paramInt) {

    }

	/**
	 * Called through the listener that onClick registers on AppUpdateActivity.
	 */
	@Override
	public void hideSlideMenu() {
		slideMenu.hideMenuView();
	}

	@Override
	public void goldRefresh(boolean isLoginActivityBack, boolean isTabLogin) {
	}

	/**
	 * Field initializers run in source order, so this starts at curTabIndex's initial -1. If
	 * swtichTab runs before the tools tab was ever tapped, onTabClick(-1) matches no case and
	 * switchTabBottom(-1) changes nothing.
	 */
	private int previousTabIndex = curTabIndex; // 前一次点击Tab Id
	@Override
	public void swtichTab() {
		// Returns to the tab that was showing when the tools tab was last tapped.
		onTabClick(previousTabIndex);
	}
}
