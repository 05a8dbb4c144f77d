package com.norradex.appmarket.base;

import android.app.Activity;
import android.os.Bundle;

import com.jh.style.ThemeSetting;

/**
 * Base of the app's plain screens. setContentView(int) looks the views up, wires them and loads
 * the data, in that order; onStart hides what the released version must not show.
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置主题
		ThemeSetting.setTheme(this);
		// No content here: subclasses request window features after super.onCreate.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		findView();
		setListener();
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		hideDevelopmentVersion();
	}

	/**
	 * Hook for components that every screen shares; there are none yet.
	 */
	public void initPublicComponents() {
	}

	protected abstract void findView();

	protected abstract void setListener();

	protected abstract void initData();

	/**
	 * 隐藏未发布版本
	 */
	protected abstract void hideDevelopmentVersion();
}
