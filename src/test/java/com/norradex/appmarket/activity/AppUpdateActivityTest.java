/*
 * Drives AppUpdateActivity under Robolectric against the market server that the class rule keeps
 * running. Each test starts from MarketTestSupport.reset(), installs three packages, opens the
 * screen and waits until page 0's adapter holds two entries. The helpers list, row and text find a
 * page's fragment by index (0 for the update page, 1 for the ignore page), then the row view bound
 * to a package and its text fields. Tests click row buttons, then poll with await until the
 * asynchronous list or status catches up before they assert.
 */
package com.norradex.appmarket.activity;

import static com.norradex.appmarket.manager.MarketTestSupport.apkFile;
import static com.norradex.appmarket.manager.MarketTestSupport.apkUrl;
import static com.norradex.appmarket.manager.MarketTestSupport.await;
import static com.norradex.appmarket.manager.MarketTestSupport.fetch;
import static com.norradex.appmarket.manager.MarketTestSupport.install;
import static com.norradex.appmarket.manager.MarketTestSupport.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.cfg.PersonalPreference;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.fragment.BrowseTestSupport;
import com.norradex.appmarket.itemview.UpdateAppListItemView;
import com.norradex.appmarket.manager.MarketTestSupport;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshListView;

import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The updates screen: its "更新" page lists what the market server replacement's GetUpdateApps
 * answers for the installed apps, its "忽略" page the ignored ones.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateActivityTest {

	@ClassRule
	public static TestRule server = MarketTestSupport.marketServer();

	private AppUpdateActivity activity;

	@Before
	public void setUp() throws Exception {
		MarketTestSupport.reset();
		install("com.sample.cleaner", 10, "2.0");
		install("com.sample.music", 3, "1.0.3");
		install("com.sample.weather", 20, "3.1");
		activity = Robolectric.buildActivity(AppUpdateActivity.class).setup().get();
		// Building the activity only starts the load. Of the three installed packages, the tests
		// expect cleaner and weather to be listed but not music, which the first test checks with
		// assertNull.
		await(() -> list(0).getAdapter().getCount() == 2);
	}

	private ListView list(int page) {
		// Pages are picked by their position in the fragment manager's list, so 0 and 1 depend on
		// the order in which the activity adds its fragments.
		Fragment fragment = activity.getSupportFragmentManager().getFragments().get(page);
		return ((PullToRefreshListView) fragment.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** The page's row of the package, null when it has none. */
	private UpdateAppListItemView row(int page, String packageName) {
		ListView list = list(page);
		// Only laid-out children are searched, so a package whose row is not currently attached
		// also yields null.
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child instanceof UpdateAppListItemView) {
				UpdateAppListItemView row = (UpdateAppListItemView) child;
				// A child can still carry a position from before the adapter shrank. The bound
				// check keeps getItem from being called past the end, for example position 1 when
				// ignoring one of two entries has left only one.
				if (row.mItemPosition < list.getAdapter().getCount() && packageName
						.equals(((AppInfoEntity) list.getAdapter().getItem(row.mItemPosition)).getPackageName())) {
					return row;
				}
			}
		}
		return null;
	}

	private String text(int page, String packageName, int id) {
		// Throws NullPointerException when the page has no row for the package, which fails the
		// calling test.
		return ((TextView) row(page, packageName).findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheServersUpdatesAndUpdatesOneThroughDownloadAndInstaller() throws Exception {
		// The stored update count matches the two entries on the update page.
		assertEquals(2, PersonalPreference.getInstance(activity).getUpdateNum());
		assertNull(row(0, "com.sample.music"));
		assertEquals("2.0--->", text(0, "com.sample.cleaner", R.id.version1));
		assertEquals("2.1.0", text(0, "com.sample.cleaner", R.id.viersion2));
		assertEquals("升级", text(0, "com.sample.cleaner", R.id.textstatus));

		// The click starts the download. The status text changes to the install label only once
		// the download completes, so the test waits for that before comparing bytes.
		row(0, "com.sample.cleaner").findViewById(R.id.imgStatus).performClick();
		await(() -> "安装".equals(text(0, "com.sample.cleaner", R.id.textstatus)));

		// The saved apk must match, byte for byte, what the server serves at that package's URL.
		assertArrayEquals(fetch(apkUrl("com.sample.cleaner")), read(apkFile("com.sample.cleaner")));
		// The finished download opens the installer as an ACTION_VIEW intent on the apk file's
		// URI.
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(apkFile("com.sample.cleaner")), installer.getData());
	}

	@Test
	public void anUpdateTappedOfflineIsStillAnUpdateWhenTheScreenOpensAgain() throws Exception {
		BrowseTestSupport.offline(true);
		// With the network off, the click is refused with a toast instead of starting a download.
		row(0, "com.sample.cleaner").findViewById(R.id.imgStatus).performClick();
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		BrowseTestSupport.offline(false);
		// A freshly built activity must show the row with its upgrade status again, so the refused
		// tap left no downloading state behind.
		activity = Robolectric.buildActivity(AppUpdateActivity.class).setup().get();
		await(() -> list(0).getAdapter().getCount() == 2);
		assertEquals("升级", text(0, "com.sample.cleaner", R.id.textstatus));
	}

	@Test
	public void ignoreMovesAnUpdateToTheIgnorePageAndCancelMovesItBack() throws Exception {
		row(0, "com.sample.cleaner").findViewById(R.id.imgIgnore).performClick();
		// Ignoring moves the entry. The ignore page gains it, and the update page drops from two
		// entries to one.
		await(() -> list(1).getAdapter().getCount() == 1 && row(1, "com.sample.cleaner") != null);
		assertEquals(1, list(0).getAdapter().getCount());
		assertNull(row(0, "com.sample.cleaner"));

		// Cancel on the ignore page restores the two-entry update page and empties the ignore
		// page.
		row(1, "com.sample.cleaner").findViewById(R.id.imgCancel).performClick();
		await(() -> list(0).getAdapter().getCount() == 2 && row(0, "com.sample.cleaner") != null);
		assertEquals(0, list(1).getAdapter().getCount());
	}

	/**
	 * Hands a package event to the receiver that the manifest names for it, as the system does
	 * (Robolectric registers manifest receivers without their data scheme).
	 */
	private void deliver(String action) throws Exception {
		// The package: URI is what the manifest's data scheme would match.
		Intent intent = new Intent(action, Uri.parse("package:com.sample.cleaner"));
		List<ResolveInfo> receivers = activity.getPackageManager().queryBroadcastReceivers(intent, 0);
		// Exactly one receiver must match. It is then instantiated by class name and called
		// directly, with the activity as its context.
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(activity, intent);
	}

	@Test
	public void installedPackageShowsOpenAndDropsItsApkRemovedOneLeavesTheList() throws Exception {
		// Writes ten bytes at the apk path so the test can check that the added-package event
		// deletes that file.
		Files.write(apkFile("com.sample.cleaner").toPath(), new byte[10]);
		// Version 12, "2.1.0", is the same name the list showed as the cleaner's update target.
		install("com.sample.cleaner", 12, "2.1.0");
		deliver(Intent.ACTION_PACKAGE_ADDED);
		await(() -> "打开".equals(text(0, "com.sample.cleaner", R.id.textstatus)));
		assertFalse(apkFile("com.sample.cleaner").exists());
		BaseDbAdapter db = BaseDbAdapter.getInstance(RuntimeEnvironment.getApplication());
		// In the database, the newly installed package now has status 6 and every other upgrade
		// entry has status 5.
		for (AppInfoEntity saved : db.getUpgradeApps(0)) {
			assertEquals(saved.getPackageName().equals("com.sample.cleaner") ? 6 : 5, saved.getAppStatus());
		}

		// Removing the package drops it from the list and from the stored upgrade apps, leaving
		// one entry in each.
		deliver(Intent.ACTION_PACKAGE_REMOVED);
		await(() -> list(0).getAdapter().getCount() == 1);
		assertEquals(1, db.getUpgradeApps(0).size());
	}
}
