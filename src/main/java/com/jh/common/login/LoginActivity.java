/*
 * Shows a login screen that checks an account and a password of 6 to 16 characters, runs the login
 * call as a background task and, on success, broadcasts the result, stores the credentials and
 * closes with RESULT_CODE. Static helpers let other screens check the login state and open this
 * screen, and a static GoldRefreshListener learns whether the screen closed after a login.
 * onCreate must call init before it fills the fields, because init looks up the views and attaches
 * the text watchers that the later setText calls trigger.
 */
package com.jh.common.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.common.app.application.AppSystem;
import com.jh.common.application.PublicApplication;
import com.jh.common.regisiter.RegistActivityNew;
import com.jh.common.test.R;
import com.jh.common.utils.SettingConfigDao;
import com.jh.exception.JHException;
import com.jh.util.LogUtil;

public class LoginActivity extends ILoginSuccessActivity implements View.OnClickListener {

    public static final String LOGIN_BROADCAST = "com.jh.login.broadcast";//登录成功广播
    public static final String LOGIN_BROADCAST_CONTENT = "login_content";//登录成功广播内容
    
    /**
     * Passed to setResult after a successful login, so a caller that started this screen for a
     * result can tell a login apart from a plain back press.
     */
    public static final Integer RESULT_CODE = 2000;
    private EditText account_et;
    private EditText password_et;
    private Button registBt;
    private Button loginBt;
    private String loginAccout;
    private String loginPass;
    private Context mContext;
    private String account;
    private String pass;
    private Button backBt;
    private ImageButton imageBackButton;
    /**
     * The field is never read here. The login button's colour is only ever set to normalColor.
     */
    private int unnormalColor = Color.GRAY;
    private int normalColor;
    /**
     * Neither pattern is used in this class. The account check is only a non-empty test in
     * isAccountOK.
     */
    private String elevenDigtalPattern = "^[0-9]{11}$";
    private String digtalPattern = "^[0-9]$";
    private TextView forgetPasswordTv;
    private CheckBox rememberPassword;
    private SettingConfigDao configDao;
    private boolean inBackPressed;
    /**
     * Time in milliseconds of the last back press that showed the exit hint. It starts at 0, so
     * the first press always counts as a first press.
     */
    private long firstTime;
    /**
     * Read from the "forcelogin" extra. When true, back presses do not simply close the screen:
     * see onKeyUp and onClick.
     */
    private boolean forceLogin;
    /**
     * Static, so one listener is shared by every instance and stays set across screens until
     * replaced. A null value means callbacks are skipped.
     */
    private static GoldRefreshListener listener;
    private static String defaultNewsId;
	/**
	 * Defaults to true and stays true unless the starting intent sets the extra to false. Only a
	 * false value lets a successful login call goldRefresh(true, true).
	 */
	private boolean isSlideMenuLogin = true;
    
    public interface GoldRefreshListener {
        public void goldRefresh(boolean fromLogin, boolean loginSuc);
    }
    
    /**
     * Replaces the shared listener for every later LoginActivity instance. Passing null turns the
     * callbacks off.
     */
    public static void setListener(GoldRefreshListener updateListener) {
        listener = updateListener;
    }
    
    /**
     * 先判断是是否登录，然后决定跳转如何登陆页面
     * @param context
     */
    public static boolean validLogin(Context context) {
  	  // Returns true without opening any screen when a user is already logged in. Otherwise it
  	  // opens the login screen and returns false, so the caller should stop its action.
  	  if (ILoginService.getIntance().isUserLogin()) {
        return true;
      }
  	  LoginActivity.startLogin(context);
  	  return false;
    }
    
