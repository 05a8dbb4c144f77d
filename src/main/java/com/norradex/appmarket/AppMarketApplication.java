/*
 * Application subclass that publishes itself as a static instance at startup and initialises
 * shared helpers with the application context. getUserInfo hands the login's id, name and photo to
 * the callback only while a user is logged in.
 */
package com.norradex.appmarket;

import com.prinoria.sdk.common.util.ContextUtil;
import com.prinoria.sdk.common.util.DeviceUtil;
import com.prinoria.sdk.common.util.DirectoryUtil;
import com.jh.common.app.application.AppSystem;
import com.jh.common.application.IUserInfo;
import com.jh.common.application.PublicApplication;
import com.jh.common.login.ILoginService;
import com.jh.common.share.webservice.ShareAppIdServiceFromServer;

import java.util.ArrayList;

public class AppMarketApplication extends PublicApplication {
	public static ArrayList<String> mUpgrageApps = new ArrayList<String>();
	/**
	 * Null until onCreate runs, so getInstance returns null before that.
	 */
	private static AppMarketApplication instance;

	// 获取实例，用于获取应用 Context
	public static AppMarketApplication getInstance() {
		return instance;
	}

	@Override
	public void getUserInfo(IUserInfo iUserInfo) {
		super.getUserInfo(iUserInfo);
		// When nobody is logged in, the callback is not invoked at all.
		if(ILoginService.getIntance().isUserLogin()){
			iUserInfo.userInfo(ILoginService.getIntance().getLoginUserId(), ILoginService.getIntance().getLoginUserName(), ILoginService.getIntance().getPhoto());
		}
		
	}

	private String TAG = AppMarketApplication.class.getSimpleName();

	@Override
	public void onCreate() {
		super.onCreate();

		// Assigned before the helpers below start, so getInstance is usable from them.
		instance = this;

		ContextUtil.setAppContext(this.getApplicationContext());
		// The cache directory path comes from a string resource.
		DirectoryUtil.newInstance(getResources().getString(R.string.CachePath));
		DeviceUtil.initDeviceInfo(this.getApplicationContext());

		AppSystem.getInstance().setContext(this.getApplicationContext());
		ShareAppIdServiceFromServer.getShareAppId(this);

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}
