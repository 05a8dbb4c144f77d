/*
 * Small UI and data helpers: toasts, opening the share screen, deciding whether images load under
 * the flow-saving preference, converting between epoch milliseconds and the "/date(ms+0800)/" JSON
 * text form, formatting such text as local date strings, and checking whether a package is
 * installed.
 */
package com.norradex.appmarket.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.prinoria.sdk.common.util.ConnectionUtil;
import com.jh.common.about.activity.ShareToFriendActivity;
import com.norradex.appmarket.cfg.PersonalPreference;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JhUtils {

	/**
	 * Group 2 is the number and group 3 the optional "+..." suffix: "/date(1500+0800)/" gives
	 * "1500" and "+0800". Only lower-case "date" matches.
	 */
	private static final String JSON_DATE_TO_MILLISECONDS = "\\/(date\\((.*?)(\\+.*)?\\))\\/";
	/**
	 * formatTime(1500) yields "/date(1500+0800)/".
	 */
	private static final String JSON_FORMATER = "/date(%1$s+0800)/";

	public static void showToastTips(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToastTips(Context context, String messageMsg,
			int duration) {
		// Null or empty text shows nothing.
		if (!TextUtils.isEmpty(messageMsg))
			Toast.makeText(context, messageMsg, duration).show();
	}
	
	
	/**
	 * 跳转到一个分享的activity
	 */
	public static void startShareActivity(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, ShareToFriendActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 省流量模式下，已联网且网络类型不为0时不显示图片
	 */
	public static boolean isImageVisiable(Context context) {
		// Any other flow mode, no connection, or network type 0 leaves images visible.
		boolean isVisiable = true;
		if (PersonalPreference.getInstance(context).getFlowMode() == 1) {
			if (ConnectionUtil.isConnected(context)) {
				int netType = ConnectionUtil.getNetworkType();
				if (netType != 0) {
					isVisiable = false;
				}
			}
		}
		return isVisiable;
	}
	

	/**
	 * 将毫秒时间转换成 /date(毫秒+0800)/ 格式
	 */
	public static String formatTime(long time) {
		return String.format(JSON_FORMATER, time);
	}

	public static Date timeToDateString(long time) {
		Date date = new Date();
		date.setTime(time);
		return date;
	}

	public static long parseTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return 0;
		}
		Pattern pattern = Pattern.compile(JSON_DATE_TO_MILLISECONDS);
		Matcher matcher = pattern.matcher(time);
		// matches() must run before group(); text that doesn't fit the pattern makes group throw
		// IllegalStateException.
		matcher.matches();
		String tzone = matcher.group(3);
		// Replaces the whole match with group 2, leaving only the millisecond digits.
		time = matcher.replaceAll("$2");
		Calendar calendar = new GregorianCalendar();
		// The zone only changes calendar fields, not getTimeInMillis, so the result equals the
		// parsed number; with no suffix the zone id becomes "GMTnull".
		calendar.setTimeZone(TimeZone.getTimeZone("GMT" + tzone));
		calendar.setTimeInMillis(Long.valueOf(time));
		return calendar.getTimeInMillis();
	}

	/**
	 * Strips a "/Date(" prefix and "+0800)/" suffix, reads the rest as milliseconds and formats it
	 * in the device's default zone; null or text that leaves a non-number returns "unknow".
	 * Example: "/Date(0+0800)/" gives "1970-01-01 08:00" in a UTC+8 zone.
	 */
	public static String gettime(String dateAndTimeZone) {
		String returntime = "";
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			String cutString = "";
			cutString = dateAndTimeZone.replace("/Date(", "");
			cutString = cutString.replace("+0800)/", "");
			returntime = simpleDateFormat.format(new Date(Long
					.valueOf(cutString)));

		} catch (Exception e) {
			e.printStackTrace();
			returntime = "unknow";
		}
		return returntime;
	}

	/**
	 * Same parsing as gettime, formatted to the day only.
	 */
	public static String gettime2(String dateAndTimeZone) {
		String returntime = "";
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			String cutString = "";
			cutString = dateAndTimeZone.replace("/Date(", "");
			cutString = cutString.replace("+0800)/", "");
			returntime = simpleDateFormat.format(new Date(Long
					.valueOf(cutString)));

		} catch (Exception e) {
			e.printStackTrace();
			returntime = "unknow";
		}
		return returntime;
	}

	public static boolean isInstalledApp(Context context, String packageName) {
		final PackageManager pm = context.getPackageManager();
		boolean isInstalled = false;
		// Scans every installed package and keeps looping after a match; a null name never
		// matches, so it returns false.
		List<PackageInfo> packInfos = pm.getInstalledPackages(0);
		for (PackageInfo pInfo : packInfos) {
			String packName = pInfo.applicationInfo.packageName;
			if (packName.equals(packageName))
				isInstalled = true;
		}
		return isInstalled;
	}
}
