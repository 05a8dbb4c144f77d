/*
 * Checks the uninstall screen: it lists user apps and leaves out system ones. Tapping uninstall
 * starts the system's delete intent. A removal broadcast, delivered by hand, takes the package off
 * the list. Packages installs entries into Robolectric's package manager before the screen loads
 * them.
 */
package com.norradex.appmarket.activity;

import static com.norradex.appmarket.activity.PhotosTest.idle;
import static com.norradex.appmarket.manager.MarketTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.broadcast.InstallReceiver;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUninstallTest {

	@Test
	public void userAppsAreListedAndARemovedPackageLeavesTheList() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		// The size is 2 * 1024 * 1024 = 2,097,152 bytes, which the row is expected to show as
		// "2.00M".
		Packages.install(Packages.info("com.example.notes", "笔记", "3.2", 0, new File(dir, "notes.apk"), 2 * 1024 * 1024));
		// FLAG_SYSTEM marks this one as a system app, which must not be listed.
		Packages.install(Packages.info("com.example.phone", "电话", "1.0", ApplicationInfo.FLAG_SYSTEM, new File(dir, "phone.apk"), 10));

		AppUninstallActivity activity = Robolectric.buildActivity(AppUninstallActivity.class).setup().get();
		ListView rows = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The list loads asynchronously, so the test waits until the notes package appears.
		await(() -> position(rows, "com.example.notes") >= 0);
		assertEquals(-1, position(rows, "com.example.phone"));
		int notes = position(rows, "com.example.notes");
		// The row is built through the adapter, so it does not depend on which rows are laid out.
		assertEquals("2.00M", ((TextView) rows.getAdapter().getView(notes, null, rows).findViewById(R.id.size)).getText().toString());

		rows.getAdapter().getView(notes, null, rows).findViewById(R.id.bt_uninstall).performClick();
		Intent uninstall = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.notes", uninstall.getDataString());

		// Robolectric registers the manifest's receiver without its "package" scheme, so the system's
		// delivery is made by hand.
		new InstallReceiver().onReceive(RuntimeEnvironment.getApplication(),
				new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
		// The receiver's list update is posted to the main looper; idling runs it before the
		// check.
		idle();
		assertEquals(-1, position(rows, "com.example.notes"));
	}

	/**
	 * Scans the adapter's items rather than views, and returns -1 when the package is absent.
	 */
	private static int position(ListView rows, String packageName) {
		for (int i = 0; i < rows.getCount(); i++) {
			if (packageName.equals(((AppInfoEntity) rows.getItemAtPosition(i)).getPackageName())) {
				return i;
			}
		}
		return -1;
	}
}
