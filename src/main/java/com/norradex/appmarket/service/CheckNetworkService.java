/*
 * A service that, from onCreate to onDestroy, keeps a receiver registered for connectivity-change
 * broadcasts and shows a short toast whenever one arrives while ConnectionUtil reports no
 * connection; onBind returns null, so it cannot be bound.
 */
package com.norradex.appmarket.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.widget.Toast;

import com.norradex.appmarket.R;
import com.prinoria.sdk.common.util.ConnectionUtil;

/**
 * 检查网络状态：MainActivity 启动时开启、退出时停止。运行期间监听网络变化，网络断开时提示当前网络不可用。
 */
public class CheckNetworkService extends Service {

	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every connectivity broadcast runs this check, so a change that leaves a connection
			// up shows nothing.
			if (!ConnectionUtil.isConnected(context)) {
				Toast.makeText(context, R.string.current_network_is_unavilable, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate so the receiver does not outlive the service.
		unregisterReceiver(networkReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
