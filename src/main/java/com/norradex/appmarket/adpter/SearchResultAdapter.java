/*
 * Shows app search results as BestAppItemView rows. A tap on a row's download control triggers an
 * action chosen by the app's status code. The tapped view's tag supplies a BaseItemViewManager,
 * whose item bean is updated, stored through BaseDbAdapter, and passed to DownLoadManager or
 * ApkManager depending on the code, after which the manager is told the new status. setData
 * replaces the rows with a copy of the caller's list.
 */
package com.norradex.appmarket.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.prinoria.sdk.common.util.ConnectionUtil;
import com.prinoria.sdk.common.util.Logg;
import com.norradex.appmarket.R;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.itemview.BaseItemView;
import com.norradex.appmarket.itemview.BaseItemViewManager;
import com.norradex.appmarket.itemview.BestAppItemView;
import com.norradex.appmarket.manager.ApkManager;
import com.norradex.appmarket.manager.DownLoadManager;
import com.norradex.appmarket.utils.JhUtils;

import java.util.ArrayList;

public class SearchResultAdapter extends NorradexBaseAdapter {

  /**
   * Starts empty, so getCount is 0 until setData runs.
   */
  private ArrayList<AppInfoEntity> mData = new ArrayList<AppInfoEntity>();
  private Context mContext;
  /**
   * Overwritten on every click from the tapped view's tag, so it holds only the most recently
   * clicked row's manager.
   */
  private BaseItemViewManager manager;

  public SearchResultAdapter(Context context) {
    mContext = context;
  }

  public void setData(ArrayList<AppInfoEntity> collection) {
    // ArrayList.clone is shallow. Later adds or removals on the caller's list do not show here,
    // but the AppInfoEntity objects are shared, so status changes made by clicks are visible to
    // the caller.
    mData = (ArrayList<AppInfoEntity>) collection
      .clone();
  }

  public int getCount() {
    return mData != null ? mData.size() : 0;
  }

  public Object getItem(int position) {
    return mData != null ? mData.get(position) : null;
  }

  public long getItemId(int position) {
    // Every row reports id 0.
    return 0;
  }


  /**
   * One listener serves all rows. It learns which row was tapped only from the view tag, so the
   * clicked view's tag must be a BaseItemViewManager or the cast fails.
   */
  View.OnClickListener downLayoutListener = new View.OnClickListener() {

    @Override
    public void onClick(View arg0) {
      manager = (BaseItemViewManager) arg0.getTag();
      AppInfoEntity itemBean = manager.getItemBean();
      // 按应用状态码处理点击
      switch (itemBean.getAppStatus()){
        case 0:
          // Code 0 moves to 2 only when a connection exists; otherwise a toast is shown and
          // nothing changes. The record is saved as new, with the click time as the download time.
          if (!ConnectionUtil.isConnected(mContext)) {
            JhUtils.showToastTips(mContext, R.string.networkNotAvailable);
          } else {
            itemBean.setAppStatus(2);
            manager.setAppStatus(itemBean.getAppStatus());
            itemBean
              .setDownloadTime(String.valueOf(System
                .currentTimeMillis()));
            BaseDbAdapter.getInstance(
              mContext)
              .saveDownloadAppInfo(
                itemBean);
          }
          break;
        case 1:
          // Codes 1 and 2 both move to 3. The status and current progress are written to the
          // database, the transfer for the bean's URL is stopped, and the URL listener is
          // unregistered before the view is updated.
          itemBean.setAppStatus(3);
          BaseDbAdapter.getInstance(mContext)
            .updateDownloadAppInfo(
              itemBean.getId(),
              itemBean.getAppStatus());
          BaseDbAdapter.getInstance(mContext)
            .updateDownloadProgressAppInfo(
              itemBean.getId(),
              itemBean
                .getdownloadProgress());
          DownLoadManager.getInstance().stopDownload(
            itemBean.mApkUrl);
          DownLoadManager.getInstance()
            .unregisterReceivedNotifyListener(
              manager.getmApkUrl());
          manager.setAppStatus(itemBean
            .getAppStatus());
          break;
        case 2:
          itemBean.setAppStatus(3);
          BaseDbAdapter.getInstance(mContext)
            .updateDownloadAppInfo(
              itemBean.getId(),
              itemBean.getAppStatus());
          BaseDbAdapter.getInstance(mContext)
            .updateDownloadProgressAppInfo(
              itemBean.getId(),
              itemBean
                .getdownloadProgress());
          DownLoadManager.getInstance().stopDownload(
            itemBean.mApkUrl);
          DownLoadManager.getInstance()
            .unregisterReceivedNotifyListener(
              manager
                .getmApkUrl());
          manager.setAppStatus(itemBean
            .getAppStatus());
          break;
        case 3:
          // Code 3 goes back to 2 with only the status column updated, so the progress stored on
          // the move to 3 stays in the database.
          itemBean.setAppStatus(2);
          BaseDbAdapter.getInstance(mContext)
            .updateDownloadAppInfo(
              itemBean.getId(),
              itemBean.getAppStatus());
          manager.setAppStatus(itemBean
            .getAppStatus());
          break;
        case 4:
          Logg.d(mContext.getResources().getString(R.string.install));
          // The file name passed is the package name plus ".apk", with no status change.
          ApkManager.getInstance().installApk(mContext,
            itemBean.getPackageName() + ".apk");
          break;
        case 5:
          // The status goes to 2, which requests the download URL, before the record is saved; the
          // broadcast then announces the change.
          itemBean.setAppStatus(2);
          manager.setAppStatus(itemBean
            .getAppStatus());
          itemBean
            .setDownloadTime(String.valueOf(System
              .currentTimeMillis()));
          BaseDbAdapter
            .getInstance(mContext)
            .saveDownloadAppInfo(
              itemBean);
          // The intent carries no extras; only the action string marks it.
          Intent broacastIntent = new Intent();
          broacastIntent.setAction("cn.update.action.broadcast");
          mContext.sendBroadcast(broacastIntent);
          break;
        case 6:
          // Code 6 starts the app by package name with no status change, and any other code is
          // ignored.
          ApkManager.getInstance().startApk(mContext, itemBean.getPackageName());
          break;
        default:
          break;
      }
    }
  };

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      // A new item view receives the shared listener; recycled views already hold it.
      convertView = new BestAppItemView(mContext, downLayoutListener);
    }
    // applyData rebinds the recycled view to this position's entity.
    if (mData != null) {
      System.out.println("下载URL:" + mData.get(position).getmApkUrl());
      ((BaseItemView) convertView).applyData(mData.get(position));
    }
    return convertView;
  }

}
