/*
 * Robolectric tests of the download manager tab. Some tests write rows straight into the download
 * table through BaseDbAdapter and then open the standalone activity. Others start the main screen,
 * tap download buttons on browse lists and switch to its download tab, to check that rows follow
 * downloads started elsewhere. The tests read the adapter's items for data and the list's child
 * views for rendered text, so a child index is a laid-out row and not an adapter position.
 * HeldApks keeps downloads in progress until release() is called, which lets a test look at rows
 * mid-download. The class rule keeps the server up for every test, and setUp resets shared state
 * before each one.
 */
package com.norradex.appmarket.activity;

import static com.norradex.appmarket.fragment.BrowseTestSupport.apps;
import static com.norradex.appmarket.fragment.BrowseTestSupport.page;
import static com.norradex.appmarket.fragment.BrowseTestSupport.row;
import static com.norradex.appmarket.manager.MarketTestSupport.apkFile;
import static com.norradex.appmarket.manager.MarketTestSupport.apkUrl;
import static com.norradex.appmarket.manager.MarketTestSupport.await;
import static com.norradex.appmarket.manager.MarketTestSupport.catalogApp;
import static com.norradex.appmarket.manager.MarketTestSupport.fetch;
import static com.norradex.appmarket.manager.MarketTestSupport.install;
import static com.norradex.appmarket.manager.MarketTestSupport.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norradex.appmarket.MainActivity;
import com.norradex.appmarket.MainScreenSupport;
import com.norradex.appmarket.R;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.itemview.DownloadingApkItemView;
import com.norradex.appmarket.manager.DownLoadManager;
import com.norradex.appmarket.manager.MarketTestSupport;
import com.norradex.appmarket.manager.MarketTestSupport.HeldApks;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The download tab on the rows of T_DOWNLOADAPPINFO, its downloads served by the market server
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class TabDownloadMgrActivityTest {

	@ClassRule
	public static TestRule server = MarketTestSupport.marketServer();

	/**
	 * Database singleton, fetched after the reset so that it sees cleared tables.
	 */
	private BaseDbAdapter db;

	private TabDownloadMgrActivity activity;

	private ListView list;

	@Before
	public void setUp() {
		MarketTestSupport.reset();
		db = BaseDbAdapter.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Stores a catalog row with the given status. A stored progress of 250 renders as "25%" in the
	 * rate text, as the first test asserts. The download time is kept as a millisecond string and
	 * decides the order of rows within each group.
	 */
	private void save(String id, String packageName, int status, long downloadTime) {
		AppInfoEntity app = catalogApp(id, packageName, 1);
		app.setAppStatus(status);
		app.setdownloadProgress(250);
		app.setDownloadTime(String.valueOf(downloadTime));
		db.saveDownloadAppInfo(app);
	}

	private void open() throws Exception {
		// setup runs create, start and resume, so the rows are loaded by the activity itself.
		activity = Robolectric.buildActivity(TabDownloadMgrActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.downloadapp_list);
		// Waiting for the loading view to go ensures the list has child rows before any of them is
		// read.
		await(() -> activity.findViewById(R.id.fullscreen_loading).getVisibility() == View.GONE);
	}

	private String text(int row, int id) {
		// getChildAt returns null for a row that is not laid out, so callers only use indexes of
		// rows on screen.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	private void click(int row, int id) {
		list.getChildAt(row).findViewById(id).performClick();
	}

	@Test
	public void listsDownloadingRowsFirstThenHistoryNewestFirst() throws Exception {
		// With this package installed, the pinyin history row comes back with status 6 and its
		// button shows the open-app text.
		install("com.sample.pinyin", 1, "1.0");
		// Started a second apart, oldest first.
		long now = System.currentTimeMillis();
		save("3", "com.sample.player", 3, now - 4000);
		save("1", "com.sample.cleaner", 4, now - 3000);
		save("4", "com.sample.music", 3, now - 2000);
		save("2", "com.sample.pinyin", 4, now - 1000);

		open();

		List<String> order = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			AppInfoEntity row = (AppInfoEntity) list.getAdapter().getItem(i);
			order.add(row.getPackageName() + " " + row.getAppStatus());
		}
		// Traced with the times above: music (now-2000) comes before player (now-4000), then
		// pinyin (now-1000) before cleaner (now-3000).
		assertEquals(List.of("com.sample.music 3", "com.sample.player 3", "com.sample.pinyin 6", "com.sample.cleaner 4"),
				order);
		// The downloading header is on row 0 with a count of 2, and the history header is on row
		// 2, the first history row.
		assertEquals("下载中 (2)", text(0, R.id.installcounttxt));
		assertEquals("25%", text(0, R.id.rate_txt));
		assertEquals("历史记录 (2)", text(2, R.id.historycounttxt));
		// The bottom divider is hidden on the first row and shown on the second, which is the last
		// row of the downloading group.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.line_bottom_img).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.line_bottom_img).getVisibility());
		assertEquals(activity.getString(R.string.openapp), text(2, R.id.downLoadtxt));
		assertEquals(View.GONE, activity.findViewById(R.id.empty_layout).getVisibility());
	}

	@Test
	public void pausesResumesDownloadsInstallsAndDeletes() throws Exception {
		// Status 3 with no running download makes the row's button read the restart text.
		save("3", "com.sample.player", 3, System.currentTimeMillis());
		open();
		assertEquals(activity.getString(R.string.restart), text(0, R.id.downLoadtxt));

		// Resumed, then paused before the address has come: it stays paused when it comes.
		click(0, R.id.down_layout);
		assertEquals(activity.getString(R.string.wait), text(0, R.id.downLoadtxt));
		click(0, R.id.down_layout);
		// The pause wins over the address that arrives later: once the item view holds the
		// address, no download is running, the text is restart again and the stored status is
		// still 3.
		await(() -> ((DownloadingApkItemView) list.getChildAt(0)).getmApkUrl() != null);
		assertFalse(DownLoadManager.getInstance().isHasApkDownLoading());
		assertEquals(activity.getString(R.string.restart), text(0, R.id.downLoadtxt));
		assertEquals(3, db.getAllDownAPPinfo().get(0).getAppStatus());

		// Resumed: the address from DownLoadApp, then the APK into the download folder.
		click(0, R.id.down_layout);
		// The third click resumes for real. The button turns to install only when the file is
		// complete, and the file's bytes must equal what the server serves at that URL.
		await(() -> text(0, R.id.downLoadtxt).equals(activity.getString(R.string.install)));
		assertArrayEquals(fetch(apkUrl("com.sample.player")), read(apkFile("com.sample.player")));
		assertEquals(4, db.getAllDownAPPinfo().get(0).getAppStatus());

		// With the row finished, the same button launches the package installer: ACTION_VIEW on
		// the file URI with the APK MIME type.
		click(0, R.id.down_layout);
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(apkFile("com.sample.player")), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());

		click(0, R.id.delete_layout);
		// Deleting only happens after the confirmation dialog's OK button. It then removes the
		// row, the database entry and the downloaded file, and shows the empty layout.
		ShadowDialog.getLatestDialog().findViewById(R.id.okbut).performClick();
		await(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());
		assertTrue(db.getAllDownAPPinfo().isEmpty());
		assertFalse(apkFile("com.sample.player").exists());
	}

	/** Taps 下载 on the rows at these positions of a main screen tab's first page. */
	private static void download(MainActivity main, int tab, int pagerId, int rows, int... positions) throws Exception {
		// The list is read from the first pager page of the chosen tab once it holds the given
		// number of rows. Taps follow the order of the positions given.
		ListView apps = apps(page(MainScreenSupport.tab(main, tab), pagerId, 0), rows);
		for (int position : positions) {
			row(apps, position).findViewById(R.id.install_progress).performClick();
		}
	}

	/** The download tab of the main screen, once it shows that many rows. */
	private void openTab(MainActivity main, int rows) throws Exception {
		// The tab's list is looked up again on every call, and the wait counts laid-out child
		// rows.
		list = (ListView) MainScreenSupport.tab(main, R.id.tab_down).findViewById(R.id.downloadapp_list);
		await(() -> list.getChildCount() == rows);
	}

	/** Home, then the download tab again: its rows read anew. */
	private void reopenTab(MainActivity main) throws Exception {
		// Leaving for home and coming back makes the tab read its rows anew. The wait ends once
		// the first row carries the history count view.
		MainScreenSupport.tab(main, R.id.tab_home);
		MainScreenSupport.tab(main, R.id.tab_down);
		await(() -> list.getChildAt(0).findViewById(R.id.historycounttxt) != null);
	}

	@Test
	public void downloadsThatEndWhileTheTabShowsThemAreHistoryWhenTheTabIsOpenedAgain() throws Exception {
		try (HeldApks held = new HeldApks(true)) {
			MainActivity main = MainScreenSupport.start().get();
			download(main, R.id.tab_home, R.id.vPager, 21, 2, 3);
			openTab(main, 2);
			assertEquals("下载中 (2)", text(0, R.id.installcounttxt));

			held.release();
			String install = main.getString(R.string.install);
			await(() -> text(0, R.id.downLoadtxt).equals(install) && text(1, R.id.downLoadtxt).equals(install));
			reopenTab(main);
			assertEquals("历史记录 (2)", text(0, R.id.historycounttxt));
			// The titles are expected in this order, both rows with the install text.
			assertEquals(List.of("天气助手", "影视播放器", install, install),
					List.of(text(0, R.id.app_title), text(1, R.id.app_title), text(0, R.id.downLoadtxt), text(1, R.id.downLoadtxt)));
		}
	}

	@Test
	public void rowFollowsItsDownloadPausedAndResumedInTheTabThoughStartedInAList() throws Exception {
		try (HeldApks held = new HeldApks(true)) {
			MainActivity main = MainScreenSupport.start().get();
			download(main, R.id.tab_sort, R.id.id_activity_game_vPager, 2, 0);
			// The tab is opened only once the manager reports a running download, so its row is
			// live when it is clicked.
			await(() -> DownLoadManager.getInstance().isHasApkDownLoading());
			openTab(main, 1);

			click(0, R.id.down_layout);
			// The first click pauses, leaving the restart text, and the second resumes it before
			// the data is released.
			assertEquals(main.getString(R.string.restart), text(0, R.id.downLoadtxt));
			click(0, R.id.down_layout);
			held.release();
			await(() -> text(0, R.id.downLoadtxt).equals(main.getString(R.string.install)));
			assertEquals("100%", text(0, R.id.rate_txt));
			assertArrayEquals(fetch(apkUrl("com.sample.fruitmatch")), read(apkFile("com.sample.fruitmatch")));

			reopenTab(main);
			assertEquals("历史记录 (1)", text(0, R.id.historycounttxt));
		}
	}
}
