/*
 * Shows the management tab: a user-center row plus entry rows for updates, uninstall, package
 * management, moving apps, favorites, a web tool and settings, each of which opens another screen
 * from onClick. The update row's badge and text come from an update count held in
 * PersonalPreference. That count is read when the screen resumes and whenever the updateNum
 * broadcast arrives, and mHandler then applies it through RefreshTips on the thread that owns the
 * views. The user row follows ILoginService's login state on every resume and again when the login
 * or account-manager screens return a result.
 */
package com.norradex.appmarket.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.jh.accountmanager.AccountManagerActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.norradex.appmarket.R;
import com.norradex.appmarket.base.BaseActivity;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.cfg.PersonalPreference;
import com.norradex.appmarket.view.MgrUserItemView;
import com.norradex.appmarket.view.TabMgrItemView;

/**
 * 此界面用来显示用户中心及应用管理入口
 */
public class TabAppMgrActivity extends BaseActivity implements View.OnClickListener
{
    /**---------------------view---------------------**/
    private TabMgrItemView app_update_view;//应用升级
    private TabMgrItemView app_uninstall_view;//应用卸载
    private TabMgrItemView settingView;//系统设置
    private MgrUserItemView user_view;//用户中心
    private TabMgrItemView apk_mgr_view;//安装包管理
    private TabMgrItemView myFavView;//我的收藏
    private TabMgrItemView software_move_view;//软件搬家
    private TabMgrItemView ui_tool_view;//UI自助工厂
    
    
    /**
     * Request code used by both the user row and the favorites row when nobody is logged in;
     * onActivityResult matches on it to update the user row after a login.
     */
    private final int REQUEST_CODE_LOGIN = 10005;
    /**
     * Request code for the account manager screen, which is opened only when a user is already
     * logged in.
     */
    private final int REQUEST_CODE_MANAGER = 100;
    
