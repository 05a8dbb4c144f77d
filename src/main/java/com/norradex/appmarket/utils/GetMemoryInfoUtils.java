/*
 * Builds "sizes,percent" strings for storage and RAM that callers split with splitMemInfo; the
 * percent is the used share in both. The storage form reads StatFs for a path, while the RAM form
 * pairs total memory from /proc/meminfo, cached in memTotal after the first successful read, with
 * available memory from ActivityManager.
 */
package com.norradex.appmarket.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class GetMemoryInfoUtils {

	/** 手机总内存大小（缓存） */
	private static long memTotal = 0;

	public static String getPhoneMemInfo(Context context, String path,
			boolean isSDcard) {
		StatFs statFs = null;
		if (isSDcard) {
			// An unmounted card returns a warning text plus ",0", so splitting still yields two
			// parts.
			if (!Environment.getExternalStorageState().equals("mounted")) {
				return "请检查SD卡!" + "," + "0";
			}
			statFs = new StatFs(path);
		} else {
			statFs = new StatFs(path);
		}

		// 获取block的SIZE
		long blockSize = statFs.getBlockSize();
		// 空闲的Block的数量
		long availableBlocks = statFs.getAvailableBlocks();
		// 总Block数量
		long totalBlocks = statFs.getBlockCount();
		// This value is the used bytes, (total minus available) blocks times block size, and the
		// next is the full size, so the text reads used/total.
		String total = Formatter.formatFileSize(context, blockSize
				* (totalBlocks - availableBlocks));
		String available = Formatter.formatFileSize(context, blockSize
				* totalBlocks);
		// Example: 1000 blocks with 250 free gives 100 - 25 = 75.
		int percent = 100 - (int) ((float) availableBlocks * blockSize
				/ ((float) totalBlocks * blockSize) * 100);

		return total + "/" + available + "," + percent;
	}

	public static String getPhoneMemoryInfo(Context mContext) {
		long total = getTotalMemorySize(mContext);
		long available = getAvailableMemory(mContext);
		int percent = getUsedPercentValue(total, available);
		// Unlike getPhoneMemInfo, this text reads available/total.
		return MemoryUtils.formatFileSize(available, false) + "/"
				+ MemoryUtils.formatFileSize(total, false) + "," + percent;
	}

	/** 获取手机总内存大小 */
	static long getTotalMemorySize(Context context) {
		long memTotal = 0;
		if (GetMemoryInfoUtils.memTotal != 0) {
			memTotal = GetMemoryInfoUtils.memTotal;
		} else {
			String dir = "/proc/meminfo";
			try {
				FileReader fr = new FileReader(dir);
				BufferedReader br = new BufferedReader(fr, 2048);
				String memoryLine = br.readLine();
				// Expects MemTotal on the first line, such as "MemTotal: 3915452 kB"; all
				// non-digits are stripped and kB become bytes by multiplying by 1024.
				String subMemoryLine = memoryLine.substring(memoryLine
						.indexOf("MemTotal:"));
				br.close();
				memTotal = Integer.parseInt(subMemoryLine.replaceAll("\\D+", ""))
						* 1024l;
				GetMemoryInfoUtils.memTotal = memTotal;
			} catch (IOException e) {
				e.printStackTrace();
				// A failed read returns 0 without caching, so the next call tries again.
				memTotal = 0;
			}
		}

		return memTotal;
	}

	// 获取手机可用内存大小
	static long getAvailableMemory(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		return memoryInfo.availMem;
	}

	// 获取已使用空间百分比
	static int getUsedPercentValue(long totalMemorySize,
			long availableSize) {
		long availableSizeTemp = totalMemorySize - availableSize;
		// Example: total 4000 and available 1000 give 3000/4000 x 100 = 75.
		return (int) (((float) availableSizeTemp / (float) totalMemorySize) * 100);
	}

	public static String[] splitMemInfo(String string) {
		return string.split(",");
	}

}
