/*
 * Shows app entries as AppWallItemView rows and turns each row click into a step of that app's
 * download lifecycle. The shared downLayoutListener reads the clicked row's manager from the view
 * tag and switches on the entity's status code, from 0 (not downloaded) to 6 (openable). Each
 * branch changes the entity's status, saves it through BaseDbAdapter, starts or stops work in
 * DownLoadManager or ApkManager, and pushes the new code to the row through the manager. Starting
 * from status 0 needs a logged-in user; otherwise a dialog is shown.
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
import android.widget.BaseAdapter;
import android.widget.Button;

import com.prinoria.sdk.common.util.ConnectionUtil;
import com.prinoria.sdk.common.util.Logg;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.norradex.appmarket.R;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.fragment.AppWallFragment_new;
import com.norradex.appmarket.itemview.AppWallBaseItemViewManager;
import com.norradex.appmarket.itemview.AppWallItemView;
import com.norradex.appmarket.manager.ApkManager;
import com.norradex.appmarket.manager.DownLoadManager;
import com.norradex.appmarket.utils.JhUtils;

import java.util.ArrayList;
import java.util.List;

public class AppWallAdapter_new extends BaseAdapter {
	
	/**
	 * Rows shown by the list, held by reference; setData does not call notifyDataSetChanged, so
	 * the caller must refresh the list itself.
	 */
	protected ArrayList<AppInfoEntity> mData;
	protected Context context;
	/**
	 * Compared against the ranking category ids in getView to decide whether rows show their
	 * position number.
	 */
	protected String categoryId;
	/**
	 * Written only by downLayoutListener, so it stays null until the first row click.
	 */
	protected AppWallBaseItemViewManager manager;

	public AppWallAdapter_new(Context c, String categoryId) {
		this.context = c;
		this.categoryId = categoryId;
	}

	public void setData(ArrayList<AppInfoEntity> mData) {
		this.mData = mData;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached to a list before setData is
		// called.
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return mData != null ? mData.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever rows are added or removed.
		return position;
	}
	@Override
	public View getView(int index, View contentView, ViewGroup parent) {
		// A row is built only when the list has no recycled view, and every row gets the same
		// listener, which tells rows apart by the clicked view's tag.
		if (contentView == null) {
			contentView = new AppWallItemView(context,downLayoutListener);
		}

		((AppWallItemView) contentView).applyData(mData.get(index));
		// 列表显示序号
		if("DownRankApp".equals(categoryId) || "RankApp".equals(categoryId) || "RiseRankAp".equals(categoryId))
			((AppWallItemView) contentView).showOrderView(index);

		return contentView;
	}
	
	
	/**
	 * The clicked view's tag must be the row's AppWallBaseItemViewManager. It is kept in the adapter
	 * field, so the dialog's cancel handler later acts on the row clicked most recently.
	 */
	View.OnClickListener downLayoutListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View view) {
        	Log.i("haha", "dianjile");
            manager = (AppWallBaseItemViewManager) view.getTag();
            final AppInfoEntity itemBean = manager.getItemBean();
            System.out.println("当前应用状态："+itemBean.getAppStatus());
            // Each branch updates the entity before calling manager.setAppStatus, so the row shows
            // the code just stored.
            switch (itemBean.getAppStatus()) {
                case 0: // 未下载
                    // With no logged-in user, the click only opens the login dialog, and no status
                    // changes.
                    boolean bLogin = ILoginService.getIntance().isUserLogin();
                    if(!bLogin)
                    {
                    	showDialog(itemBean);
                    	break;
                    }
                    
                    if (!ConnectionUtil.isConnected(context)) {// 无网状态
                        JhUtils.showToastTips(context, R.string.networkNotAvailable);
                    } else {// 有网状态

                    	// Status 2 (waiting) is saved as a new download record, stamped with the
                    	// current epoch milliseconds as a decimal string.
                    	itemBean.setAppStatus(2);
                    	manager.setAppStatus(itemBean.getAppStatus());
                    	itemBean.setDownloadTime(String.valueOf(System.currentTimeMillis()));
                    	BaseDbAdapter.getInstance(context).saveDownloadAppInfo(itemBean);
                    }
                    break;

                case 1: // 下载中
                	// Pausing writes status 3 and the current progress to the database before
                	// stopping the transfer, so the stored record holds the progress reached at
                	// that moment.
                	itemBean.setAppStatus(3);
                    BaseDbAdapter.getInstance(context).updateDownloadAppInfo(itemBean.getId(),
                    		itemBean.getAppStatus());
                    BaseDbAdapter.getInstance(context).updateDownloadProgressAppInfo(itemBean.getId(), itemBean.getdownloadProgress()); // 暂停时保存下载进度
                    DownLoadManager.getInstance().stopDownload(itemBean.mApkUrl);
                    // The listener is removed under the URL held by the row manager, while the
                    // stop above uses the entity's own URL.
                    DownLoadManager.getInstance().unregisterReceivedNotifyListener(manager.getmApkUrl());
                    manager.setAppStatus(itemBean.getAppStatus());
                    break;

                case 2: // 等待中
                	// Waiting is paused by the same steps as downloading.
                	itemBean.setAppStatus(3);
                	BaseDbAdapter.getInstance(context).updateDownloadAppInfo(itemBean.getId(),
                			itemBean.getAppStatus());
                	BaseDbAdapter.getInstance(context).updateDownloadProgressAppInfo(itemBean.getId(), itemBean.getdownloadProgress());
                    DownLoadManager.getInstance().stopDownload(itemBean.mApkUrl);
                    DownLoadManager.getInstance().unregisterReceivedNotifyListener(manager.getmApkUrl());
                    manager.setAppStatus(itemBean.getAppStatus());
                    break;

                case 3: // 已暂停
                	// Resuming only sets status 2 in the database and on the row; no new record is
                	// saved and no timestamp is set.
                	itemBean.setAppStatus(2);
                	BaseDbAdapter.getInstance(context).updateDownloadAppInfo(itemBean.getId(),
                			itemBean.getAppStatus());
                	manager.setAppStatus(itemBean.getAppStatus());
                    break;

                case 4: // 待安装
                    Logg.d(context.getResources().getString(R.string.install));
                    // The install file name is the package name plus ".apk", e.g.
                    // "com.example.app" gives "com.example.app.apk".
                    ApkManager.getInstance().installApk(context, itemBean.getPackageName() + ".apk");
                    break;

                case 5: // 可更新
                	// Queued like a new download (setAppStatus(2) fetches the download URL), and a
                	// broadcast follows the save.
                	itemBean.setAppStatus(2);
                	manager.setAppStatus(itemBean.getAppStatus());
                	itemBean.setDownloadTime(String.valueOf(System.currentTimeMillis()));
                	BaseDbAdapter.getInstance(context).saveDownloadAppInfo(itemBean);
                    
                    // The broadcast carries only its action string, with no extras.
                    Intent broacastIntent = new Intent();
                    broacastIntent.setAction("cn.update.action.broadcast");
                    context.sendBroadcast(broacastIntent);
                    break;

                case 6: // 可打开
                	startApp(itemBean);
                    break;
            }

        }
        
        // Launches the installed package by asking PackageManager for its launcher activities and
        // starting the first one through an explicit component.
        private void startApp ( AppInfoEntity itemBean) {  
            PackageManager packageManager =context.getPackageManager();  
            PackageInfo pInfo = null;  
            try {  
                pInfo = packageManager.getPackageInfo(itemBean.getPackageName(), 0); 
               
            } catch (PackageManager.NameNotFoundException e) {  
                  
            }  
            // An uninstalled package makes getPackageInfo throw, which leaves pInfo null, so the
            // click does nothing.
            if (pInfo == null) {
                return;
            }
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);  
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
            resolveIntent.setPackage(pInfo.packageName);  
            // Only launcher activities of that one package match; if there are several, the first
            // one returned is started, and if there are none, nothing happens.
            List<ResolveInfo> apps = packageManager.queryIntentActivities(resolveIntent, 0);  
              
            ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();  
            if (ri != null) {  
                String className = ri.activityInfo.name;  
                  
                Intent intent = new Intent(Intent.ACTION_MAIN);  
                intent.addCategory(Intent.CATEGORY_LAUNCHER);  
              
                ComponentName cn = new ComponentName(itemBean.getPackageName(), className);   
                  
                intent.setComponent(cn);  
                context.startActivity(intent);  
            }  
        } 
        
        // Builds a dialog from home_appwall_dialog with no padding around the view; its cancel and
        // confirm buttons each dismiss it.
        private void showDialog(final AppInfoEntity itemBean) {
        	 AlertDialog.Builder builder=new AlertDialog.Builder(context);
        	 final AlertDialog dialog = builder.create();
        	 View view = View.inflate(context, R.layout.home_appwall_dialog, null);
        	 dialog.setView(view, 0, 0, 0, 0);
        	 Button cancel=(Button)view.findViewById(R.id.cancel);
        	 Button confirm=(Button)view.findViewById(R.id.confirm);
        	 cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// When online, the cancel button queues the download the same way a logged-in
					// click does.
					if (!ConnectionUtil.isConnected(context)) {// 无网状态
                        JhUtils.showToastTips(context, R.string.networkNotAvailable);
                    } else {// 有网状态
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
					// The login screen is started from the adapter's context, and no download is
					// queued on this path.
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
					dialog.dismiss();
				}
			});
        	 dialog.show();
        }
    };

	
	public void setDialogListener(AppWallFragment_new.DialogListener dialogListener)
	{
	}
}
