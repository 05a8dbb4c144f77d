/*
 * Saves one download row through the singleton BaseDbAdapter and reads it back. It then updates
 * the row's status and reads its address, all on the same instance, against the database state
 * that reset() sets up before the test.
 */
package com.norradex.appmarket.db;

import static org.junit.Assert.assertEquals;

import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.manager.MarketTestSupport;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseDbAdapterTest {

	@Before
	public void freshDatabase() {
		MarketTestSupport.reset();
	}

	@Test
	public void savedDownloadRowComesBackWithItsStatus() {
		BaseDbAdapter adapter = BaseDbAdapter.getInstance(RuntimeEnvironment.getApplication());
		AppInfoEntity app = new AppInfoEntity();
		app.setId("app-1");
		app.setName("计算器");
		app.setPackageId("pkg-1");
		app.setPackageName("com.example.calc");
		app.setTotalBytes("5242880");
		app.setDownLoadCount("12");
		app.setAppStatus(3);
		// 2621440 bytes is half of the 5242880 total, so the row holds a half-finished download.
		app.setdownloadProgress(2621440);
		app.setmApkUrl("http://127.0.0.1/calc.apk");
		adapter.saveDownloadAppInfo(app);

		ArrayList<AppInfoEntity> rows = adapter.getAllDownAPPinfo();
		assertEquals(1, rows.size());
		AppInfoEntity row = rows.get(0);
		assertEquals(3, row.getAppStatus());
		// The progress comes back as a float, so it is compared with a zero tolerance.
		assertEquals(2621440f, row.getdownloadProgress(), 0f);
		assertEquals("com.example.calc", row.getPackageName());

		// The read closed the adapter; the same instance still writes and reads.
		adapter.updateDownloadAppInfo("app-1", 1);
		// The status update replaces 3 with 1, and the saved address is still found by app id.
		assertEquals(1, adapter.getAllDownAPPinfo().get(0).getAppStatus());
		assertEquals("http://127.0.0.1/calc.apk", adapter.getDownloadUrl("app-1"));
	}
}