    /**
     * 跳转调用登录界面
     * @param context
     */
    public static void startLogin(Context context) {
      Intent intent = new Intent();
      intent.setClass(context, LoginActivity.class);
      // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the
      // application. FLAG_ACTIVITY_CLEAR_TOP reuses an existing login screen in the task and
      // removes the activities above it instead of stacking a second copy.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      context.startActivity(intent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        mContext = this;
        init();
        Bundle bundle = null;
        Intent intent = getIntent();
        if (intent != null) {
			// The extra defaults to true when absent, so only callers that pass false get the
			// listener callback on success.
			isSlideMenuLogin = intent.getBooleanExtra("isSlideMenuLogin", true);
			bundle = intent.getExtras();
            Log.e("System.out", isSlideMenuLogin + "");
		}
        
        if (bundle != null) {
            forceLogin = bundle.getBoolean("forcelogin");
        }
        configDao = new SettingConfigDao(this);
        loginAccout = SharedPreferencesUtil.getInstance().getAccount();
        loginPass = SharedPreferencesUtil.getInstance().getPassword();
        // The account must be set before the password, because the account watcher clears the
        // password field. In the reverse order the remembered password would be wiped.
        account_et.setText(loginAccout);
        // The password field and the checkbox follow the stored "remember" setting. The checkbox
        // listener uses configDao, which exists by this point.
        if (configDao.getRememberPass()) {
            password_et.setText(loginPass);
            rememberPassword.setChecked(true);
        }else {
            password_et.setText("");
            rememberPassword.setChecked(false);
        }
    }

