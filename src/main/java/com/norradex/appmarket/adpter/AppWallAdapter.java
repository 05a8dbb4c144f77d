/*
 * Binds AppInfoEntity rows into AppWallItemView rows, and adds an order view for the three ranking
 * category ids. Tapping a row's download area runs downLayoutListener. It reads the row's
 * BaseItemViewManager from the tag and moves the entity between numeric status codes. Depending on
 * the code it saves or updates the record in BaseDbAdapter, stops a download through
 * DownLoadManager, installs through ApkManager or launches the installed app. For status 0 a user
 * who is not logged in first gets showDialog. Its cancel handler reads the inherited manager field
 * that the click last stored.
 */
package com.norradex.appmarket.adpter;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.prinoria.sdk.common.util.ConnectionUtil;
import com.prinoria.sdk.common.util.Logg;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.norradex.appmarket.R;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.fragment.AppWallFragment_new;
import com.norradex.appmarket.itemview.AppWallItemView;
import com.norradex.appmarket.itemview.BaseItemViewManager;
import com.norradex.appmarket.manager.ApkManager;
import com.norradex.appmarket.manager.DownLoadManager;
import com.norradex.appmarket.utils.JhUtils;

import java.util.ArrayList;
import java.util.List;

public class AppWallAdapter extends BestAppAdapter {
	private View contentView;
	private AppWallFragment_new.DialogListener dialogListener;
	public AppWallAdapter(Context context, String id) {
		super(context, id);
	}

	public void setDialogListener(AppWallFragment_new.DialogListener dialogListener) {
		this.dialogListener = dialogListener;
	}
	@Override
	public void setData(ArrayList<AppInfoEntity> data) {
		// Keeps the caller's list itself, not a copy, so later changes to that list reach this
		// adapter.
		mData =  data;
	}
	
	
	
	@Override
	public View getView(int index, View contentView, ViewGroup arg2) {
		if (contentView == null) {
			// Every new row gets the one shared downLayoutListener, which finds the row's data
			// through the clicked view's tag.
			contentView = new AppWallItemView(context,downLayoutListener );
		}	
		((AppWallItemView) contentView).applyData(mData.get(index));
		// Exact string match: only these three category ids show the row's position through
		// showOrderView.
		if("DownRankApp".equals(categoryId) || "RankApp".equals(categoryId) || "RiseRankAp".equals(categoryId)){
			((AppWallItemView) contentView).showOrderView(index);
		}
		return contentView;
	}

