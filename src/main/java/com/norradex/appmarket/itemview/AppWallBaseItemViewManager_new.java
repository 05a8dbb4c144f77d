/*
 * Drives one app-wall list row on its own, without a base class, by holding the row's views in a
 * Holder and listening both for HTTP results and for download progress. The constructors look up
 * the views. applyData renders an AppInfoEntity, and setAppStatus picks the label, button
 * background and progress ring for the item's status code. For codes 1 and 2, setAppStatus also
 * calls getApkDownloadUrl, which resumes the download from a known URL or requests one, with the
 * answer arriving in onResult. The downloader's callbacks then update the entity, the database and
 * the ring. applyData must run before any other method, because each of them reads itemBean.
 */
package com.norradex.appmarket.itemview;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinoria.sdk.common.http.HttpUtil;
import com.prinoria.sdk.common.http.TaskEntity;
import com.prinoria.sdk.common.imagecache.ImageFetcher;
import com.prinoria.sdk.common.imagecache.ImageWorker;
import com.prinoria.sdk.common.util.Logg;
import com.jh.util.LogUtil;
import com.norradex.appmarket.R;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.entity.AppDownloadInfoEntity;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.manager.ApkManager;
import com.norradex.appmarket.manager.DownLoadManager;
import com.norradex.appmarket.parser.AppDownloadParser;
import com.norradex.appmarket.utils.JhUtils;
import com.norradex.appmarket.utils.JsonFactory;
import com.norradex.appmarket.widget.RoundProgressBar;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 应用墙 itemView 管理类
 * 
 */