    @Override
    public void init() {
        backBt = (Button)findViewById(R.id.menu_config_back);
        backBt.setOnClickListener(this);
        imageBackButton = (ImageButton)findViewById(R.id.menu_config_back_imagebutton);
        imageBackButton.setOnClickListener(this);
        // When the text back button is visible, only one back control is kept: the text button if
        // it has a label, otherwise the image button.
        if (backBt.getVisibility() == View.VISIBLE) {
            if (backBt.getText().length()>0) {
                backBt.setVisibility(View.VISIBLE);
                imageBackButton.setVisibility(View.GONE);
            }else {
                imageBackButton.setVisibility(View.VISIBLE);
                backBt.setVisibility(View.GONE);
            }
        }
        registBt = (Button)findViewById(R.id.menu_config_confirm);
        registBt.setOnClickListener(this);
        loginBt = (Button)findViewById(R.id.load_buttong);
        // Captures the button's layout text colour so setSendButtonToNormal can restore it later.
        normalColor = loginBt.getCurrentTextColor();
        loginBt.setOnClickListener(this);
        rememberPassword = (CheckBox)findViewById(R.id.logincheckbox);
        rememberPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Persists the remember choice at once. The password itself is stored or blanked
                // only on a successful login.
                configDao.saveLoginName(isChecked);
            }
        });
        
        forgetPasswordTv = (TextView)findViewById(R.id.forget_password);
        forgetPasswordTv.setOnClickListener(this);
        
        account_et = (EditText)findViewById(R.id.load_account);
        account = account_et.getText().toString().trim();
        account_et.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the account empties the password. That fires the password watcher,
                // which resets pass to "" and re-evaluates the login button.
                password_et.setText("");
                sendOrNot();
            }
        });
        
        password_et = (EditText)findViewById(R.id.load_password);
        pass = password_et.getText().toString().trim();
        password_et.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                 // Keeps pass in step with the field so sendOrNot judges the current length.
                 pass = s.toString().trim();
                 sendOrNot();
            }
        });
        registBt.requestFocus();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode==KeyEvent.KEYCODE_BACK) {
            // A forced login with no application-level back handling needs two back presses within
            // 800 ms to exit. For example, a press at t=1000 shows the hint, and a press at t=1500
            // (gap 500) exits. A press at t=2000 instead (gap 1000) shows the hint again and
            // restarts the window. The event is consumed in both cases.
            if (forceLogin && !((PublicApplication)getApplication()).isDealBack()) {
                long secondTime = System.currentTimeMillis();
                if (secondTime-firstTime>800) {
                    showToast(R.string.login_first_back_again_logout);
                    firstTime = secondTime;
                }else {
                    LogUtil.println("system.exit0");
                    ((PublicApplication)getApplication()).makeExitException();
                }
                return true;
            }else {
                LogUtil.println("no force login");
                // A normal back press tells the listener the screen closed without a login, then
                // lets the default handling close the activity.
                if (listener!=null) {
                    listener.goldRefresh(false, false);
                }
                return super.onKeyUp(keyCode, event);
            }
        }else {
            LogUtil.println("no back press");
            return super.onKeyUp(keyCode, event);
        }
    }

    private void loadApp() {
        // Re-reads both fields here, because the account field is otherwise set only in init and
        // the text watchers do not update it.
        account = account_et.getText().toString().trim();
        pass = password_et.getText().toString().trim();
        
        if(account.length() == 0){
            BaseToast.getInstance(getApplicationContext(), R.string.input_account_first_please).show();
            return;
        }
        if(pass.length() == 0){
            BaseToast.getInstance(getApplicationContext(), R.string.password_notnull).show();
            return;
        }else if(pass.length()>0&&pass.length()<6){
            BaseToast.getInstance(getApplicationContext(), R.string.passlenth_less_6).show();
            return;
        }else if (pass.length()>16) {
            BaseToast.getInstance(getApplicationContext(), R.string.pass_lenth_morethan_16).show();
            return;
        }else {
            BaseActivityTask baseActivityTask = new BaseActivityTask(this,getString(R.string.logining_holdon)){

                @Override
                public void doTask() throws JHException {
                    // Runs inside BaseActivityTask's doTask. A JHException thrown here is expected
                    // to reach fail with its message.
                    ILoginService.getIntance().login(LoginActivity.this.mContext,account, pass);
                    
                }

                @Override
                public void fail(String errorMessage) {
                    // A missing or empty error message is replaced with the generic login-failure
                    // text, so the user always sees a reason.
                    if(errorMessage==null || errorMessage.equals("")){
                        errorMessage = LoginActivity.this.getString(R.string.login_fail);
                    }
                    super.fail(errorMessage);
                }

                @Override
                public void success() {
                    super.success();
                    LoginActivity.this.hideLoading();
                    String loginUserId = ILoginService.getIntance().getLoginUserId();
                    // A completed call counts as a login only if the service now reports a
                    // non-empty user id. Otherwise the failure toast is shown and the screen stays
                    // open.
                    if (!TextUtils.isEmpty(loginUserId)) {
                    	Toast.makeText(getApplicationContext(),R.string.login_success, Toast.LENGTH_SHORT).show();
                    	onLoginSuccess();
                    	
                    }else {
                    	Toast.makeText(getApplicationContext(),R.string.login_fail, Toast.LENGTH_SHORT).show();
                    }
                }
                
            	private void onLoginSuccess(){
            		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AppSystem.getInstance().getContext());
            		Intent intent = new Intent(LOGIN_BROADCAST);
            		// Local broadcast to in-app receivers registered for LOGIN_BROADCAST. The
            		// value 1 under LOGIN_BROADCAST_CONTENT marks a successful login.
            		intent.putExtra(LOGIN_BROADCAST_CONTENT, 1);
            		localBroadcastManager.sendBroadcast(intent);
            		System.out.println("发送广播");
                    SharedPreferencesUtil.getInstance().saveLoginTag(true);
                    // When the logged-in user is the stored anonymous user, the saved anonymous
                    // account, password and id are blanked so they are not offered again.
                    if (ILoginService.getIntance().getLoginUserId().equals(SharedPreferencesUtil.getInstance().getAnonymousUserId())) {                 
                        SharedPreferencesUtil.getInstance().saveAnonymousRegisterAccount("");
                        SharedPreferencesUtil.getInstance().saveAnonymousRegisterPass("");
                        SharedPreferencesUtil.getInstance().saveAnonymousUserId("");
                    }
                    
                    
                    SharedPreferencesUtil.getInstance().saveAccount(account);
                    // The account is always saved. The password is saved only when "remember" is
                    // checked, otherwise it is stored as "", which onCreate then shows as an empty
                    // field.
                    SharedPreferencesUtil.getInstance().savePassword(rememberPassword.isChecked() ? pass : "");
                    
                    LoginActivity.this.setResult(RESULT_CODE);
                    System.err.println("isslideMenuLogin:"+isSlideMenuLogin);
                    // Listener notification on success happens only for screens opened with
                    // isSlideMenuLogin set to false.
                    if (listener!=null&&!isSlideMenuLogin) {
                        listener.goldRefresh(true, true);
                    }
                    LoginActivity.this.finish();
                    LoginActivity.this.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);
            	}
                
            };
            excuteTask(baseActivityTask );
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.println("login onNewIntent");
        super.onNewIntent(intent);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.println("login onSaveInstanceState");
        // Saves the raw, untrimmed text so a recreated screen shows exactly what was typed.
        outState.putString("loginAccount", account_et.getText().toString());
        outState.putString("loginPass", password_et.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtil.println("login onRestoreInstanceState");
        loginAccout = savedInstanceState.getString("loginAccount");
        loginPass = savedInstanceState.getString("loginPass");
        // Same order as onCreate: setting the account clears the password, so the password is
        // restored afterwards.
        account_et.setText(loginAccout);
        password_et.setText(loginPass);
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    public static String getDefaultNewsId() {
        // Caches the app id on first use. While the app id is empty, nothing is cached and each
        // call asks AppSystem again and returns null.
        if (!TextUtils.isEmpty(defaultNewsId)) {
            return defaultNewsId;
        }else {
            String appId = AppSystem.getInstance().getAppId();
            if (!TextUtils.isEmpty(appId)) {
                defaultNewsId = appId;
                return defaultNewsId;
            }else {
                return null;
            }
        }
    }
    
    public static boolean existDefaultNewsId() {
        return getDefaultNewsId()!=null;
    }

    @Override
    public void onClick(View v) {
        // With a listener set, back always reports "no login" and closes, even under a forced
        // login. Without one, a forced login only shows a hint and keeps the screen open.
        if (v==backBt || v==imageBackButton) {//返回
            if (listener!=null) {//点击登录没有结果
                System.out.println("back to..");
                listener.goldRefresh(false, false);
                this.finish();
            }else {
                if (forceLogin) {
                    showToast(R.string.login_first);
                }else {
                    this.finish();
                }
            }
        }
        if (v==registBt) {//注册
            Intent intent = new Intent(LoginActivity.this,RegistActivityNew.class);
            startActivity(intent);
        }
        if (v==loginBt) {//登录
            loadApp();
        }
        if (v==forgetPasswordTv) {
            Intent intent = new Intent(LoginActivity.this,FindPasswordActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 根据输入的账号和密码判断登录按钮的状态.
     */
    public void sendOrNot() {
        // Uses the account field as last read in init or loadApp, and pass as kept by the password
        // watcher. The button is restored only for a non-empty account and a password length
        // between 6 and 16.
        if (isAccountOK(account)) {
            if (pass.length()<6||pass.length()>16) {
                setSendButtonToGray();
            }else {
                setSendButtonToNormal();
            }
        }else {
            setSendButtonToGray();
        }
    }

    /**
     * 登录按钮处于可用状态.<br>
     * 按钮文字颜色恢复为默认颜色.
     */
    private void setSendButtonToNormal() {
        loginBt.setTextColor(normalColor);
    }

    /**
     * 登录按钮处于不可用状态, 目前不做任何处理.
     */
    private void setSendButtonToGray() {
    }

    /**
     * Counts an account as acceptable when it is non-null with at least one character. Content and
     * format are not checked.
     */
    private boolean isAccountOK(String account) {
        return null!=account&&account.length() > 0;
    }

}
