/*
 * Lists download records in two groups that share one adapter with two view types. On each call,
 * getView rescans the whole list to find the first index, last index and size of the row's group,
 * since the groups need not be contiguous. It then binds either a DownloadingApkItemView, built
 * with the handler and pause listener, or an inner HistoryApkItemView. Pausing, resuming and
 * re-downloading write the new status to BaseDbAdapter, and the history actions also broadcast
 * TabDownloadMgrActivity.ACTION_BROADCAST so that listeners can reload.
 */
package com.norradex.appmarket.adpter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.activity.TabDownloadMgrActivity;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.itemview.BaseItemView;
import com.norradex.appmarket.itemview.DownloadingApkItemView;
import com.norradex.appmarket.manager.ApkManager;
import com.norradex.appmarket.manager.DownLoadManager;
import com.norradex.appmarket.widget.DeletApkDialog;

import java.util.ArrayList;

/**
 * 下载管理列表
 * Apps still downloading (any status but 4, 5 and 6) are DownloadingApkItemView rows, the first
 * with the "下载中 (n)" head and the last with the bottom line; finished ones are history rows,
 * the first with the "历史记录 (n)" head and its clear button. A row's status can change without the
 * list being told (its download ends), so the view handed back for reuse may be of the other kind.
 */
public class TabDownLoadApkAdpter extends NorradexBaseAdapter {

	private Context mContext;

	/**
	 * Passed into each downloading row built here.
	 */
	private Handler mHandler;

	private ArrayList<AppInfoEntity> mData;

