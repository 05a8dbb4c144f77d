/*
 * Hosts AppWallFragment_new in a bare FragmentActivity that implements its DialogListener, then
 * waits for the wall's three rows. It checks the first row's name, gold and download count. It
 * then taps that row's button while signed out, cancels the sign-in dialog, and checks that the
 * download still runs to a file matching the server's bytes.
 */
package com.norradex.appmarket.fragment;

import static com.norradex.appmarket.fragment.BrowseTestSupport.apps;
import static com.norradex.appmarket.fragment.BrowseTestSupport.names;
import static com.norradex.appmarket.fragment.BrowseTestSupport.row;
import static com.norradex.appmarket.fragment.BrowseTestSupport.text;
import static com.norradex.appmarket.manager.MarketTestSupport.apkFile;
import static com.norradex.appmarket.manager.MarketTestSupport.apkUrl;
import static com.norradex.appmarket.manager.MarketTestSupport.await;
import static com.norradex.appmarket.manager.MarketTestSupport.fetch;
import static com.norradex.appmarket.manager.MarketTestSupport.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.manager.MarketTestSupport;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The app wall's list (shown by no screen yet): its rows, and a download started signed out. */
@RunWith(RobolectricTestRunner.class)
public class AppWallFragmentTest {

	@ClassRule
	public static TestRule server = MarketTestSupport.marketServer();

	/** A screen that offers the dialog the fragment asks its screen for, as TabHomeActivity does. */
	public static class Host extends FragmentActivity implements AppWallFragment_new.DialogListener {
		/**
		 * The fragment calls this on its screen, and the value 0 returned here is what the shown
		 * dialog flow uses.
		 */
		@Override
		public int showDialog() {
			return 0;
		}
	}

	@Before
	public void setUp() {
		MarketTestSupport.reset();
	}

	@Test
	public void rowsShowTheirGoldAndASignedOutDownloadAsksToSignInOrGoesOn() throws Exception {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		AppWallFragment_new wall = AppWallFragment_new.newInstance(BasicConfig.APPWALL_APP, null, false, null,
				AppWallFragment_new.APPWALL_CATEGORYID);
		// commitNow attaches the fragment synchronously, so getView() is ready on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, wall).commitNow();
		ListView list = apps(wall.getView(), 3);
		assertEquals("影视播放器,轻音乐,水果消消乐", names(list));
		// The gold and count labels come from the row's entity: 20 gives "送20金币" and "5600" gives
		// "5600次下载".
		assertEquals("送20金币", text(row(list, 0), R.id.gold_coin_count));
		assertEquals("5600次下载", text(row(list, 0), R.id.app_downLoadCount));

		row(list, 0).findViewById(R.id.install_progress).performClick();
		// Cancelling the sign-in dialog does not stop the download, unlike the detail screen,
		// where confirming leads to sign-in.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		await(() -> "安装".equals(text(row(list, 0), R.id.downLoadtxt)));
		assertArrayEquals(fetch(apkUrl("com.sample.player")), read(apkFile("com.sample.player")));
	}
}
