package com.norradex.appmarket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.norradex.appmarket.R;
import com.norradex.appmarket.bean.AppInfo;
import com.norradex.appmarket.bean.Trash;
import com.norradex.appmarket.utils.action.FindTrashAction;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import marketserver.MarketServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneDevice.ShadowFreeingPackageManager.class, qualifiers = "h1024dp")
public class PhoneClearActivityTest {

	private PhoneDevice phone;

	@Before
	public void setUp() throws Exception {
		phone = new PhoneDevice();
		phone.install("com.example.video", "视频", false, 40960);
		phone.install("com.example.small", "小工具", false, 4096);
	}

	/** Opens the junk clean screen and waits for its scan to finish. */
	static PhoneClearActivity scan() throws Exception {
		PhoneClearActivity activity = Robolectric.buildActivity(PhoneClearActivity.class).setup().get();
		PhoneDevice.waitFor(() -> PhoneClearActivity.CURRENT_STATE == PhoneClearActivity.STATE_SCAN_FINISH);
		return activity;
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void scanAddsUpCachesResidualsAndApksAndCleanDeletesThem() throws Exception {
		phone.trashRule("com.example.video", Trash.TrashType.APP, phone.file("videoapp/cache/c1", 1000).getParent());
		File gone = phone.file("goneapp/left", 2000);
		phone.trashRule("com.example.gone", Trash.TrashType.RESIDUAL, gone.getParent());
		File empty = phone.sd("emptydir");
		empty.mkdirs();
		File log = phone.file("logs/a.log", 300);
		File catalog = phone.file("logs/catalog", 400);
		File tmp = phone.file("b.tmp", 200);
		File thumbnail = phone.file("DCIM/.thumbnails/t1.jpg", 100);
		File apk = phone.file("Download/x.apk", 5000);

		PhoneClearActivity activity = scan();

		assertEquals("48.4", text(activity, R.id.tv_clean_size));
		assertEquals("KB", text(activity, R.id.tv_mb));
		assertEquals("占用40.98KB", text(activity, R.id.tv_app_cache_size));
		assertEquals("占用2.54KB", text(activity, R.id.tv_residual_size));
		assertEquals("占用4.88KB", text(activity, R.id.tv_apk_size));

		activity.findViewById(R.id.btnClear).performClick();
		PhoneDevice.waitFor(() -> PhoneClearActivity.CURRENT_STATE == PhoneClearActivity.STATE_CLEAR_FINISH);

		assertEquals("本次共清理48.4KB垃圾", text(activity, R.id.tv_finish_des));
		assertEquals(List.of(Long.MAX_VALUE), PhoneDevice.ShadowFreeingPackageManager.freed);
		for (File file : new File[] { phone.sd("videoapp/cache"), gone, empty, log, tmp, thumbnail, apk }) {
			assertFalse(file.getPath(), file.exists());
		}
		assertTrue(catalog.exists());
	}

	@Test
	public void residualsAreOnlyThoseOfUninstalledAppsOutsideDataAndWildcardPaths() throws Exception {
		phone.trashRule("com.example.gone", Trash.TrashType.RESIDUAL, phone.file("goneapp/a", 1000).getParent());
		phone.trashRule("com.example.gone", Trash.TrashType.RESIDUAL, phone.file("gonemedia/b", 24).getParent());
		File installed = phone.file("videoapp/old/c", 500);
		phone.trashRule("com.example.video", Trash.TrashType.RESIDUAL, installed.getParent());
		phone.trashRule("com.example.datagone", Trash.TrashType.RESIDUAL, phone.file("Android/data/com.example.datagone/d", 700).getParent());
		phone.trashRule("com.example.stargone", Trash.TrashType.RESIDUAL, phone.file("stargone/*/e", 900).getParent());

		PhoneClearActivity activity = scan();

		assertEquals("占用1KB", text(activity, R.id.tv_residual_size));
		Map<AppInfo, Set<Trash>> residuals = FindTrashAction.getUninstallAppTrash();
		assertEquals(1, residuals.size());
		AppInfo app = residuals.keySet().iterator().next();
		assertEquals("com.example.gone", app.getPkgName());
		assertEquals(2, residuals.get(app).size());
		assertTrue(installed.exists());
	}

	@Test
	public void theNextScanSeesAppsInstalledOrRemovedSinceTheLast() throws Exception {
		phone.trashRule("com.example.video", Trash.TrashType.RESIDUAL, phone.file("videoapp/old/c", 500).getParent());
		phone.trashRule("com.example.back", Trash.TrashType.RESIDUAL, phone.file("backapp/a", 1000).getParent());
		scan();
		assertEquals("com.example.back", FindTrashAction.getUninstallAppTrash().keySet().iterator().next().getPkgName());

		phone.install("com.example.back", "回来", false, 0);
		shadowOf(phone.pm).deletePackage("com.example.video");
		scan();
		assertEquals(1, FindTrashAction.getUninstallAppTrash().size());
		assertEquals("com.example.video", FindTrashAction.getUninstallAppTrash().keySet().iterator().next().getPkgName());
	}

	@Test
	public void trashRulesSyncedFromTheMarketServerAreLinkedToTheirApps() throws Exception {
		phone.syncDays().edit().remove("dayOfYearTrash").commit();
		MarketServer server = MarketServer.start(MarketServer.PORT);
		try {
			scan();
			PhoneDevice.waitFor(() -> phone.syncDays().contains("dayOfYearTrash"));
		} finally {
			server.stop();
		}
		List<Trash> rules = phone.db().findAll(Selector.from(Trash.class).orderBy("updateTimeStamp", false));
		assertEquals(3, rules.size());
		assertEquals("com.sample.player", rules.get(0).getAppInfo().getPkgName());
		assertEquals("影视播放器", rules.get(0).getAppInfo().getLabel());
		assertEquals(Trash.TrashType.APP, rules.get(0).getType());
		assertEquals("com.sample.music", rules.get(1).getAppInfo().getPkgName());
		assertEquals(Trash.TrashType.RESIDUAL, rules.get(1).getType());
		assertEquals(rules.get(0).getAppInfo(), rules.get(2).getAppInfo());
	}
}