	public TabDownLoadApkAdpter(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	/**
	 * Keeps the given list itself; refresh the list after calling.
	 */
	public void setData(ArrayList<AppInfoEntity> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData != null ? mData.get(position) : null;
	}

	@Override
	public int getViewTypeCount() {
		// 0 for downloading rows and 1 for history rows, as getItemViewType returns.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isHistory(mData.get(position)) ? 1 : 0;
	}

	private static boolean isHistory(AppInfoEntity entity) {
		int status = entity.getAppStatus();
		return status == 4 || status == 5 || status == 6;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppInfoEntity entity = mData.get(position);
		boolean history = isHistory(entity);
		// Example: statuses [1, 3, 4, 6, 2] give a downloading group at indexes 0, 1 and 4 (first
		// 0, last 4, count 3) and a history group at 2 and 3 (first 2, count 2).
		int first = -1;
		int last = -1;
		int count = 0;
		// Runs over every row for each view, so binding a screen of rows costs the number of rows
		// times the list size.
		for (int i = 0; i < mData.size(); i++) {
			if (isHistory(mData.get(i)) == history) {
				first = first < 0 ? i : first;
				last = i;
				count++;
			}
		}
		if (history) {
			// Checked by type rather than trusting the view type, since a recycled view may have
			// been built for a row whose status has since changed.
			if (!(convertView instanceof HistoryApkItemView)) {
				convertView = new HistoryApkItemView(mContext);
			}
			((HistoryApkItemView) convertView).applyData(entity);
			// Comes after applyData, which hides the head, so only the group's first row shows it.
			if (position == first) {
				((HistoryApkItemView) convertView).showHeadView(count);
			}
		} else {
			if (!(convertView instanceof DownloadingApkItemView)) {
				// The listener is the adapter's one shared instance; it finds its row through the
				// clicked view's tag.
				convertView = new DownloadingApkItemView(mContext, mHandler, downLayoutListener);
			}
			DownloadingApkItemView itemView = (DownloadingApkItemView) convertView;
			itemView.applyData(entity);
			if (position == first) {
				itemView.showHeadView(count);
			}
			if (position == last) {
				itemView.showBottomLine();
			}
		}
		return convertView;
	}

	/**
	 * Pause (1, 2) and resume (3) of a downloading row; the row's setAppStatus(2) starts it again.
	 */
	private View.OnClickListener downLayoutListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked view's tag must be the DownloadingApkItemView it belongs to, or the cast
			// fails.
			DownloadingApkItemView itemView = (DownloadingApkItemView) v.getTag();
			AppInfoEntity itemBean = itemView.getItemBean();
			BaseDbAdapter db = BaseDbAdapter.getInstance(mContext);
			switch (itemBean.getAppStatus()) {
			case 1:
			case 2:
				itemBean.setAppStatus(3);
				// Status and progress are saved to the database before the download is stopped.
				db.updateDownloadAppInfo(itemBean.getId(), itemBean.getAppStatus());
				db.updateDownloadProgressAppInfo(itemBean.getId(), itemBean.getdownloadProgress());
				DownLoadManager.getInstance().stopDownload(itemBean.mApkUrl);
				// The receiver is unregistered by the URL the row view holds, while the stop uses
				// the entity's mApkUrl.
				DownLoadManager.getInstance().unregisterReceivedNotifyListener(itemView.getmApkUrl());
				break;
			case 3:
				itemBean.setAppStatus(2);
				db.updateDownloadAppInfo(itemBean.getId(), itemBean.getAppStatus());
				break;
			default:
				// Any other status leaves the row and the database untouched.
				return;
			}
			// Updates the row to the status just saved.
			itemView.setAppStatus(itemBean.getAppStatus());
		}
	};

	/**
	 * A finished download: install (4), update (5) or open (6).
	 */
	private class HistoryApkItemView extends BaseItemView {

		/**
		 * Set by applyData and read by the click handlers at click time, so a recycled view acts
		 * on its latest row.
		 */
		private AppInfoEntity itemBean;

		public HistoryApkItemView(Context context) {
			super(context);
		}

		@Override
		protected void initView() {
			addView(mInflater.inflate(R.layout.historyapk_itemview, null), new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			findViewById(R.id.deletehistory_icon).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final DeletApkDialog dialog = new DeletApkDialog(mContext, mContext.getResources()
							.getString(R.string.deleteall_dialoginfo));
					dialog.show();
					dialog.setOnclickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clears every finished record, not only this row, and then broadcasts
							// so the list can be rebuilt.
							BaseDbAdapter.getInstance(mContext).deleteAllHistoryApkInfo();
							mContext.sendBroadcast(new Intent(TabDownloadMgrActivity.ACTION_BROADCAST));
							dialog.dismiss();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			});
			findViewById(R.id.down_layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (itemBean.getAppStatus()) {
					case 4:
						// The file is named after the package: package a.b gives a.b.apk.
						ApkManager.getInstance().installApk(mContext, itemBean.getPackageName() + ".apk");
						break;
					case 5:
						// Downloaded again, as a waiting row.
						BaseDbAdapter.getInstance(mContext).updateDownloadAppInfo(itemBean.getId(), 2);
						mContext.sendBroadcast(new Intent(TabDownloadMgrActivity.ACTION_BROADCAST));
						break;
					case 6:
						ApkManager.getInstance().startApk(mContext, itemBean.getPackageName());
						break;
					}
				}
			});
		}

		@Override
		public void applyData(Object entity) {
			itemBean = (AppInfoEntity) entity;
			// Hidden on every bind so that a recycled first row does not keep its head; getView
			// shows it again when needed.
			findViewById(R.id.item_head).setVisibility(View.GONE);
			setTextView(itemBean.getName(), (TextView) findViewById(R.id.app_title));
			setImage((ImageView) findViewById(R.id.app_icon), itemBean.getIcon(), -1);
			// The defaults cover status 4 and any status other than 5 and 6.
			int text = R.string.install;
			int background = R.drawable.btn_app_install_selector;
			if (itemBean.getAppStatus() == 5) {
				text = R.string.updateapp;
				background = R.drawable.btn_app_update_selector;
			} else if (itemBean.getAppStatus() == 6) {
				text = R.string.openapp;
				background = R.drawable.btn_app_open_selector;
			}
			((TextView) findViewById(R.id.downLoadtxt)).setText(text);
			findViewById(R.id.install_progress).setBackgroundResource(background);
		}

		public void showHeadView(int size) {
			findViewById(R.id.item_head).setVisibility(View.VISIBLE);
			// The count is the size of the history group, as computed in getView.
			setTextView("历史记录 (" + size + ")", (TextView) findViewById(R.id.historycounttxt));
		}
	}
}
