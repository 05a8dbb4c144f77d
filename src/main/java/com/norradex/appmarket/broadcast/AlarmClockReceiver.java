package com.norradex.appmarket.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 定时检查升级：AppMainService 每小时一次的 "service_alarm_clock" 闹钟到点后，再次启动 AppMainService。
 */
public class AlarmClockReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent();
		service.setClassName(context, "com.norradex.appmarket.service.AppMainService");
		context.startService(service);
	}
}
