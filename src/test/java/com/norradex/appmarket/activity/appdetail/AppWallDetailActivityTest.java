/*
 * Drives the app wall's detail screen under Robolectric against the market server replacement. The
 * class rule keeps that server up for the whole class, and reset() runs before each test. Each
 * test builds a wall entity with wallApp, starts AppWallDetailActivity with it through open, and
 * works the bottom MyProgressBar by touch. One test follows a signed-out download through the
 * dialog, the sign-in screen and its result to a finished file. The other starts from an older
 * installed version and checks that the server counted one download.
 */
package com.norradex.appmarket.activity.appdetail;

import static com.norradex.appmarket.activity.appdetail.DetailTestSupport.post;
import static com.norradex.appmarket.activity.appdetail.DetailTestSupport.tap;
import static com.norradex.appmarket.manager.MarketTestSupport.apkFile;
import static com.norradex.appmarket.manager.MarketTestSupport.apkUrl;
import static com.norradex.appmarket.manager.MarketTestSupport.await;
import static com.norradex.appmarket.manager.MarketTestSupport.catalogApp;
import static com.norradex.appmarket.manager.MarketTestSupport.fetch;
import static com.norradex.appmarket.manager.MarketTestSupport.install;
import static com.norradex.appmarket.manager.MarketTestSupport.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jh.common.login.LoginActivity;
import com.norradex.appmarket.R;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.manager.MarketTestSupport;
import com.norradex.appmarket.view.MyProgressBar;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The app wall's detail screen, started with an app of the wall. */
@RunWith(RobolectricTestRunner.class)
public class AppWallDetailActivityTest {

	@ClassRule
	public static TestRule server = MarketTestSupport.marketServer();

	/**
	 * Set by open so that the tests can reach the started activity's views, shadow and dialogs.
	 */
	private Activity wall;

	@Before
	public void setUp() {
		MarketTestSupport.reset();
	}

	/** An app of the wall as its list hands it over. */
	private static AppInfoEntity wallApp(String id, String packageName, int versionCode, String downloads, int gold) {
		// Starts from the catalog fields and adds what only wall entries carry: the download count
		// text, an ad id built from the id (id "3" gives "ad3") and the gold count.
		AppInfoEntity app = catalogApp(id, packageName, versionCode);
		app.setDownLoadCount(downloads);
		app.setAdId("ad" + id);
		app.setGoldCount(gold);
		return app;
	}

	private MyProgressBar open(AppInfoEntity app) {
		// The entity travels under the extra key "AppInfoEntity". setup() runs the activity
		// through create, start and resume, so its layout exists before the bar is looked up.
		wall = Robolectric.buildActivity(AppWallDetailActivity.class, new Intent().putExtra("AppInfoEntity", app)).setup().get();
		return (MyProgressBar) wall.findViewById(R.id.id_activity_appdetail_bottom_download);
	}

	@Test
	public void showsTheGoldAndASignedOutDownloadGoesToSignInThenDownloadsOnReturn() throws Exception {
		MyProgressBar bar = open(wallApp("3", "com.sample.player", 7, "5600", 20));
		// The gold label is built from the entity's gold count: 20 reads "送20金币".
		assertEquals("送20金币", ((TextView) wall.findViewById(R.id.appdetail_app_gold_count)).getText().toString());
		assertEquals("下载", bar.getText());

		tap(bar);
		// Confirming the dialog is what leads to sign-in, so the next step expects a
		// started-for-result intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		ShadowActivity.IntentForResult login = shadowOf(wall).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Hands RESULT_OK back as if sign-in succeeded. The download must then start on its own,
		// with no second tap.
		shadowOf(wall).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		// The download runs off the main thread, so the test polls until the bar reads "安装".
		await(() -> "安装".equals(bar.getText()));
		// The saved file must match the server's apk byte for byte, which shows that a whole file
		// arrived.
		assertArrayEquals(fetch(apkUrl("com.sample.player")), read(apkFile("com.sample.player")));
	}

	@Test
	public void updateOfAnOlderVersionAsksForOneDownload() throws Exception {
		// With version code 1 installed and the wall offering 3, the bar must offer "升级" rather
		// than "下载".
		install("com.sample.music", 1, "1.0");
		MyProgressBar bar = open(wallApp("4", "com.sample.music", 3, "870", 10));
		assertEquals("升级", bar.getText());
		tap(bar);
		await(() -> "安装".equals(bar.getText()));
		// Reads the wall straight from the server. Its second entry, 轻音乐, is the app opened here,
		// and its count must be 871: one above the 870 the opened entity carried, so the update
		// was counted exactly once.
		JSONArray wallApps = post(BasicConfig.APPWALL_APP, "{\"fromindex\":0,\"count\":20}").getJSONArray("Data");
		assertEquals("轻音乐", wallApps.getJSONObject(1).getString("Name"));
		assertEquals("871", wallApps.getJSONObject(1).getString("DownLoadCount"));
	}
}
