/*
 * Tests the cache and residual detail screens reached from PhoneClearActivity. openRow runs the
 * full scan through PhoneClearActivityTest.scan and clicks a row. It checks that the started
 * intent targets the expected class, then builds that activity from the intent and waits until its
 * expandable list has children. Assertions read groups and children straight from the list's
 * adapter. finishText checks the ClearFinishActivity intent that a clear starts and returns its
 * text extra. The PhoneDevice package manager shadow keeps the freed list that the cache test
 * compares.
 */
package com.norradex.appmarket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.bean.ProcessType;
import com.norradex.appmarket.bean.Trash;
import com.norradex.appmarket.bean.TrashEntity;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The cache and residual lists that open from the junk clean screen's rows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneDevice.ShadowFreeingPackageManager.class, qualifiers = "h1024dp")
public class CleanListsTest {

	private PhoneDevice phone;

	@Before
	public void setUp() throws Exception {
		phone = new PhoneDevice();
		// Each test gets a fresh PhoneDevice with one installed app. The 40960 passed here is the
		// size the cache list later shows for that app's system cache entry.
		phone.install("com.example.video", "视频", false, 40960);
	}

	/** Opens the list behind the junk clean screen's row and waits until it shows its entries. */
	private static <T extends Activity> T openRow(int row, Class<T> type) throws Exception {
		PhoneClearActivity clear = PhoneClearActivityTest.scan();
		clear.findViewById(row).performClick();
		Intent intent = shadowOf(clear).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T list = Robolectric.buildActivity(type, intent).setup().get();
		// The list fills asynchronously; zero children means the load has not finished yet.
		PhoneDevice.waitFor(() -> list(list).getChildCount() > 0);
		return list;
	}

	private static ExpandableListView list(Activity activity) {
		return (ExpandableListView) activity.findViewById(R.id.pinnedHeaderExpandableListView);
	}

	private static TrashEntity child(Activity activity, int group, int child) {
		return (TrashEntity) list(activity).getExpandableListAdapter().getChild(group, child);
	}

	private static String finishText(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so a later call sees the next
		// started activity, not this one.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ClearFinishActivity.class.getName(), next.getComponent().getClassName());
		return next.getCharSequenceExtra("text").toString();
	}

	@Test
	public void cacheListShowsSystemAndAppCachesTickedAndClearsThem() throws Exception {
		// A 1000-byte file under videoapp/cache, registered as an APP rule for the installed app,
		// becomes the second group's single entry.
		File appCache = phone.file("videoapp/cache/c1", 1000);
		phone.trashRule("com.example.video", Trash.TrashType.APP, appCache.getParent());
		PhoneCacheActivity activity = openRow(R.id.layout_cache, PhoneCacheActivity.class);
		ExpandableListAdapter adapter = list(activity).getExpandableListAdapter();

		assertEquals("系统缓存", ((ProcessType) adapter.getGroup(0)).getProcessType());
		assertEquals(1, adapter.getChildrenCount(0));
		assertEquals("com.example.video", child(activity, 0, 0).getLabel());
		assertEquals(40960, child(activity, 0, 0).getSize());
		assertEquals(1, adapter.getChildrenCount(1));
		// App cache entries start ticked, so the clear below includes this one without a click.
		assertTrue(child(activity, 1, 0).isChecked());

		activity.findViewById(R.id.btn_clear).performClick();
		PhoneDevice.waitFor(() -> activity.isFinishing());

		assertFalse(appCache.exists());
		// A clear asks the package manager to free caches once, with Long.MAX_VALUE as the amount.
		assertEquals(List.of(Long.MAX_VALUE), PhoneDevice.ShadowFreeingPackageManager.freed);
		// Two caches, the system entry and the app entry, make 40960 + 1000 = 41960 bytes. At 1024
		// bytes per KB that is 40.98KB.
		assertEquals("为您清除了2个缓存垃圾 释放40.98KB存储空间", finishText(activity));
	}

	@Test
	public void residualListCleansOneEntryFromItsDialogAndTheTickedRestAtOnce() throws Exception {
		// The residual rule names an uninstalled package. The .log and .tmp files written below
		// land in the second group as its two ticked entries.
		File gone = phone.file("goneapp/left", 2000);
		phone.trashRule("com.example.gone", Trash.TrashType.RESIDUAL, gone.getParent());
		File log = phone.file("logs/a.log", 300);
		File tmp = phone.file("b.tmp", 200);
		ResidualActivity activity = openRow(R.id.layout_residual, ResidualActivity.class);
		ExpandableListAdapter adapter = list(activity).getExpandableListAdapter();
		assertEquals("应用残留垃圾", ((ProcessType) adapter.getGroup(0)).getProcessType());
		assertEquals("com.example.gone", child(activity, 0, 0).getLabel());
		assertEquals(2, adapter.getChildrenCount(1));
		assertTrue(child(activity, 1, 0).isChecked());

		// Flat position 1 is the first child of group 0, since position 0 is the group header.
		// Clicking it opens that entry's dialog.
		list(activity).performItemClick(null, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_btn_clean).performClick();
		// Cleaning from the dialog removes only that entry and its directory; the log file in the
		// other group stays.
		PhoneDevice.waitFor(() -> adapter.getChildrenCount(0) == 0);
		assertFalse(gone.getParentFile().exists());
		assertTrue(log.exists());

		activity.findViewById(R.id.btn_clear).performClick();
		PhoneDevice.waitFor(() -> activity.isFinishing());

		assertFalse(log.exists());
		assertFalse(tmp.exists());
		// The finish text counts only the two ticked files, 300 + 200 = 500 bytes. The residual
		// cleaned earlier from the dialog is not included.
		assertEquals("为您清除了2项残留垃圾，释放500B存储空间！", finishText(activity));
	}
}

