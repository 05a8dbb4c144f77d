/*
 * Shows one row of the list of apps being downloaded, and drives that app's download from the row.
 * applyData binds an AppInfoEntity and calls setAppStatus, which draws the waiting, paused or
 * network-error look. For a waiting app it finds the APK address from the entity, the database or
 * a queued server request answered in onResult, then registers this row with DownLoadManager under
 * that address and starts the download. DownLoadManager then calls back setDownAllSize,
 * setDownloadedSize, success or failed. Because rows are rebound to other apps, mApkUrl is the key
 * that ties manager callbacks to the row and must be unregistered on each rebind.
 */
package com.norradex.appmarket.itemview;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoria.sdk.common.http.HttpUtil;
import com.prinoria.sdk.common.http.TaskEntity;
import com.prinoria.sdk.common.util.Logg;
import com.norradex.appmarket.R;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.entity.AppDownloadInfoEntity;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.manager.ApkManager;
import com.norradex.appmarket.manager.DownLoadManager;
import com.norradex.appmarket.parser.AppDownloadParser;
import com.norradex.appmarket.utils.JHLogUtil;
import com.norradex.appmarket.utils.JhUtils;
import com.norradex.appmarket.utils.JsonFactory;
import com.norradex.appmarket.widget.DeletApkDialog;
import com.norradex.appmarket.widget.RoundProgressBar;

/**
 * 
 *        下载中应用的Item项
 */
