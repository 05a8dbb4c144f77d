/*
 * Activity-group base that applies the shared theme on create and makes each subclass hide
 * unreleased content on every start.
 */
package com.norradex.appmarket.base;

import android.app.ActivityGroup;
import android.os.Bundle;

import com.jh.style.ThemeSetting;

public abstract class BaseActivityGroup extends ActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置主题
		ThemeSetting.setTheme(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		hideDevelopmentVersion();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 隐藏未发布版本
	 */
	protected abstract void hideDevelopmentVersion();
	
}
