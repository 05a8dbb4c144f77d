/*
 * Installs three packages through Packages, one plain, one flagged for external storage and one
 * system, and checks how the move screen's two tabs split them. Each tab fragment holds a
 * pull-to-refresh list. list takes its inner ListView, and names builds every row through the
 * adapter to read its app name. Pressing move on a row should open the system's app details page
 * for that package.
 */
package com.norradex.appmarket.activity;

import static com.norradex.appmarket.activity.PhotosTest.idle;
import static com.norradex.appmarket.manager.MarketTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoftwareMoveTest {

	@Test
	public void eachTabListsTheAppsStoredThereAndMoveOpensTheAppsSettings() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		Packages.install(Packages.info("com.example.maps", "地图", "5.0", 0, new File(dir, "maps.apk"), 1024 * 1024));
		Packages.install(Packages.info("com.example.music", "音乐", "2.0", ApplicationInfo.FLAG_EXTERNAL_STORAGE,
				new File(dir, "music.apk"), 10));
		Packages.install(Packages.info("com.example.settings", "设置", "1.0", ApplicationInfo.FLAG_SYSTEM,
				new File(dir, "settings.apk"), 10));

		SoftwareMoveActivity activity = Robolectric.buildActivity(SoftwareMoveActivity.class).setup().get();
		List<Fragment> tabs = activity.getSupportFragmentManager().getFragments();
		ListView phone = list(tabs.get(0));
		ListView sd = list(tabs.get(1));
		// The tabs fill separately, so both must have loaded before the test checks what they
		// leave out.
		await(() -> names(phone).contains("地图") && names(sd).contains("音乐"));
		assertEquals(false, names(phone).contains("音乐") || names(phone).contains("设置"));
		// The system app appears in neither tab, and the external-storage app appears only in the
		// second.
		assertEquals("[音乐]", names(sd).toString());
		View maps = phone.getAdapter().getView(names(phone).indexOf("地图"), null, phone);
		// Maps is given 1024 * 1024 as its size, and its row shows that as 1.00M.
		assertEquals("1.00M", ((TextView) maps.findViewById(R.id.size)).getText().toString());

		maps.findViewById(R.id.bt_moveto_mobile).performClick();
		idle();
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.example.maps", details.getDataString());
	}

	private static ListView list(Fragment tab) {
		return ((PullToRefreshListView) tab.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private static List<String> names(ListView rows) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			// Rows are built from the adapter rather than taken from shown children, so rows off
			// screen are counted too.
			View row = rows.getAdapter().getView(i, null, rows);
			names.add(((TextView) row.findViewById(R.id.appName)).getText().toString());
		}
		return names;
	}
}