public class DownloadingApkItemView extends BaseItemView implements TaskEntity.OnResultListener,
		DownLoadManager.MutiDownLoadListener {

	private View contentView;

	/**
	 * Holds the child views found once in initView, so binding does not search the layout again.
	 */
	private Holder holder;

	private AppInfoEntity itemBean;

	private final int APP_FAILED_DOWNLOAD = 10;

	/**
	 * Address under which this row is registered with DownLoadManager; applyData unregisters it
	 * before binding another app.
	 */
	private String mApkUrl;

	private Handler mHandler;

	public DownloadingApkItemView(Context context, Handler mHandler) {
		super(context);
		this.mHandler = mHandler;
	}

	public DownloadingApkItemView(Context context, Handler mHandler,
			OnClickListener dowLoadListener) {
		super(context, dowLoadListener);
	}

	@Override
	protected void initView() {
		contentView = mInflater.inflate(R.layout.downapk_layout_itemview, null);
		addView(contentView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		holder = new Holder();
		holder.appTitle = (TextView) contentView.findViewById(R.id.app_title);
		holder.appIcon = (ImageView) contentView.findViewById(R.id.app_icon);
		holder.rateTxt = (TextView) contentView.findViewById(R.id.rate_txt);
		holder.speedTxt = (TextView) contentView.findViewById(R.id.speed_txt);
		holder.downLoadtxt = (TextView) contentView
				.findViewById(R.id.downLoadtxt);
		holder.lineTopImg = (ImageView) contentView
				.findViewById(R.id.line_top_img);
		holder.progressId = (ProgressBar) contentView
				.findViewById(R.id.progress_id);
		holder.installProgress = (RoundProgressBar) contentView
				.findViewById(R.id.install_progress);
		holder.downLoayout = (RelativeLayout) contentView
				.findViewById(R.id.down_layout);
		holder.deleteLayout = (RelativeLayout) contentView
				.findViewById(R.id.delete_layout);
		holder.itemHead = (RelativeLayout) contentView
				.findViewById(R.id.item_head);
		holder.installcounttxt = (TextView) contentView
				.findViewById(R.id.installcounttxt);

		// Confirming the dialog deletes the app's record, sends the "cn.update.action.broadcast"
		// action, and removes the package from ApkManager's address list; cancelling only
		// dismisses.
		holder.deleteLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final DeletApkDialog dialog = new DeletApkDialog(mContext, mContext
						.getResources().getString(R.string.deletedownloading_dialoginfo));
				dialog.show();
				dialog.setOnclickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ApkManager.getInstance().deleteApkInfo(mContext,
								itemBean);
						Intent broacastIntent = new Intent();
						broacastIntent
								.setAction("cn.update.action.broadcast");
						mContext.sendBroadcast(broacastIntent);
						dialog.dismiss();
						ApkManager.getInstance().delDownUrlList(
								itemBean.getPackageId(), "");
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});
	}

	@Override
	public void onResult(Object result) {
		TaskEntity taskEntity = (TaskEntity) result;
		if (taskEntity.baseUrl.equals(BasicConfig.DOWNLOADLOAD_APP_URL)) {
			AppDownloadInfoEntity entity = (AppDownloadInfoEntity) taskEntity.outObject;

			String params = JsonFactory.getAppDownloadUrlParam(itemBean.getPackageId());
			String jhPostParams = taskEntity.jhPostParams;
			// A late reply for the app bound before a rebind leaves this row's address alone.
			if (params.equals(jhPostParams)) {
				mApkUrl = entity.mApkUrl;
			}

			// The request parameters must match the app bound now, and the app must still wait. If
			// this row was rebound or paused while the request was pending, the reply is dropped so
			// it cannot start another app's download or a paused one.
			if (!TextUtils.isEmpty(mApkUrl) && jhPostParams != null
					&& jhPostParams.equals(params) && (itemBean.getAppStatus() == 1 || itemBean.getAppStatus() == 2)) {
				itemBean.setmApkUrl(mApkUrl);
				DownLoadManager.getInstance().registerReceivedNotifyListener(
						mApkUrl, this);
				DownLoadManager.getInstance().startDownload(itemBean);
			} else {
				// Reached for a stale or mismatched reply too, so the server message is shown
				// whenever the entity carries one.
				if (entity != null && entity.mMessage != null) {
					JhUtils.showToastTips(mContext, entity.mMessage, 0);
				}
			}
		}
	}

	@Override
	public void onError(Object result) {
	}

	@Override
	public void applyData(Object entity) {
		itemBean = (AppInfoEntity) entity;
		if (itemBean != null) {
			// Without this the manager would keep reporting the previous app's progress into a row
			// now showing a different app.
			if (!TextUtils.isEmpty(mApkUrl)) {
				DownLoadManager.getInstance().unregisterReceivedNotifyListener(
						mApkUrl);
			}
			
			 // A name containing "</font>" has that closing tag and the exact red opening tag
			 // removed; any other opening tag is left in the text.
			 int start = itemBean.getName().indexOf("</font>");
			String appName=itemBean.getName();
			 Log.e("Tag",start+"");
			 if(start==-1){
				 setTextView(appName, holder.appTitle);
			 }else{
				 appName = appName.replace("</font>", "");
				 appName=appName.replace("<font color=\"#44ff0000\">", "");
				 Log.e("Tag",appName);
				 setTextView(appName, holder.appTitle);
			 }
			
			setImage(holder.appIcon, itemBean.getIcon(), -1);

			// Resets the header and separator lines to their default for every bind; the list
			// calls showHeadView or showBottomLine afterwards for the first or last row.
			holder.itemHead.setVisibility(View.GONE);
			holder.lineTopImg.setVisibility(View.GONE);
			findViewById(R.id.div1).setVisibility(View.VISIBLE);
			findViewById(R.id.line_bottom_img).setVisibility(View.GONE);

			setAppStatus(itemBean.getAppStatus());
		}
	}

	private void setProgress() {
		String speed = itemBean.getSpeed() + "M/s";
		holder.speedTxt.setText(speed);
		// Percent is downloaded over total times 100, truncated: 2.5 of 10 gives 25. A total that
		// does not parse as a number makes Float.valueOf throw.
		int rate = (int) (itemBean.getdownloadProgress() / (Float.valueOf(itemBean.getTotalBytes())) * 100);
		holder.progressId.setMax(100);
		holder.progressId.setProgress(rate);
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(holder.progressId.getProgress()).append("%");
		holder.rateTxt.setText(strBuf.toString());
		holder.installProgress.setProgress(rate);
	}

	/**
	 * Tries the entity's address, then the one stored under the entity id, and only then asks the
	 * server, putting the request at the head of the queue with this row as listener. Any
	 * exception is printed and the row stays in the waiting look.
	 */
	private void getApkDownloadUrl(String appPackageId) {
		try {

			mApkUrl = itemBean.getmApkUrl();
			// 如果apk地址为空，从数据库取下载地址
			if (TextUtils.isEmpty(mApkUrl)) {
				mApkUrl = BaseDbAdapter.getInstance(mContext).getDownloadUrl(
						itemBean.getId());
			}
			if (!TextUtils.isEmpty(mApkUrl)) {
				itemBean.setmApkUrl(mApkUrl);
				DownLoadManager.getInstance().registerReceivedNotifyListener(
						mApkUrl, this);
				DownLoadManager.getInstance().startDownload(itemBean);

			} else {
				HttpUtil.AddJHPostTaskToQueueHead(
						BasicConfig.DOWNLOADLOAD_APP_URL,

						JsonFactory.getAppDownloadUrlParam(appPackageId), 0,

						new AppDownloadParser(), this);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setAppStatus(int appStatus) {
		String status;
		// Restored on each call because case 8 hides the bar and shrinks the text, and a reused
		// row would otherwise keep that.
		holder.progressId.setVisibility(View.VISIBLE);

		holder.rateTxt.setTextSize(15f);

		switch (appStatus) {

		case 1:
		case 2:
			setProgress();

			status = mContext.getResources().getString(R.string.wait);
			setTextView(status, holder.downLoadtxt);
			// Clears the speed and round progress that setProgress just wrote, since nothing is
			// moving while waiting.
			holder.speedTxt.setText("");
	
          holder.installProgress.setProgress(0);
			holder.installProgress.setVisibility(View.VISIBLE);

			holder.installProgress
					.setBackgroundResource(R.drawable.btn_app_purse_selector);
			holder.installProgress
					.setCricleProgressColor(mContext.getResources().getColor(
							R.color.roundprogress_color2));
			holder.downLoayout.setTag(this);
			holder.downLoayout
					.setOnClickListener(DownloadingApkItemView.this.downLayoutListener);
			// Each bind of a waiting row starts or requests its download again.
			getApkDownloadUrl(itemBean.getPackageId());
			break;
		case 3:
			setProgress();
			holder.speedTxt.setText("已暂停");
			status = mContext.getResources().getString(R.string.restart);
			setTextView(status ,holder.downLoadtxt);

			holder.installProgress.setVisibility(View.VISIBLE);

			holder.installProgress
					.setBackgroundResource(R.drawable.btn_app_stop_selector);
			holder.installProgress
					.setCricleProgressColor(mContext.getResources().getColor(
							R.color.roundprogress_color1));
			holder.downLoayout.setTag(this);
			holder.downLoayout
					.setOnClickListener(DownloadingApkItemView.this.downLayoutListener);

			break;
		// The in-memory status becomes 3, so the row is then handled as paused, while the database
		// keeps whatever the caller stored.
		case 8:
			// 网络异常
			holder.speedTxt.setText("");

			holder.rateTxt
					.setText(Html
							.fromHtml("<font color=#FF0000>网络异常</font>"));
			holder.rateTxt.setTextSize(11f);

			holder.progressId.setVisibility(View.GONE);

			holder.installProgress
					.setBackgroundResource(R.drawable.btn_app_stop_selector);
			holder.progressId.setVisibility(View.GONE);
			itemBean.setAppStatus(3);
			holder.downLoayout.setTag(this);
			holder.downLoayout
					.setOnClickListener(DownloadingApkItemView.this.downLayoutListener);
			break;
		default:
			break;
		}

	}

	@Override
	public void setDownAllSize(float downLoadAllSize, int id) {
		// Writes the database only when the reported total differs, so repeated callbacks with the
		// same size cost nothing.
		if (Float.valueOf(itemBean.getTotalBytes()) != downLoadAllSize) {
			itemBean.setTotalBytes(String.valueOf(downLoadAllSize));
			BaseDbAdapter.getInstance(mContext).updateDownloadAppTotalSizeInfo(
					itemBean.getId(), String.valueOf(downLoadAllSize));
		}
	}

	@Override
	public void setDownloadedSize(float downloadedSize, int id) {
		itemBean.setdownloadProgress(downloadedSize);
		// setProgress reads the value just stored, so this order keeps the bar current.
		setProgress();
		String status = mContext.getResources().getString(R.string.purse);
		setTextView(status, holder.downLoadtxt);
		Logg.d("huashao", "setDownloadedSize name = " + itemBean.getName()
				+ " downloadedSize= " + downloadedSize);
	}

	@Override
	public void success(String srcUrl, String saveLocation, int id) {
		JHLogUtil.e("Tag", id+"下载成功");
		String status = mContext.getResources().getString(R.string.install);
		setTextView(status, holder.downLoadtxt);
		holder.installProgress.setVisibility(View.VISIBLE);
		holder.installProgress.setProgress(0);
		holder.installProgress
				.setBackgroundResource(R.drawable.btn_app_install_selector);
		// Replaces downLayoutListener; the next setAppStatus call for status 1, 2, 3 or 8 puts it
		// back.
		holder.downLoayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Logg.d(mContext.getResources().getString(R.string.install));
				ApkManager.getInstance().installApk(mContext,
						itemBean.getPackageName() + ".apk");
			}
		});
		// Sets the total to the downloaded amount when they differ, so a later setProgress shows
		// exactly 100%.
		if (Float.valueOf(itemBean.getTotalBytes()) != itemBean
				.getdownloadProgress()) {
			itemBean.setTotalBytes(String.valueOf(itemBean.getdownloadProgress()));
			BaseDbAdapter.getInstance(mContext).updateDownloadAppTotalSizeInfo(
					itemBean.getId(),
					String.valueOf(itemBean.getdownloadProgress()));
		}
	}

	@Override
	public void failed(String srcUrl, Exception e, int id) {
		JHLogUtil.e("failed","download apk...............");
		// The database gets 8 before setAppStatus(8), because that call flips the in-memory status
		// to 3.
		itemBean.setAppStatus(8);
		BaseDbAdapter.getInstance(mContext).updateDownloadAppInfo(
				itemBean.getId(), itemBean.getAppStatus());
		setAppStatus(8);
		holder.speedTxt.setText("");
		holder.rateTxt.setTextSize(11f);
		holder.rateTxt.setText(Html.fromHtml("<font color=#FF0000>网络异常</font>"));
	}

	public void showBottomLine() {
		findViewById(R.id.div1).setVisibility(View.GONE);
		findViewById(R.id.line_bottom_img).setVisibility(View.VISIBLE);
	}

	/**
	 * Also stores size in ApkManager's static downloading count.
	 */
	public void showHeadView(int size) {
		holder.itemHead.setVisibility(View.VISIBLE);
		StringBuffer strB = new StringBuffer();
		strB.append("下载中 (").append(size).append(")");
		setTextView(strB.toString(), holder.installcounttxt);
		holder.lineTopImg.setVisibility(View.VISIBLE);
		JHLogUtil.e("TAG", "download count:" + size);
		ApkManager.setDownLoadingCount(size);
	}

	private class Holder {
		TextView appTitle;
		ImageView appIcon;
		TextView rateTxt;
		TextView speedTxt;
		TextView downLoadtxt;
		RelativeLayout downLoayout;
		RelativeLayout deleteLayout;
		ImageView lineTopImg;
		RoundProgressBar installProgress;
		ProgressBar progressId;
		public RelativeLayout itemHead;
		public TextView installcounttxt;
	}

	/**
	 * @return the itemBean
	 */
	public AppInfoEntity getItemBean() {
		return itemBean;
	}

	public String getmApkUrl() {
		return mApkUrl;
	}
	/**
	 * Returns false when there is no connectivity service or no active network; otherwise reports
	 * whether the active network is available.
	 */
	public boolean isNetwork(Context context){
        @SuppressWarnings("static-access")
		ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null
                || connectivityManager.getActiveNetworkInfo() == null) {
            return false;
        }
 
        return connectivityManager.getActiveNetworkInfo().isAvailable();
 
    }
}
