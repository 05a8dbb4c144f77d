/*
 * Flips each settings switch on one screen instance and checks AppSetting, then checks that a
 * fresh instance shows the new value and flips it back. option maps a switch id to the AppSetting
 * value it should reflect. Because each pass restores the original value, the starting defaults do
 * not matter.
 */
package com.norradex.appmarket.activity;

import static org.junit.Assert.assertEquals;

import android.widget.CompoundButton;

import com.norradex.appmarket.R;
import com.norradex.appmarket.cfg.AppSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Each switch of the settings screen changes its AppSetting option, and a new screen shows it. */
@RunWith(RobolectricTestRunner.class)
public class SettingActiviyTest {

	private final AppSetting setting = AppSetting.getInstance(RuntimeEnvironment.getApplication());

	@Test
	public void eachSwitchChangesAndKeepsItsOption() {
		int[] switches = { R.id.flow_switcher, R.id.auto_install_switcher, R.id.apk_del_switcher,
				R.id.update_notify_switcher };
		for (int id : switches) {
			// The value is read before the screen opens, so the switch's initial state can be
			// checked against what is stored.
			boolean before = option(id);
			ActivityController<SettingActiviy> first = Robolectric.buildActivity(SettingActiviy.class).setup();
			CompoundButton switcher = (CompoundButton) first.get().findViewById(id);
			assertEquals(before, switcher.isChecked());
			switcher.performClick();
			assertEquals(!before, option(id));
			first.pause().stop().destroy();

			CompoundButton reopened = (CompoundButton) Robolectric.buildActivity(SettingActiviy.class).setup()
					.get().findViewById(id);
			assertEquals(!before, reopened.isChecked());
			reopened.performClick();
			assertEquals(before, option(id));
		}
	}

	private boolean option(int id) {
		switch (id) {
		case R.id.flow_switcher:
			// The flow switch counts as on when the flow mode equals FLOW_MODE_LIMIT.
			return setting.getFlowMode() == AppSetting.FLOW_MODE_LIMIT;
		case R.id.auto_install_switcher:
			return setting.isAutoInstallOnDownloaded();
		case R.id.apk_del_switcher:
			return setting.isAutoDelApkOnInstalled();
		// The default branch serves update_notify_switcher, the only id left in the array.
		default:
			return setting.isSoftUpdateNotify();
		}
	}
}
