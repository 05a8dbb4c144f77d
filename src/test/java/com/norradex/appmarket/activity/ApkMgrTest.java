/*
 * Checks the screen that lists downloaded APK files: first empty, then with two archives after a
 * resume. Archive info is registered with Robolectric's package manager, and one package is
 * installed, so the screen can compare each archive with the installed version. The test then
 * installs one file, unchecks another and deletes what stays checked.
 */
package com.norradex.appmarket.activity;

import static com.norradex.appmarket.activity.PhotosTest.idle;
import static com.norradex.appmarket.manager.MarketTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.manager.ApkManager;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApkMgrTest {

	/**
	 * ApkMgrActivity reads its folders once, when the class loads, so one test starts it: first with
	 * no APK, then with two after a resume.
	 */
	@Test
	public void downloadedApksAreListedInstalledAndTheCheckedOnesDeleted() throws Exception {
		// Mounted storage is needed for the Download folder under external storage to be scanned.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = Environment.getExternalStorageDirectory();
		ActivityController<ApkMgrActivity> screen = Robolectric.buildActivity(ApkMgrActivity.class).setup();
		ApkMgrActivity activity = screen.get();
		View empty = activity.findViewById(R.id.empty_layout);
		View loading = activity.findViewById(R.id.id_activity_appdetail_comemnt_fullscreen_loading);
		// The first scan is asynchronous; the empty view shows and the loader hides once it finds
		// nothing.
		await(() -> empty.getVisibility() == View.VISIBLE && loading.getVisibility() == View.GONE);

		File chat = new File(sd, "Download/chat.apk");
		// The upper-case ".APK" extension is still expected to be listed.
		File game = new File(ApkManager.getInstance().getApkPath(), "game.APK");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(chat.getPath(),
				Packages.info("com.example.chat", "聊天", "2.1", 0, chat, 3072));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(game.getPath(),
				Packages.info("com.example.game", "游戏", "1.0", 0, game, 5120));
		// The installed chat is 2.0 while its archive is 2.1; that row then shows a status text in
		// place of its install button.
		Packages.install(Packages.info("com.example.chat", "聊天", "2.0", 0, new File(sd, "installed/chat.apk"), 10));
		// This file gets no archive info and lies one folder deeper; the list still holds only two
		// rows.
		Packages.info("com.example.deep", "深处", "1.0", 0, new File(sd, "Download/old/deep.apk"), 10);

		// Pausing and resuming makes the screen scan again and pick up the new files.
		screen.pause().resume();
		ListView rows = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		await(() -> rows.getCount() == 2 && rows.getChildCount() == 2);
		assertEquals(View.GONE, empty.getVisibility());
		TextView header = activity.findViewById(R.id.titleDescription);
		// 3072 + 5120 = 8192 bytes, shown as 8KB, with both rows checked at the start.
		assertEquals("共2个安装包，占用8KB内存", header.getText().toString());
		View chatRow = row(rows, "聊天");
		View gameRow = row(rows, "游戏");
		assertEquals(View.VISIBLE, chatRow.findViewById(R.id.textStatus).getVisibility());
		assertEquals(View.GONE, chatRow.findViewById(R.id.layout_install).getVisibility());

		gameRow.findViewById(R.id.imgInstall).performClick();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.fromFile(game), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// Clicking chat's box unchecks it, leaving only game: 1 package, 5KB.
		chatRow.findViewById(R.id.checkBoxL).performClick();
		assertEquals("共1个安装包，占用5KB内存", header.getText().toString());
		// Only the checked game file is deleted; the deletion is posted to the looper, which idle
		// runs.
		activity.findViewById(R.id.delButton).performClick();
		idle();

		assertFalse(game.exists());
		assertTrue(chat.exists());
		Intent finish = shadowOf(activity).getNextStartedActivity();
		assertEquals(ClearFinishActivity.class.getName(), finish.getComponent().getClassName());
		// The finish screen reports the one file and its 5KB.
		assertEquals("为您清除了1个安装包，释放5KB存储空间！", finish.getCharSequenceExtra("text").toString());
	}

	/**
	 * Searches only rows that are laid out, and fails if none carries the name.
	 */
	private static View row(ListView rows, String name) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.appName)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError(name);
	}
}
