/*
 * Checks DownLoadManager downloading catalog APKs from the market server replacement. start()
 * registers a listener under the APK address, then starts the download. The listener writes the
 * size and success reports to a list, along with the entity's status at each one; awaitEnd() then
 * waits until nothing is downloading and the last report is a success. The tests cover a full
 * download, resuming from saved bytes, a duplicate start, and a pause made while the server's
 * answer is held back by HeldApks.
 */
package com.norradex.appmarket.manager;

import static com.norradex.appmarket.fragment.BrowseTestSupport.apps;
import static com.norradex.appmarket.fragment.BrowseTestSupport.page;
import static com.norradex.appmarket.fragment.BrowseTestSupport.row;
import static com.norradex.appmarket.fragment.BrowseTestSupport.text;
import static com.norradex.appmarket.manager.MarketTestSupport.apkFile;
import static com.norradex.appmarket.manager.MarketTestSupport.apkUrl;
import static com.norradex.appmarket.manager.MarketTestSupport.await;
import static com.norradex.appmarket.manager.MarketTestSupport.catalogApp;
import static com.norradex.appmarket.manager.MarketTestSupport.fetch;
import static com.norradex.appmarket.manager.MarketTestSupport.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.norradex.appmarket.MainActivity;
import com.norradex.appmarket.MainScreenSupport;
import com.norradex.appmarket.R;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.entity.AppInfoEntity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Downloads of catalog APKs from the market server replacement through DownLoadManager.
 */
@RunWith(RobolectricTestRunner.class)
public class DownLoadManagerTest {

	@ClassRule
	public static TestRule server = MarketTestSupport.marketServer();

	/** What the listener was told, with the entity's status at each report. */
	private final List<String> reports = new ArrayList<String>();

	@Before
	public void setUp() {
		MarketTestSupport.reset();
	}

	private void start(final AppInfoEntity app) {
		DownLoadManager.getInstance().registerReceivedNotifyListener(app.mApkUrl, new DownLoadManager.MutiDownLoadListener() {
			// The total is cast to int so that it can equal the length of the fetched bytes.
			public void setDownAllSize(float total, int id) {
				reports.add("size " + (int) total + " status " + app.getAppStatus());
			}

			// Progress is left out, so reports hold only the start and the end.
			public void setDownloadedSize(float downloaded, int id) {
			}

			public void success(String url, String saveLocation, int id) {
				reports.add("success " + saveLocation + " status " + app.getAppStatus());
			}

			public void failed(String url, Exception e, int id) {
				reports.add("failed " + e);
			}
		}, 7);
		DownLoadManager.getInstance().startDownload(app);
	}

	private void awaitEnd() throws Exception {
		// Both conditions are needed: the manager can be idle before any report has arrived.
		await(() -> !DownLoadManager.getInstance().isHasApkDownLoading() && !reports.isEmpty()
				&& reports.get(reports.size() - 1).startsWith("success"));
	}

	@Test
	public void downloadsCatalogApkIntoTheDownloadFolderFromWaitingToDone() throws Exception {
		AppInfoEntity app = catalogApp("3", "com.sample.player", 7);
		app.setmApkUrl(apkUrl("com.sample.player"));
		app.setAppStatus(2);
		// Saving the row first lets the test check afterwards that the download updated it.
		BaseDbAdapter.getInstance(RuntimeEnvironment.getApplication()).saveDownloadAppInfo(app);
		// The expected bytes are fetched straight from the server.
		byte[] apk = fetch(app.mApkUrl);

		start(app);
		awaitEnd();

		File file = apkFile("com.sample.player");
		// The entity is at 1 when the size arrives and at 4 when the download succeeds.
		assertEquals(Arrays.asList("size " + apk.length + " status 1", "success " + file.getAbsolutePath() + " status 4"),
				reports);
		assertArrayEquals(apk, read(file));
		AppInfoEntity row = BaseDbAdapter.getInstance(RuntimeEnvironment.getApplication()).getAllDownAPPinfo().get(0);
		assertEquals(4, row.getAppStatus());
		assertEquals(apk.length, row.getdownloadProgress(), 0f);
	}

	@Test
	public void resumesFromTheSavedBytesAndFetchesAFileWithoutRecordedBytesAgain() throws Exception {
		String url = apkUrl("com.sample.music");
		byte[] apk = fetch(url);
		File file = apkFile("com.sample.music");
		byte[] saved = new byte[100];
		Arrays.fill(saved, (byte) 'x');

		// 100 bytes recorded: only the rest is fetched and written after them.
		Files.write(file.toPath(), saved);
		AppInfoEntity app = catalogApp("4", "com.sample.music", 3);
		app.setmApkUrl(url);
		app.setdownloadProgress(100);
		start(app);
		awaitEnd();
		byte[] expected = apk.clone();
		// The server's bytes with the first 100 replaced by the saved 'x' bytes; a match shows
		// those 100 were kept, not fetched again.
		System.arraycopy(saved, 0, expected, 0, 100);
		assertArrayEquals(expected, read(file));

		// The same file with no bytes recorded, as left by an older download: fetched whole.
		Files.write(file.toPath(), saved);
		app.setdownloadProgress(0);
		reports.clear();
		start(app);
		awaitEnd();
		assertArrayEquals(apk, read(file));
	}

	@Test
	public void secondStartOfAQueuedAddressIsIgnored() throws Exception {
		AppInfoEntity app = catalogApp("5", "com.sample.weather", 21);
		app.setmApkUrl(apkUrl("com.sample.weather"));

		start(app);
		DownLoadManager.getInstance().startDownload(app);
		awaitEnd();
		// The pause and the idle give a second download, if one had started, time to report before
		// the count is checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();

		// Two reports, size and success, means the second start added nothing.
		assertEquals(2, reports.size());
		assertFalse(DownLoadManager.getInstance().isHasApkDownLoading());
	}

	@Test
	public void pausedWhileItConnectsADownloadStaysPausedAndResumesToTheEnd() throws Exception {
		// Closing the proxy after the test puts back the direct connection for later requests.
		try (MarketTestSupport.HeldApks held = new MarketTestSupport.HeldApks(false)) {
			MainActivity main = MainScreenSupport.start().get();
			// The home tab's first page, waited on until it has its header and 20 apps.
			ListView home = apps(page(MainScreenSupport.tab(main, R.id.tab_home), R.id.vPager, 0), 21);
			View row = row(home, 2);
			AppInfoEntity app = (AppInfoEntity) home.getAdapter().getItem(2);
			// The first click starts the download; the proxy holds the answer, so the download
			// stays in its connecting step.
			row.findViewById(R.id.install_progress).performClick();
			await(() -> DownLoadManager.getInstance().isHasApkDownLoading());
			// The second click pauses it before any bytes arrive.
			row.findViewById(R.id.install_progress).performClick();

			// the server's answer comes after the pause
			held.release();
			// The wait ends only when the held answer has been sent in full.
			await(() -> held.answered() == 1);
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			// The late answer does not restart the download: the entity and its saved row both
			// stay at 3.
			assertEquals(3, app.getAppStatus());
			assertEquals(3, BaseDbAdapter.getInstance(main).getAllDownAPPinfo().get(0).getAppStatus());

			row.findViewById(R.id.install_progress).performClick();
			// The third click resumes the download; the button's text changing to the install
			// string shows it finished.
			await(() -> text(row, R.id.downLoadtxt).equals(main.getString(R.string.install)));
			assertArrayEquals(fetch(apkUrl("com.sample.player")), read(apkFile("com.sample.player")));
		}
	}
}