public class AppWallBaseItemViewManager_new implements
        TaskEntity.OnResultListener, DownLoadManager.MutiDownLoadListener {

	/** 上下文对象 */
	protected Context mContext;
	/** 持有器 */
	protected Holder holder;
	/** APK下载地址 */
	protected String mApkUrl;
	/** 数据源 */
	protected AppInfoEntity itemBean;
	/**
	 * Kept so that success can put the shared click listener back after its one-time install or
	 * open click; it stays null with the three-argument constructor.
	 */
	private View.OnClickListener downLayoutListener;
	/**
	 * This variant gives the progress ring no click listener and no tag; tag is not read.
	 */
	public AppWallBaseItemViewManager_new(Context context, View contentView,
			String tag) {
		mContext = context;
		holder = new Holder();
		holder.appTitle = (TextView) contentView.findViewById(R.id.app_title);
		holder.appDownCount = (TextView) contentView
				.findViewById(R.id.app_downLoadCount);
		holder.orderTxt = (TextView) contentView.findViewById(R.id.order_txt);
		holder.downLoadtxt = (TextView) contentView
				.findViewById(R.id.downLoadtxt);

		holder.appIcon = (ImageView) contentView.findViewById(R.id.app_icon);
		holder.div = (ImageView) contentView.findViewById(R.id.div);
		holder.orderImg = (ImageView) contentView.findViewById(R.id.order_img);
		holder.installProgress = (RoundProgressBar) contentView
				.findViewById(R.id.install_progress);
		holder.orderLayout = (RelativeLayout) contentView
				.findViewById(R.id.order_layout);
		holder.appSize = (TextView) contentView.findViewById(R.id.app_total_size);
		holder.goldCoinCount = (TextView) contentView.findViewById(R.id.gold_coin_count);
	}

	/**
	 * The ring is tagged with this manager, so a listener shared between rows can get the row's
	 * manager from the clicked view with getTag.
	 */
	public AppWallBaseItemViewManager_new(Context context, View contentView,
			String tagJinpin, View.OnClickListener downLayoutListener) {
		mContext = context;
		holder = new Holder();
		holder.appTitle = (TextView) contentView.findViewById(R.id.app_title);
		holder.appDownCount = (TextView) contentView
				.findViewById(R.id.app_downLoadCount);
		holder.orderTxt = (TextView) contentView.findViewById(R.id.order_txt);
		holder.downLoadtxt = (TextView) contentView
				.findViewById(R.id.downLoadtxt);
		holder.appIcon = (ImageView) contentView.findViewById(R.id.app_icon);
		holder.div = (ImageView) contentView.findViewById(R.id.div);
		holder.orderImg = (ImageView) contentView.findViewById(R.id.order_img);
		holder.installProgress = (RoundProgressBar) contentView
				.findViewById(R.id.install_progress);
		holder.orderLayout = (RelativeLayout) contentView
				.findViewById(R.id.order_layout);
		holder.installProgress  //没有覆盖定义的onClick方法则使用外层定义的
				.setOnClickListener(downLayoutListener);
		holder.appSize = (TextView) contentView.findViewById(R.id.app_total_size);
		holder.goldCoinCount = (TextView) contentView.findViewById(R.id.gold_coin_count);
		holder.installProgress.setTag(this);
		this.downLayoutListener = downLayoutListener;

	}

	/**
	 * 设置文字
	 * 
	 * @param desc
	 *            描述
	 * @param txtView
	 *            TextView对象
	 */
	protected void setTextView(String desc, TextView txtView) {
		// A null text leaves the view's old text in place, which in a rebound row is the previous
		// item's text.
		if (desc != null && txtView != null) {
			txtView.setText(desc);
		}
	}



	/**
	 * 设置图片
	 * 
	 * @param imageView
	 *            ImageView对象
	 * @param url
	 *            网络地址
	 * @param defaultDrawableId
	 *            如果不为-1时，给{@link ImageView}设置默认图片
	 */
	public void setImage(ImageView imageView, String url,
			int defaultDrawableId) {
		// The default image is set first so the view does not show the previous icon while
		// loading; if JhUtils.isImageVisiable returns false, no network load happens and the
		// default stays. Passing -1 skips the default.
		if (imageView != null) {
			if (defaultDrawableId != -1) {
				imageView.setImageResource(defaultDrawableId);
			}
			if (JhUtils.isImageVisiable(mContext)) {
				ImageFetcher.getInstance(mContext.getApplicationContext())
						.loadImage(
								url,
								imageView,
								new ImageWorker.SimpleProcessCallback() {

								});
			}
		}
	}


	/**
	 * Unlike the subclass of BaseItemViewManager, this version checks the URL before writing it to
	 * the database. The database update therefore happens only for a well-formed URL, and the
	 * download count is not touched here.
	 */
	@Override
	public void onResult(Object result) {
		// 获取下载的路径
		System.out.println("onResult");
		TaskEntity taskEntity = (TaskEntity) result;
		if (taskEntity.baseUrl.equals(BasicConfig.APPWALL_DOWNLOADAPP)
				&& itemBean != null) {
			AppDownloadInfoEntity entity = (AppDownloadInfoEntity) taskEntity.outObject;
			// 验证返回结果对应的请求参数与当前应用是否一致
			String params = JsonFactory.getAppwallDownloadUrlParam(
					itemBean.getPackageId(), itemBean.getGoldCount());
			String jhPostParams = taskEntity.jhPostParams;
			// The posted parameters must equal those rebuilt from the current item, so an answer
			// for an item the row showed earlier is ignored.
			if (!TextUtils.isEmpty(entity.mApkUrl) && jhPostParams != null
					&& jhPostParams.equals(params)) {
				mApkUrl = entity.mApkUrl;
				boolean isPass = true;
				try {
					new URL(mApkUrl);
					BaseDbAdapter.getInstance(mContext)
							.updateDownloadLoadUrlInfo(itemBean.getId(),
									mApkUrl);
				} catch (MalformedURLException e) {
					Toast.makeText(mContext, "服务器下载地址不可用",
							Toast.LENGTH_SHORT).show();
					isPass = false;
				}

				if (isPass) {
					itemBean.setmApkUrl(mApkUrl);
					DownLoadManager.getInstance()
							.registerReceivedNotifyListener(mApkUrl, this);
					DownLoadManager.getInstance().startDownload(itemBean);
				}

			} else {
				if (entity != null) {
					if (entity.mMessage != null) {
						JhUtils.showToastTips(mContext, entity.mMessage,
								Toast.LENGTH_SHORT);
					}
				}
			}
		}

	}
	/**
	 * A failed request changes nothing, so the row keeps its current status and label.
	 */
	@Override
	public void onError(Object result) {
	}


	/**
	 * Reuses a URL from the entity or the database and starts the download directly. Otherwise it
	 * raises the download count and queues a URL request at the head of the queue. A non-numeric
	 * count throws before the request is queued; the outer catch prints it, so no request is sent.
	 */
	public void getApkDownloadUrl(String appPackageId) {
		try {
			// 先取内存中的下载链接，没有再去Db中查找
			mApkUrl = itemBean.getmApkUrl();
			if (TextUtils.isEmpty(mApkUrl)) {
				mApkUrl = BaseDbAdapter.getInstance(mContext).getDownloadUrl(
						itemBean.getId());
			}
			if (!TextUtils.isEmpty(mApkUrl)) {
				itemBean.setmApkUrl(mApkUrl);
				Logg.d("huashao", "mApkUrl=" + mApkUrl);
				ApkManager.getInstance().setDownUrlList(appPackageId);
				DownLoadManager.getInstance().registerReceivedNotifyListener(
						mApkUrl, this);
				DownLoadManager.getInstance().startDownload(itemBean);
			} else {
				ApkManager.getInstance().setDownUrlList(appPackageId);
				itemBean.setDownLoadCount(String.valueOf(Integer
						.valueOf(itemBean.getDwnLoadCount()) + 1));
				HttpUtil.AddJHPostTaskToQueueHead(
						BasicConfig.APPWALL_DOWNLOADAPP,
						JsonFactory.getAppwallDownloadUrlParam(appPackageId,
								itemBean.getGoldCount()), 0, new AppDownloadParser(),
						this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Unregisters the old URL's listener before rebinding, as the row may now show a different
	 * app.
	 */
	public void applyData(Object entity) {
		itemBean = (AppInfoEntity) entity;
		if (itemBean != null) {
			if (!TextUtils.isEmpty(mApkUrl)) {
				DownLoadManager.getInstance().unregisterReceivedNotifyListener(
						mApkUrl);
				mApkUrl = null;
			}
			setTextView(itemBean.getName(), holder.appTitle);
			setImage(holder.appIcon, itemBean.getIcon(), R.drawable.default_appicon);
				
			StringBuffer strB = new StringBuffer();
			// Unlike the subclass version, the count is not merged from the database and parsing
			// is not guarded, so a non-numeric count throws out of applyData. For example,
			// "120000" shows "12万次下载".
			int count = Integer.valueOf(itemBean.getDwnLoadCount())/(10000);
			// Converts bytes to megabytes with two decimals: 3670016 bytes is 3.5.
			float packgeSize = Float.valueOf(itemBean.getTotalBytes())/1024/1024;
			packgeSize=(float) (Math.round(packgeSize * 100) / 100.0);
			if(count > 0){
				strB.append(count).append("万次下载");
			}else{
				strB.append(itemBean.getDwnLoadCount()).append("次下载");
			}
			setTextView(strB.toString(), holder.appDownCount);
			setTextView(packgeSize + "M", holder.appSize);
			holder.goldCoinCount.setText(Html.fromHtml("送<font color='#44ff0000'>"+itemBean.getGoldCount()+"</font>金币"));
			setAppStatus(itemBean.getAppStatus());

		}
	}

	/**
	 * 设置文本状态
	 * 
	 * @param appStatus
	 *            应用状态
	 */
	public void setAppStatus(int appStatus) {
		Logg.d("huashao", "itemBean name = "+itemBean.getName()+" appStatus= "+ appStatus);
		Log.i("haha", "123");
	String status;
		switch (appStatus) {

		case 4:
			status = mContext.getResources().getString(
					R.string.install);
			setTextView(status, holder.downLoadtxt);
			holder.installProgress.setProgress(0);
			holder.installProgress.setVisibility(View.VISIBLE);
			holder.installProgress.setBackgroundResource(R.drawable.btn_app_install_selector);
			break;

		case 0:
			status = mContext.getResources().getString(
					R.string.download);
			setTextView(status, holder.downLoadtxt);
			holder.installProgress.setProgress(0);
			holder.installProgress.setVisibility(View.VISIBLE);
			holder.installProgress.setBackgroundResource(R.drawable.btn_app_download_selector);
			break;

		case 1:
		{
			// The percentage is progress times 100 over total bytes: 512000 of 2048000 gives 25.
			// Rebinding a row in this state calls getApkDownloadUrl, which registers the listener
			// again and asks the downloader to start.
			int rate2 = (int) ((itemBean.getdownloadProgress() * 100) / Float
					.valueOf(itemBean.getTotalBytes()));
			status = String.valueOf(rate2) + "%";
			setTextView(status, holder.downLoadtxt);
			holder.installProgress.setVisibility(View.VISIBLE);
			holder.installProgress.setCricleProgressColor(mContext
					.getResources().getColor(R.color.roundprogress_color2));
			holder.installProgress.setProgress(rate2);
			holder.installProgress.setBackgroundResource(R.drawable.btn_app_purse_selector);
			getApkDownloadUrl(itemBean.getPackageId());
		}
			break;

		case 3:
		{
			// This case truncates the total to an int before dividing, e.g. a total of 1000.7
			// becomes 1000, and it does not resume the download.
			int rate = (int) ((itemBean.getdownloadProgress() * 100) / Float
					.valueOf(itemBean.getTotalBytes()).intValue());
			status = String.valueOf(rate) + "%";
			setTextView(status, holder.downLoadtxt);
			holder.installProgress.setBackgroundResource(R.drawable.btn_app_stop_selector);
			holder.installProgress.setVisibility(View.VISIBLE);
			holder.installProgress.setCricleProgressColor(mContext.getResources().getColor(R.color.roundprogress_color1));
			holder.installProgress.setProgress(rate);
		}
			break;

		case 2:
			status = mContext.getResources().getString(
					R.string.wait);
			setTextView(status, holder.downLoadtxt);
			holder.installProgress.setProgress(0);
			holder.installProgress.setVisibility(View.VISIBLE);
			holder.installProgress.setBackgroundResource(R.drawable.btn_app_purse_selector);
			// Status 2 also resumes through getApkDownloadUrl, starting from an empty ring.
			getApkDownloadUrl(itemBean.getPackageId());
			break;

		case 5:
			status = mContext.getResources().getString(
					R.string.updateapp);
			setTextView(status, holder.downLoadtxt);
			holder.installProgress.setProgress(0);
			holder.installProgress.setVisibility(View.VISIBLE);
			holder.installProgress.setBackgroundResource(R.drawable.btn_app_update_selector);
			break;

		case 6:
			status = mContext.getResources().getString(
					R.string.openapp);
			setTextView(status, holder.downLoadtxt);
			holder.installProgress.setProgress(0);
			holder.installProgress.setVisibility(View.VISIBLE);
			holder.installProgress.setBackgroundResource(R.drawable.btn_app_open_selector);
			break;
		}
	}

	public AppInfoEntity getItemBean() {
		return itemBean;
	}

	public void setItemBean(AppInfoEntity itemBean) {
		this.itemBean = itemBean;
	}

	public String getmApkUrl() {
		return mApkUrl;
	}

	public void setmApkUrl(String mApkUrl) {
		this.mApkUrl = mApkUrl;
	}

	/**
	 * The downloader may report a total size different from the listed one; the entity and
	 * database then take the reported size so that later percentages use it.
	 */
	@Override
	public void setDownAllSize(float downLoadAllSize, int id) {
		if (Float.valueOf(itemBean.getTotalBytes()) != downLoadAllSize) {
			itemBean.setTotalBytes(String.valueOf(downLoadAllSize));
			BaseDbAdapter.getInstance(mContext).updateDownloadAppTotalSizeInfo(
					itemBean.getId(), String.valueOf(downLoadAllSize));
		}

	}

	/**
	 * Stores the downloaded byte count and redraws the percentage, e.g. 3 MB of 12 MB gives 25.
	 */
	@Override
	public void setDownloadedSize(float downloadedSize, int id) {
		itemBean.setdownloadProgress(downloadedSize);
		int rate = (int) ((itemBean.getdownloadProgress() * 100) / Float
				.valueOf(itemBean.getTotalBytes()));
		String status = String.valueOf(rate) + "%";
		setTextView(status, holder.downLoadtxt);
		holder.installProgress.setVisibility(View.VISIBLE);
		holder.installProgress.setCricleProgressColor(mContext.getResources()
				.getColor(R.color.roundprogress_color2));
		holder.installProgress.setProgress(rate);
	}

	/**
	 * Treats the download as complete by setting progress to the total, then shows the install
	 * label and an empty ring.
	 */
	@Override
	public void success(String srcUrl, String saveLocation, int id) {
		System.out.println("success");

		itemBean.setdownloadProgress(Float.valueOf(itemBean.getTotalBytes()));
		String status = mContext.getResources().getString(R.string.install);
				
		setTextView(status, holder.downLoadtxt);
		holder.installProgress.setProgress(0);
		holder.installProgress.setVisibility(View.VISIBLE);
		holder.installProgress.setBackgroundResource(R.drawable.btn_app_install_selector);
		// This one-time listener replaces the shared one until it is clicked once.
		holder.installProgress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				System.out.println("download app status ："
						+ itemBean.getAppStatus());
				// The status is read when the user clicks, not when the download finished. Status
				// 4 installs the file named packageName plus ".apk", status 6 opens the app, and
				// any other status does nothing.
				switch (itemBean.getAppStatus()) {
				case 4:
					Logg.d(mContext.getResources().getString(
							R.string.install));
					ApkManager.getInstance().installApk(mContext,
							itemBean.getPackageName() + ".apk");
					break;
				case 6:
					ApkManager.getInstance().startApk(mContext,
							itemBean.getPackageName());
					break;
				}
				// After one click, the shared listener goes back on the ring, so later clicks go
				// through the list's normal handling.
				holder.installProgress
						.setOnClickListener(downLayoutListener);
				try {
					mContext.getPackageManager().getPackageInfo(itemBean.getPackageName(), 0);
				} catch (Exception e) {
					// 应用未安装时忽略
				}
			}
		});
		if (Float.valueOf(itemBean.getTotalBytes()) != itemBean
				.getdownloadProgress()) {
			itemBean.setTotalBytes(String.valueOf(itemBean.getdownloadProgress()));
			BaseDbAdapter.getInstance(mContext).updateDownloadAppTotalSizeInfo(
					itemBean.getId(), String.valueOf(itemBean.getdownloadProgress()));
		}

	}

	/**
	 * Sets status 3 and saves it to the database, then redraws through setAppStatus, which shows
	 * the partial percentage with the stop-style button. The exception message is shown as a
	 * toast.
	 */
	@Override
	public void failed(String srcUrl, Exception e, int id) {
		System.out.println("failed");

		LogUtil.println(srcUrl + "  " + e.toString());
		itemBean.setAppStatus(3);
		BaseDbAdapter.getInstance(mContext)
				.updateDownloadAppInfo(itemBean.getId(), itemBean.getAppStatus());
		setAppStatus(itemBean.getAppStatus());
		JhUtils.showToastTips(mContext, e.getMessage(), Toast.LENGTH_SHORT);
	}
	
	/**
	 * Positions 0 to 2 show the rank images order_1 to order_3. Any other position shows a
	 * one-based number over a transparent background, e.g. position 4 shows "5".
	 */
	public void showOrderView(int position){
		System.out.println("showOrderView");
		holder.orderLayout.setVisibility(View.VISIBLE);
		switch(position){
			case 0:
				holder.orderImg.setVisibility(View.VISIBLE);
				holder.orderTxt.setVisibility(View.GONE);
				holder.orderImg.setBackgroundResource(R.drawable.order_1);
				break;
			case 1:
				holder.orderImg.setVisibility(View.VISIBLE);
				holder.orderTxt.setVisibility(View.GONE);
				holder.orderImg.setBackgroundResource(R.drawable.order_2);
				break;
			case 2:
				holder.orderImg.setVisibility(View.VISIBLE);
				holder.orderTxt.setVisibility(View.GONE);
				holder.orderImg.setBackgroundResource(R.drawable.order_3);
				break;
			default:
				holder.orderImg.setVisibility(View.GONE);
				holder.orderTxt.setVisibility(View.VISIBLE);
				holder.orderTxt.setText(String.valueOf((position + 1)));
				holder.orderTxt.setBackgroundResource(R.color.transparent);
				break;
		}
	}

	/**
	 * Holds the row's views so each lookup happens only once, in the constructors.
	 */
	public class Holder {
		/** 分隔线 */
		ImageView div;
		/** 图标 */
		ImageView appIcon;
		/** 名称 */
		TextView appTitle;
		/** 下载次数 */
		TextView appDownCount;
		/** 名次 */
		TextView orderTxt;
		/** 排序 */
		ImageView orderImg;
		/** 下载文本 */
		TextView downLoadtxt;
		RelativeLayout downLoayout;
		/** 排名 */
		RelativeLayout orderLayout;
		/** 应用包的大小 */
		TextView appSize;
		TextView  goldCoinCount;
		/** 圆形进度条 */
		RoundProgressBar installProgress;

	}

}
