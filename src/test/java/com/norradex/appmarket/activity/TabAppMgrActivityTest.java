/*
 * Robolectric test of the app management screen. It stores an update count of 2, starts the
 * activity with an explicit intent and waits for the update row's description to show that count.
 * It then clicks each row in turn and checks which activity that click started. assertOpens takes
 * the next started intent from the shadow activity after each click, so the clicks must run one at
 * a time, in order. It returns the web tool row's intent so the test can check that row's URL and
 * title extras.
 */
package com.norradex.appmarket.activity;

import static com.norradex.appmarket.manager.MarketTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jh.common.login.LoginActivity;
import com.norradex.appmarket.R;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.cfg.PersonalPreference;
import com.norradex.appmarket.manager.MarketTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The management list, started by its intent: the update count, and each row opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class TabAppMgrActivityTest {

	@Test
	public void rowsShowTheUpdateCountAndOpenTheirScreens() throws Exception {
		// Clears shared market state so that counts and logins from earlier tests do not leak into
		// this one.
		MarketTestSupport.reset();
		// The count written here is the number the description text must show below.
		PersonalPreference.getInstance(RuntimeEnvironment.getApplication()).setUpdateNum(2);
		TabAppMgrActivity list = Robolectric.buildActivity(TabAppMgrActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TabAppMgrActivity.class)).setup().get();
		TextView updates = (TextView) list.findViewById(R.id.app_update).findViewById(R.id.description);
		// The description is polled rather than read once, because it may be filled after setup
		// returns.
		await(() -> updates.getText().toString().equals("有2个应用可以更新"));

		// Both the user info row and the favourites row are expected to open the login screen.
		assertOpens(list, R.id.user_info, LoginActivity.class);
		assertOpens(list, R.id.app_update, AppUpdateActivity.class);
		assertOpens(list, R.id.app_uninstall, AppUninstallActivity.class);
		assertOpens(list, R.id.apk_mgr, ApkMgrActivity.class);
		assertOpens(list, R.id.software_move, SoftwareMoveActivity.class);
		assertOpens(list, R.id.myFav, LoginActivity.class);
		assertOpens(list, R.id.setting, SettingActiviy.class);
		Intent web = assertOpens(list, R.id.ui_tool, WebActivity.class);
		assertEquals(BasicConfig.APP_TOOL_URL, web.getStringExtra(WebActivity.WEBVIEW_LINK));
		assertEquals("IU 自助工厂", web.getStringExtra(WebActivity.NAME_INTENT_EXTRA_TITLE_NAME));
	}

	private static Intent assertOpens(Activity list, int row, Class<? extends Activity> screen) {
		list.findViewById(row).performClick();
		// getNextStartedActivity consumes the intent, so each call sees only the intent started by
		// the click just made; if nothing was started the result is null and getComponent throws.
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return started;
	}
}
