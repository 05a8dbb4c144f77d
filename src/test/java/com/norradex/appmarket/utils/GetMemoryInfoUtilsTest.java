package com.norradex.appmarket.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.FileReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The RAM and SD card bars of the main menu. */
@RunWith(RobolectricTestRunner.class)
public class GetMemoryInfoUtilsTest {

	@Test
	public void ramShowsFreeOfTotalAndSdCardUsedOfTotalWithTheUsedShare() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"));
		long total = Long.parseLong(meminfo.readLine().replaceAll("\\D+", "")) * 1024;
		meminfo.close();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = total / 4;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

		String[] ram = GetMemoryInfoUtils.splitMemInfo(GetMemoryInfoUtils.getPhoneMemoryInfo(context));
		assertArrayEquals(new String[] { MemoryUtils.formatFileSize(total / 4, false) + "/"
				+ MemoryUtils.formatFileSize(total, false), "75" }, ram);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats("/sd", 1000, 400, 400);
		String[] sd = GetMemoryInfoUtils.splitMemInfo(GetMemoryInfoUtils.getPhoneMemInfo(context, "/sd", true));
		assertEquals("60", sd[1]);
		assertEquals(android.text.format.Formatter.formatFileSize(context, 600L * ShadowStatFs.BLOCK_SIZE) + "/"
				+ android.text.format.Formatter.formatFileSize(context, 1000L * ShadowStatFs.BLOCK_SIZE), sd[0]);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertArrayEquals(new String[] { "请检查SD卡!", "0" },
				GetMemoryInfoUtils.splitMemInfo(GetMemoryInfoUtils.getPhoneMemInfo(context, "/sd", true)));
	}
}
