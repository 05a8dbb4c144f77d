/*
 * Shows a topic's app list as SpecialInfoItemView rows. A tap on a row's download control triggers
 * an action chosen by the app's status code, with the same transitions as the search result
 * adapter. The tapped view's tag yields a BaseItemViewManager, and its item bean's status is
 * changed, stored through BaseDbAdapter, and passed to DownLoadManager or ApkManager. The manager
 * then shows the new status. setData replaces the rows with a copy of the caller's list.
 */
package com.norradex.appmarket.adpter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.prinoria.sdk.common.util.ConnectionUtil;
import com.prinoria.sdk.common.util.Logg;
import com.norradex.appmarket.R;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.itemview.BaseItemView;
import com.norradex.appmarket.itemview.BaseItemViewManager;
import com.norradex.appmarket.itemview.SpecialInfoItemView;
import com.norradex.appmarket.manager.ApkManager;
import com.norradex.appmarket.manager.DownLoadManager;
import com.norradex.appmarket.utils.JhUtils;

import java.util.ArrayList;

/**
 * 专题详细适配器
 */
public class SpecialInfoAdapter extends BaseAdapter {
  /**
   * Null until setData runs. getCount then returns 0, so the list asks getView for no rows before
   * data exists.
   */
  private ArrayList<AppInfoEntity> mData;
  private Context context;
  /**
   * Overwritten on every click, so it holds only the most recently clicked row's manager.
   */
  private BaseItemViewManager manager;

  public SpecialInfoAdapter(Context c) {
    this.context = c;
  }

  public void setData(ArrayList<AppInfoEntity> data) {
    // The argument must not be null. The clone is shallow, so entities are shared with the caller
    // while later list changes are not.
    mData = (ArrayList<AppInfoEntity>) data.clone();
  }

  public int getCount() {
    return mData != null ? mData.size() : 0;
  }

  public Object getItem(int index) {
    return mData != null ? mData.get(index) : null;
  }

  public long getItemId(int index) {
    // Ids are positions, so the same id can name a different app after setData.
    return index;
  }

  /**
   * One listener serves all rows, and the tapped row is known only through the view tag, which
   * must be a BaseItemViewManager.
   */
  View.OnClickListener downLayoutListener = new View.OnClickListener() {

    @Override
    public void onClick(View arg0) {
      Log.i("haha", "dianjile");
      manager = (BaseItemViewManager) arg0.getTag();
      AppInfoEntity itemBean = manager.getItemBean();
      // 按应用状态码处理点击
      switch (itemBean.getAppStatus()) {
        case 0:
          // Code 0 moves to 2 only with a connection; otherwise a toast is shown and the status
          // stays 0. The record is saved as new, stamped with the click time.
          if (!ConnectionUtil.isConnected(context)) {
            JhUtils.showToastTips(context, R.string.networkNotAvailable);
          } else {
            itemBean.setAppStatus(2);
            manager.setAppStatus(itemBean.getAppStatus());
            itemBean.setDownloadTime(String.valueOf(System
              .currentTimeMillis()));
            BaseDbAdapter.getInstance(context).saveDownloadAppInfo(
              itemBean);
          }
          break;
        case 1:
          // Codes 1 and 2 both move to 3. The status and progress are stored, the transfer for the
          // bean's URL is stopped, and the listener for the manager's URL is removed before the
          // view updates.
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
          // Code 3 returns to 2, and only the status column is rewritten.
          itemBean.setAppStatus(2);
          BaseDbAdapter.getInstance(context).updateDownloadAppInfo(
            itemBean.getId(), itemBean.getAppStatus());
          manager.setAppStatus(itemBean.getAppStatus());
          break;
        case 4:
          Logg.d(context.getResources().getString(R.string.install));
          // The file passed is the package name plus ".apk", and the status is left unchanged.
          ApkManager.getInstance().installApk(context,
            itemBean.getPackageName() + ".apk");
          break;
        case 5:
          // setAppStatus(2) requests the download URL before the record is saved, and the
          // broadcast follows the save.
          itemBean.setAppStatus(2);
          manager.setAppStatus(itemBean.getAppStatus());
          itemBean.setDownloadTime(String.valueOf(System
            .currentTimeMillis()));
          BaseDbAdapter.getInstance(context).saveDownloadAppInfo(
            itemBean);
          // The intent carries no extras; only the action string marks it.
          Intent broacastIntent = new Intent();
          broacastIntent.setAction("cn.update.action.broadcast");
          context.sendBroadcast(broacastIntent);
          break;
        case 6:
          // Code 6 opens the app by package name, and any other code is ignored.
          ApkManager.getInstance().startApk(context,
            itemBean.getPackageName());
          break;
        default:
          break;
      }
    }
  };

  @Override
  public View getView(int index, View contentView, ViewGroup parent) {
    if (contentView == null) {
      // New item views get the shared listener, and every view is then rebound to this index's
      // entity.
      contentView = new SpecialInfoItemView(context, downLayoutListener);
    }
    ((BaseItemView) contentView).applyData(mData.get(index));
    return contentView;
  }

}
