/*
 * Checks how ApkManager picks each catalog app's status from three sources: the installed
 * package's version, a saved download row, and the size of the APK file on disk. Two packages are
 * installed and two download rows are saved with status 3 and 400 bytes of progress. Then files of
 * 1000 and 400 bytes are written; 1000 equals the total size that catalogApp sets.
 * checkDownloadStatus then runs over fresh entities, and the results show in their statuses, in
 * the count of apps ready to install, and in the saved rows.
 */
package com.norradex.appmarket.manager;

import static com.norradex.appmarket.manager.MarketTestSupport.apkFile;
import static com.norradex.appmarket.manager.MarketTestSupport.catalogApp;
import static com.norradex.appmarket.manager.MarketTestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.entity.AppInfoEntity;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The status that ApkManager gives an app from its installed version, its download row and its file.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkManagerTest {

	@Before
	public void setUp() {
		MarketTestSupport.reset();
	}

	@Test
	public void statusFollowsTheInstalledVersionTheSavedRowAndACompleteFile() throws Exception {
		install("com.sample.cleaner", 11, "2.0");
		install("com.sample.pinyin", 40, "4.0");
		AppInfoEntity older = catalogApp("1", "com.sample.cleaner", 12);
		AppInfoEntity downloaded = catalogApp("3", "com.sample.player", 7);
		AppInfoEntity partial = catalogApp("4", "com.sample.music", 3);
		AppInfoEntity local = new AppInfoEntity();
		local.setVersionCode(11);
		// The catalog's version 12 is newer than a local 11, so the result is true.
		assertTrue(ApkManager.getInstance().compareApkVersionCode(older, local));
		local.setVersionCode(12);
		// Equal versions, 12 against 12, give false.
		assertFalse(ApkManager.getInstance().compareApkVersionCode(older, local));

		BaseDbAdapter db = BaseDbAdapter.getInstance(RuntimeEnvironment.getApplication());
		for (AppInfoEntity row : new AppInfoEntity[] {downloaded, partial}) {
			row.setAppStatus(3);
			row.setdownloadProgress(400);
			db.saveDownloadAppInfo(row);
		}
		// The 1000-byte file matches the total of "1000", so it counts as complete; the 400-byte
		// file does not.
		Files.write(apkFile("com.sample.player").toPath(), new byte[1000]);
		Files.write(apkFile("com.sample.music").toPath(), new byte[400]);

		// New entities, so every status checked below comes from checkDownloadStatus alone.
		ArrayList<AppInfoEntity> list = new ArrayList<AppInfoEntity>(Arrays.asList(
				catalogApp("1", "com.sample.cleaner", 12), catalogApp("2", "com.sample.pinyin", 40),
				catalogApp("3", "com.sample.player", 7), catalogApp("4", "com.sample.music", 3)));
		ApkManager.getInstance().checkDownloadStatus(list);

		// Cleaner is installed at version 11 and the catalog has 12, so it gets 5; pinyin is
		// installed at the same version 40, so it gets 6.
		assertEquals(5, list.get(0).getAppStatus());
		assertEquals(6, list.get(1).getAppStatus());
		// Player has a complete file, so it gets 4; music has only part of its file, so it keeps 3
		// and its saved progress of 400.
		assertEquals(4, list.get(2).getAppStatus());
		assertEquals(3, list.get(3).getAppStatus());
		assertEquals(400, list.get(3).getdownloadProgress(), 0f);
		// The download tab saves what it finds: the complete file's row is now to install.
		assertEquals(1, ApkManager.getInstance().getInstallApkCount(RuntimeEnvironment.getApplication()));
		for (AppInfoEntity row : db.getAllDownAPPinfo()) {
			// Only a3, the player row, was changed to 4; the music row stays at 3.
			assertEquals(row.getId().equals("a3") ? 4 : 3, row.getAppStatus());
		}
	}
}