	View.OnClickListener downLayoutListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Log.i("haha", "dianjile");
			// The clicked view's tag must be a BaseItemViewManager; storing it in the field lets
			// showDialog's cancel handler use it later.
			manager = (BaseItemViewManager) arg0.getTag();
			AppInfoEntity itemBean = manager.getItemBean();
			System.out.println("当前应用状态：" + itemBean.getAppStatus());
			switch (itemBean.getAppStatus()) {
			case 0:
				// Status 0 needs a logged-in user and a connection. It then sets status 2, updates
				// the row and stamps the current time in milliseconds as a string before saving.
				final boolean bLogin = ILoginService.getIntance()
						.isUserLogin();
				if(!bLogin){
					showDialog(itemBean);
					return;
				}
				if (!ConnectionUtil.isConnected(context)) {
					JhUtils.showToastTips(context,
							R.string.networkNotAvailable);
					return;
				}
				itemBean.setAppStatus(2);
				manager.setAppStatus(itemBean.getAppStatus());
				itemBean.setDownloadTime(String.valueOf(System.currentTimeMillis()));
				BaseDbAdapter.getInstance(context).saveDownloadAppInfo(itemBean);
				break;
			case 1:
				// Statuses 1 and 2 both become 3: status and current progress are written to the
				// database, the download is stopped by its URL and its notify listener is removed.
				itemBean.setAppStatus(3);
				BaseDbAdapter.getInstance(context).updateDownloadAppInfo(
						itemBean.getId(), itemBean.getAppStatus());
				BaseDbAdapter.getInstance(context)
						.updateDownloadProgressAppInfo(itemBean.getId(),
								itemBean.getdownloadProgress());
				DownLoadManager.getInstance().stopDownload(itemBean.mApkUrl);
				DownLoadManager.getInstance().unregisterReceivedNotifyListener(
						manager.getmApkUrl());
				manager.setAppStatus(itemBean.getAppStatus());
				break;
			case 2:
				itemBean.setAppStatus(3);
				BaseDbAdapter.getInstance(context).updateDownloadAppInfo(
						itemBean.getId(), itemBean.getAppStatus());
				BaseDbAdapter.getInstance(context)
						.updateDownloadProgressAppInfo(itemBean.getId(),
								itemBean.getdownloadProgress());
				DownLoadManager.getInstance().stopDownload(itemBean.mApkUrl);
				DownLoadManager.getInstance().unregisterReceivedNotifyListener(
						manager.getmApkUrl());
				manager.setAppStatus(itemBean.getAppStatus());
				break;
			case 3:
				// Status 3 becomes 2, with only the status written to the database; this branch
				// makes no DownLoadManager call.
				itemBean.setAppStatus(2);
				BaseDbAdapter.getInstance(context).updateDownloadAppInfo(
						itemBean.getId(), itemBean.getAppStatus());
				manager.setAppStatus(itemBean.getAppStatus());
				break;
			case 4:
				Logg.d(context.getResources().getString(R.string.install));
				// The file name is the package name plus ".apk", for example "pkg.name" gives
				// "pkg.name.apk".
				ApkManager.getInstance().installApk(context,
						itemBean.getPackageName()+".apk");
				break;
			case 5:
				// Same steps as status 0 but with no login or network check, followed by a
				// broadcast with action "cn.update.action.broadcast".
				itemBean.setAppStatus(2);
				manager.setAppStatus(itemBean.getAppStatus());
				itemBean.setDownloadTime(String.valueOf(System.currentTimeMillis()));
				BaseDbAdapter.getInstance(context).saveDownloadAppInfo(itemBean);
				Intent broacastIntent = new Intent();
				broacastIntent.setAction("cn.update.action.broadcast");
				context.sendBroadcast(broacastIntent);
				break;
			case 6:
				startApp(itemBean);	
				break;
			}

		}
	};

	/**
	 * Does nothing if the package is not installed or has no launcher activity. Otherwise it
	 * starts the first launcher activity found with an explicit component.
	 */
	private void startApp(AppInfoEntity itemBean) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo pInfo = null;
		try {
			pInfo = packageManager.getPackageInfo(itemBean.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
		}
		// 应用已不在本机时不启动
		if (pInfo == null) {
			return;
		}
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(pInfo.packageName);
		List<ResolveInfo> apps = packageManager.queryIntentActivities(
				resolveIntent, 0);
		// When the package has several launcher activities, only the first match is used.
		ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
		if (ri != null) {
			String className = ri.activityInfo.name;

			Intent intent2 = new Intent(Intent.ACTION_MAIN);
			intent2.addCategory(Intent.CATEGORY_LAUNCHER);

			ComponentName cn = new ComponentName(itemBean.getPackageName(),
					className);
			intent2.setComponent(cn);
			context.startActivity(intent2);
		}

	}
	/**
	 * Builds a dialog from home_appwall_dialog with no padding around the view.
	 */
	private void showDialog(final AppInfoEntity itemBean) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final AlertDialog dialog = builder.create();
		View view = View.inflate(context, R.layout.home_appwall_dialog, null);
		dialog.setView(view,0,0,0,0);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		Button confirm = (Button) view.findViewById(R.id.confirm);
		// Cancel still goes on without login: if connected it repeats status 0's steps on the row
		// that opened the dialog, otherwise it shows the network toast.
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (!ConnectionUtil.isConnected(context)) {
					JhUtils.showToastTips(context,
							R.string.networkNotAvailable);
				} else{
					itemBean.setAppStatus(2);
					manager.setAppStatus(itemBean.getAppStatus());
					itemBean.setDownloadTime(String.valueOf(System.currentTimeMillis()));
					BaseDbAdapter.getInstance(context).saveDownloadAppInfo(itemBean);
				}
				
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirm opens LoginActivity and leaves the entity's status unchanged.
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
