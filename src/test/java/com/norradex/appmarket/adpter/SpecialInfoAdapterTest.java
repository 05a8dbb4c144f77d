/*
 * Opens the topic screen for topic s1 and drives its rows' action buttons, reading each row's
 * button text to follow its state. The first test follows a download from waiting, to install, to
 * open after a simulated package install. The second pauses a download before its address arrives
 * and then resumes it. The third upgrades an older installed version. Each compares the saved file
 * with the server's bytes.
 */
package com.norradex.appmarket.adpter;

import static com.norradex.appmarket.activity.appdetail.DetailTestSupport.post;
import static com.norradex.appmarket.fragment.BrowseTestSupport.apps;
import static com.norradex.appmarket.fragment.BrowseTestSupport.row;
import static com.norradex.appmarket.fragment.BrowseTestSupport.text;
import static com.norradex.appmarket.manager.MarketTestSupport.apkFile;
import static com.norradex.appmarket.manager.MarketTestSupport.apkUrl;
import static com.norradex.appmarket.manager.MarketTestSupport.await;
import static com.norradex.appmarket.manager.MarketTestSupport.fetch;
import static com.norradex.appmarket.manager.MarketTestSupport.install;
import static com.norradex.appmarket.manager.MarketTestSupport.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.activity.appdetail.SpecialInfoActivity;
import com.norradex.appmarket.broadcast.InstallReceiver;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.entity.SpecialAppBean;
import com.norradex.appmarket.manager.DownLoadManager;
import com.norradex.appmarket.manager.MarketTestSupport;
import com.norradex.appmarket.utils.JsonFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The action button of the app rows (here a topic's rows: 极速清理, 拼音输入法), through
 * DownLoadManager and ApkManager against the market server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialInfoAdapterTest {

	@ClassRule
	public static TestRule server = MarketTestSupport.marketServer();

	private Activity topic;

	private ListView apps;

	@Before
	public void setUp() {
		MarketTestSupport.reset();
	}

	private void open() throws Exception {
		SpecialAppBean bean = new SpecialAppBean();
		bean.setId("s1");
		Intent intent = new Intent().putExtra(SpecialInfoActivity.SPECIALINFO, bean);
		// The topic screen only needs the bean's id to load its rows from the server.
		topic = Robolectric.buildActivity(SpecialInfoActivity.class, intent).setup().get();
		apps = apps(topic.getWindow().getDecorView(), 3);
	}

	/** The button text of the row (1 极速清理, 2 拼音输入法). */
	private String button(int position) {
		return text(row(apps, position), R.id.downLoadtxt);
	}

	private void click(int position) {
		row(apps, position).findViewById(R.id.install_progress).performClick();
	}

	@Test
	public void downloadWaitsThenInstallsThenOpensTheInstalledApp() throws Exception {
		open();
		click(2);
		// Straight after the click, before any byte arrives, the button reads "等待".
		assertEquals("等待", button(2));
		await(() -> "安装".equals(button(2)));
		assertArrayEquals(fetch(apkUrl("com.sample.pinyin")), read(apkFile("com.sample.pinyin")));
		click(2);
		// Once downloaded, a second click hands the file to the installer by its file Uri rather
		// than downloading again.
		Intent installer = shadowOf(topic).getNextStartedActivity();
		assertEquals(Uri.fromFile(apkFile("com.sample.pinyin")), installer.getData());

		install("com.sample.pinyin", 40, "4.0");
		ComponentName launcher = new ComponentName("com.sample.pinyin", "com.sample.pinyin.Main");
		// Registers a launcher activity with a MAIN/LAUNCHER filter, so the package manager can
		// resolve a launch intent for the newly "installed" package.
		shadowOf(topic.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(topic.getPackageManager()).addIntentFilterForActivity(launcher, main);
		// Delivers the package-added broadcast straight to InstallReceiver with a package: Uri, as
		// the system would after an install.
		new InstallReceiver().onReceive(topic, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.sample.pinyin")));
		await(() -> "打开".equals(button(2)));
		click(2);
		// After installing, a click launches the app's own launcher activity.
		assertEquals(launcher, shadowOf(topic).getNextStartedActivity().getComponent());
	}

	@Test
	public void downloadPausedBeforeItsAddressComesStaysPausedThenResumesToTheEnd() throws Exception {
		open();
		View button = row(apps, 2).findViewById(R.id.install_progress);
		AppInfoEntity pinyin = (AppInfoEntity) apps.getAdapter().getItem(2);
		// Two clicks in a row: the second lands while the download address is still being fetched.
		button.performClick();
		button.performClick();
		await(() -> pinyin.getmApkUrl() != null);
		// The fetch finishes anyway, but the row must stay at status 3, showing "0%", and no
		// download may be running.
		assertEquals(3, pinyin.getAppStatus());
		assertEquals("0%", button(2));
		assertFalse(DownLoadManager.getInstance().isHasApkDownLoading());
		// A third click resumes the download, which goes through waiting to a complete file.
		click(2);
		assertEquals("等待", button(2));
		await(() -> "安装".equals(button(2)));
		assertArrayEquals(fetch(apkUrl("com.sample.pinyin")), read(apkFile("com.sample.pinyin")));
	}

	@Test
	public void updateOfAnOlderVersionAsksForOneDownload() throws Exception {
		// Installed at version code 10, the app must show "升级" on its row.
		install("com.sample.cleaner", 10, "2.0");
		open();
		assertEquals("升级", button(1));
		click(1);
		await(() -> "安装".equals(button(1)));
		// The row's entity and the server's topic listing must both read 25401 after the upgrade's
		// download was counted.
		assertEquals("25401", ((AppInfoEntity) apps.getAdapter().getItem(1)).getDwnLoadCount());
		JSONObject listed = post(BasicConfig.APP_TOPIC_URL, JsonFactory.getSpecialInfoParam(0, 20, "s1"));
		assertEquals("25401", listed.getJSONArray("Data").getJSONObject(0).getString("DownLoadCount"));
		assertArrayEquals(fetch(apkUrl("com.sample.cleaner")), read(apkFile("com.sample.cleaner")));
	}
}