    /**
     * The only message type mHandler handles; each sender posts it after storing a fresh count in
     * mSoftUpdateNum.
     */
    private static final int MSG_REFRESH_TIPS = 0;
    /**
     * Written by the worker thread in initTipsTask and by tipsBroacast, then read in RefreshTips
     * once the handler message is delivered.
     */
    private int mSoftUpdateNum = 0;//可升级的应用数量
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_app_mgr);
        //应用升级数量变化广播接收者
        IntentFilter intentFilter = new IntentFilter();
        // This action string must match the one sent in onResume, or the receiver never refreshes
        // the badge.
        intentFilter.addAction("com.norradex.appmarket.updateNum");
        // Registered for the whole activity lifetime, so the update row can change even while
        // another screen is on top; onDestroy undoes it.
        registerReceiver(tipsBroacast, intentFilter);
    }
    
    @Override
    protected void onDestroy()
    {
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(tipsBroacast);
        super.onDestroy();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning false keeps this tab from showing an options menu.
        return false;
    }
    
    /**
     * Runs on every return to the tab, so counts and login state changed on other screens show up
     * here.
     */
    protected void onResume()
    {
        super.onResume();
        
        //初始化升级
        initTipsTask();
        
        //刷新用户信息
        RefreshUserInfo();
        
        //发送可升级数量变化广播
        Intent lIntent = new Intent("com.norradex.appmarket.updateNum");
        // Any registered receiver of this action re-reads the count, including tipsBroacast here,
        // so the count may be refreshed twice on resume.
        sendBroadcast(lIntent);
        
    };

    /**
     * Casts assume the layout declares these ids with these view types; a mismatch throws
     * ClassCastException.
     */
    @Override
    protected void findView()
    {
        user_view = (MgrUserItemView) findViewById(R.id.user_info);
        ui_tool_view = (TabMgrItemView) findViewById(R.id.ui_tool);
        app_update_view = (TabMgrItemView) findViewById(R.id.app_update);
        app_uninstall_view = (TabMgrItemView) findViewById(R.id.app_uninstall);
        apk_mgr_view = (TabMgrItemView) findViewById(R.id.apk_mgr);
        software_move_view = (TabMgrItemView) findViewById(R.id.software_move);
        myFavView = (TabMgrItemView) findViewById(R.id.myFav);
        settingView = (TabMgrItemView)findViewById(R.id.setting);
    }

    /**
     * Every row shares this activity as its listener, and onClick tells them apart by view id.
     */
    @Override
    protected void setListener()
    {
        app_update_view.setOnClickListener(this);
        app_uninstall_view.setOnClickListener(this);
        settingView.setOnClickListener(this);
        apk_mgr_view.setOnClickListener(this); 
        software_move_view.setOnClickListener(this);
        myFavView.setOnClickListener(this);
        ui_tool_view.setOnClickListener(this);
        user_view.setOnClickListener(this);
    }

    /**
     * Sets default texts and icons; the user row and the update row are later overwritten by
     * RefreshUserInfo and RefreshTips.
     */
    @Override
    protected void initData()
    {
        //用户视图初始化
        user_view.setTitle(getString(R.string.text_login_userCenter));
        user_view.setDescription(getString(R.string.text_login_userCenter2));
        user_view.setLeftImage(R.drawable.head);
        user_view.setRightImage(R.drawable.btn_mgr_arrow);
        
        //ui工具初始化
        ui_tool_view.setTitle(getString(R.string.text_uiTool));
        ui_tool_view.setDescription(getString(R.string.text_uiTool_descript));
        ui_tool_view.setLeftImage(R.drawable.btn_mgr_factory);
        ui_tool_view.setRightImage(R.drawable.btn_mgr_arrow);
        
        //应用升级初始化
        app_update_view.setTitle(getString(R.string.text_appUpdate));
        app_update_view.setDescription(getString(R.string.text_appUpdate_descript));
        app_update_view.setLeftImage(R.drawable.btn_mgr_update);
        app_update_view.setRightImage(R.drawable.btn_mgr_arrow);
        
        //应用卸载初始化
        app_uninstall_view.setTitle(getString(R.string.text_appUninstall));
        app_uninstall_view.setDescription(getString(R.string.text_appUninstall_descript));
        app_uninstall_view.setLeftImage(R.drawable.btn_mgr_delete);
        app_uninstall_view.setRightImage(R.drawable.btn_mgr_arrow);
        
        //安装包管理
        apk_mgr_view.setTitle(getString(R.string.text_apkMgr));
        apk_mgr_view.setDescription(getString(R.string.text_apkMgr_descript));
        apk_mgr_view.setLeftImage(R.drawable.btn_mgr_apk);
        apk_mgr_view.setRightImage(R.drawable.btn_mgr_arrow);
        
        //软件搬家
        software_move_view.setTitle(getString(R.string.text_mgr_sofrwareMove));
        software_move_view.setDescription(getString(R.string.text_mgr_sofrwareMove_descript));
        software_move_view.setLeftImage(R.drawable.btn_mgr_move);
        software_move_view.setRightImage(R.drawable.btn_mgr_arrow);
        
        //我的收藏
        myFavView.setTitle(getString(R.string.text_myFav));
        myFavView.setDescription(getString(R.string.text_myFav_descript));
        myFavView.setLeftImage(R.drawable.btn_mgr_fav);
        myFavView.setRightImage(R.drawable.btn_mgr_arrow);
        
        //系统设置初始化
        settingView.setTitle(getString(R.string.text_setting));
        settingView.setDescription(getString(R.string.text_setting_descript));
        settingView.setLeftImage(R.drawable.btn_mgr_setting);
        settingView.setRightImage(R.drawable.btn_mgr_arrow);
    }
    
    /**
     * 初始化Tips任务
     */
    private void initTipsTask() {
        // The preference read runs off the main thread, and the view update is handed back through
        // mHandler because views may only be touched on the thread that created them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //获取可升级的应用数量
                mSoftUpdateNum = PersonalPreference.getInstance(getApplicationContext()).getUpdateNum();
                // obtainMessage ties the message to mHandler, so sendMessage delivers it to
                // handleMessage.
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_REFRESH_TIPS;
                mHandler.sendMessage(msg);
            }
        }).start();
    }
    
    /**
     * 刷新Tips
     */
    private void RefreshTips() {
        // Example: a count of 3 shows the badge "3" and the description "有3个应用可以更新"; a count of 0
        // or less hides the badge and shows the up-to-date text.
        if (mSoftUpdateNum > 0) {
            // Guards against a message arriving before findView has assigned the row.
            if (app_update_view != null) {
                app_update_view.showTips(true);
                app_update_view.setTips(String.valueOf(mSoftUpdateNum));
                String desc = String.format("有%d个应用可以更新", mSoftUpdateNum);
                app_update_view.setDescription(desc);
            }
            
        } else {
            if (app_update_view != null) {
                app_update_view.showTips(false);
                app_update_view.setDescription("您的应用都是最新的！");
            }
        }
    }
    
    /**
     * Chooses the user row's title from the login service: the login name when logged in,
     * otherwise the default user-center strings.
     */
    private void RefreshUserInfo() {
        if (user_view != null) {
            boolean bLogin = ILoginService.getIntance().isUserLogin();
            if (bLogin) {
                user_view.setTitle(ILoginService.getIntance().getLoginUserName());
                user_view.setDescription("已登录");
            }
            else {
                user_view.setTitle(getString(R.string.text_login_userCenter));
                user_view.setDescription(getString(R.string.text_login_userCenter2));
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // Each case opens the screen for the row whose id was clicked; ids not listed fall to
        // default and do nothing.
        switch(view.getId())
        {
            case R.id.app_update:{//更新
                Intent intent = new Intent(this,AppUpdateActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.app_uninstall:{//卸载
                Intent intent = new Intent(this,AppUninstallActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.setting:{//系统设置
            	Intent intent = new Intent(this, SettingActiviy.class);
            	startActivity(intent);break;
            }
            case R.id.user_info:{//用户信息
                // Without a login the user row opens the login screen, with a login it opens
                // account management; both report back through onActivityResult.
                if( !ILoginService.getIntance().isUserLogin() ){
                    Intent logintent = new Intent(this, LoginActivity.class);
                    this.startActivityForResult(logintent, REQUEST_CODE_LOGIN);
                }
                else {
                    //启动账号管理
                    Intent accountintent = new Intent(this, AccountManagerActivity.class);
                    this.startActivityForResult(accountintent, REQUEST_CODE_MANAGER);
                }
                break;
            }
            case R.id.ui_tool:{//ui工具
            	// If opening the web screen throws, the stack trace is printed and the click has
            	// no effect.
            	try {
            		WebActivity.startWebActivity(TabAppMgrActivity.this, BasicConfig.APP_TOOL_URL, false, "IU 自助工厂",
                        true);
            	} catch (Exception ex) {
            		ex.printStackTrace();
            	}
            	break;
            }
            case R.id.apk_mgr:{//apk包管理
            	Intent intent = new Intent(this, ApkMgrActivity.class);
                startActivity(intent);
            	break;
            }
            case R.id.software_move:{//软件搬家
            	Intent intent = new Intent(this, SoftwareMoveActivity.class);
                startActivity(intent);
            	break;
            }
            case R.id.myFav:{//我的收藏
                // Favorites need a login; after a successful login only the user row is updated,
                // so the user must tap favorites again to open it.
                if( !ILoginService.getIntance().isUserLogin() ){
                    Intent logintent = new Intent(this, LoginActivity.class);
                    this.startActivityForResult(logintent, REQUEST_CODE_LOGIN);
                }
                else {
                	Intent intent = new Intent(this, MyCollectionActivity.class);
                	startActivity(intent);
                }
            	break;
            }
            default:break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOGIN) {//登录返回
            // Only LoginActivity's own result code counts as success; any other result leaves the
            // user row unchanged.
            if (resultCode == LoginActivity.RESULT_CODE.intValue()) {
                //登录成功,更新用户名称
                Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                user_view.setTitle(ILoginService.getIntance().getLoginUserName());
                user_view.setDescription("已登录");
            }
        }
        else if (requestCode == REQUEST_CODE_MANAGER) {//账号管理返回
            // A RESULT_OK from account management is treated as a logout, and the row goes back to
            // its logged-out defaults.
            if (resultCode == RESULT_OK) {
                //退出成功,更新用户名称
                user_view.setTitle(getString(R.string.text_login_userCenter));
                user_view.setDescription(getString(R.string.text_login_userCenter2));
            }
        }
    }
    
    /**
     * Registered without a handler, so onReceive runs on the main thread; it still posts to
     * mHandler, so the tips are updated the same way as in initTipsTask.
     */
    public BroadcastReceiver tipsBroacast = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.norradex.appmarket.updateNum")) {
                //应用升级数量变化广播处理
                mSoftUpdateNum = PersonalPreference.getInstance(getApplicationContext()).getUpdateNum();
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_REFRESH_TIPS;
                mHandler.sendMessage(msg);
            }
        }
    };
    
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the activity, which is the main thread; RefreshTips therefore runs there.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) 
            {
                case MSG_REFRESH_TIPS:

                    RefreshTips();
                
                    break;
            }
        }
    };
    
    /**
     * 开发阶段隐藏UI元素
     */
    @Override
    protected void hideDevelopmentVersion() {
        // When the flag is set, four rows are removed from layout along with their dividers, so no
        // stray separator lines remain.
        if (BasicConfig.HIDE_DEVELOPMENT_VERSION) {
            
            if (myFavView != null) {
                myFavView.setVisibility(View.GONE);
                // Each hidden row is paired with one divider id; a missing divider is skipped, not
                // treated as an error.
                View siblingView = findViewById(R.id.divider5);
                if (siblingView != null) {
                    siblingView.setVisibility(View.GONE);
                }
            }
            
            if (apk_mgr_view != null) {
                apk_mgr_view.setVisibility(View.GONE);
                View siblingView = findViewById(R.id.divider3);
                if (siblingView != null) {
                    siblingView.setVisibility(View.GONE);
                }
            }
            
            if (software_move_view != null) {
                software_move_view.setVisibility(View.GONE);
                View siblingView = findViewById(R.id.divider4);
                if (siblingView != null) {
                    siblingView.setVisibility(View.GONE);
                }
            }
            
            if (ui_tool_view != null) {
                ui_tool_view.setVisibility(View.GONE);
                View siblingView = findViewById(R.id.divider2);
                if (siblingView != null) {
                    siblingView.setVisibility(View.GONE);
                }
            }
            
        }
    }
}
