/*
 * Binds four switches to AppSetting. BaseActivity's setContentView finds the switches, attaches
 * this activity as their listener, and then loads each switch's state from AppSetting, so the
 * listener is already attached when initData sets them. onCheckedChanged tells the switches apart
 * by view id and writes only the one value that changed.
 */
package com.norradex.appmarket.activity;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.norradex.appmarket.R;
import com.norradex.appmarket.base.BaseActivity;
import com.norradex.appmarket.cfg.AppSetting;

/**
 * 设置：省流量模式、下载完成后自动安装、安装完成后删除安装包、软件更新提醒。
 * Each switch shows its AppSetting option and saves it as soon as it changes.
 */
public class SettingActiviy extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private CompoundButton flowSwitcher;
	private CompoundButton autoInstallSwitcher;
	private CompoundButton apkDelSwitcher;
	private CompoundButton updateNotifySwitcher;
	/**
	 * Assigned in initData before any setChecked call, because with listeners attached each
	 * setChecked that changes state calls onCheckedChanged, which uses it.
	 */
	private AppSetting setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_activiy);
	}

	@Override
	protected void findView() {
		flowSwitcher = (CompoundButton) findViewById(R.id.flow_switcher);
		autoInstallSwitcher = (CompoundButton) findViewById(R.id.auto_install_switcher);
		apkDelSwitcher = (CompoundButton) findViewById(R.id.apk_del_switcher);
		updateNotifySwitcher = (CompoundButton) findViewById(R.id.update_notify_switcher);
	}

	@Override
	protected void setListener() {
		flowSwitcher.setOnCheckedChangeListener(this);
		autoInstallSwitcher.setOnCheckedChangeListener(this);
		apkDelSwitcher.setOnCheckedChangeListener(this);
		updateNotifySwitcher.setOnCheckedChangeListener(this);
	}

	@Override
	protected void initData() {
		setting = AppSetting.getInstance(getApplicationContext());
		// Checked means FLOW_MODE_LIMIT; any other stored mode shows as unchecked.
		flowSwitcher.setChecked(setting.getFlowMode() == AppSetting.FLOW_MODE_LIMIT);
		autoInstallSwitcher.setChecked(setting.isAutoInstallOnDownloaded());
		apkDelSwitcher.setChecked(setting.isAutoDelApkOnInstalled());
		updateNotifySwitcher.setChecked(setting.isSoftUpdateNotify());
	}

	@Override
	protected void hideDevelopmentVersion() {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.flow_switcher:
			// Unchecking writes FLOW_MODE_NORMAL even if some other mode was stored.
			setting.setFlowMode(isChecked ? AppSetting.FLOW_MODE_LIMIT : AppSetting.FLOW_MODE_NORMAL);
			break;
		case R.id.auto_install_switcher:
			setting.setAutoInstallOnDownloaded(isChecked);
			break;
		case R.id.apk_del_switcher:
			setting.setAutoDelApkOnInstalled(isChecked);
			break;
		case R.id.update_notify_switcher:
			setting.setSoftUpdateNotify(isChecked);
			break;
		// Any other button is ignored, though only the four switches get this listener.
		default:
			break;
		}
	}
}
