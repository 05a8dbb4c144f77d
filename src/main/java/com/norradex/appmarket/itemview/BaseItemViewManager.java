/*
 * Binds an AppInfoEntity to the views of one app row and keeps the row's download button in step
 * with the app's state. applyData fills the title, icon and count text, then calls setAppStatus,
 * which maps a status code to the button label, background and progress ring. For waiting (2) and
 * downloading (1) it also calls getApkDownloadUrl. That method takes the APK address from the
 * entity, the database or a server request answered in onResult, and then starts the download. The
 * manager registers itself with DownLoadManager under that address, so progress, size, success and
 * failure callbacks redraw this row. itemBean, mApkUrl and holder are shared by all of these
 * paths.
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
 * 应用列表项视图管理，负责展示应用信息及下载状态
 */
public class BaseItemViewManager implements
		TaskEntity.OnResultListener, DownLoadManager.MutiDownLoadListener {
	protected Context mContext;
	protected AppInfoEntity itemBean;// 数据存储其中信息用于展示界面
	protected Holder holder;
	/**
	 * Also the key this manager is registered under in DownLoadManager; applyData unregisters and
	 * clears it when the row is rebound.
	 */
	protected String mApkUrl;// apk下载地址
	protected View.OnClickListener downLayoutListener; // 下载应用监听对象

	/**
	 * Leaves every field null; methods that touch holder or mContext need one of the other
	 * constructors.
	 */
	public BaseItemViewManager() {
	}

	/**
	 * 注册组件视图对象，不需要设置启动下载事件监听
	 * @param context
	 * @param contentView
	 *            组件内容视图接口
	 * @param tag
	 *            选择组件表现形式标签
	 */
	public BaseItemViewManager(Context context, View contentView, String tag) {
		mContext = context;
		holder = new Holder();
		holder.appTitle = (TextView) contentView.findViewById(R.id.app_title);
		holder.appTitle.setSelected(true);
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
	 * 注册组件视图对象，并设置启动下载事件监听
	 * @param context
	 * @param contentView
	 *            组件内容视图接口
	 * @param tagJINPIN
	 *            选择组件表现形式标签
	 * @param downLayoutListener
	 *            下载应用监听对象
	 */
	public BaseItemViewManager(Context context, View contentView,
			String tagJINPIN, View.OnClickListener downLayoutListener) {
		mContext = context;
		holder = new Holder();
		holder.appTitle = (TextView) contentView.findViewById(R.id.app_title);
		holder.appTitle.setSelected(true);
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
		// The shared listener is set here and set again by applyData, status 8 and the install
		// handler, because success() temporarily replaces it.
		holder.installProgress.setOnClickListener(downLayoutListener);
		holder.appSize = (TextView) contentView.findViewById(R.id.app_total_size);
		holder.goldCoinCount = (TextView) contentView.findViewById(R.id.gold_coin_count);
		// The ring carries this manager as its tag, so a listener shared by many rows can get the
		// row's manager back from the clicked view with getTag().
		holder.installProgress.setTag(this);
		this.downLayoutListener = downLayoutListener;

	}

	/**
	 * 将给定字符串设置到文本框中，如果其中一个为空则不执行
	 * @param content
	 *            每项文本内容
	 * @param txtView
	 *            每项文本框控件
	 */
	protected void setTextView(String content, TextView txtView) {
		if (content != null && txtView != null) {
			txtView.setText(content);
		}
	}

	/**
	 * 使用ImageFetcher加载应用icon图标
	 */
	public void setImage(final ImageView imageView, String url,
			final int defautPicId) {
		if (imageView != null) {
			if (defautPicId != -1) {
				imageView.setImageResource(defautPicId);
			}
			if (JhUtils.isImageVisiable(mContext)) {
				ImageFetcher fetcher = ImageFetcher.getInstance(mContext
						.getApplicationContext());
				// The callback overrides nothing, so, unlike BaseItemView's FIT_XY version, the
				// scale type stays as the layout sets it.
				fetcher.loadImage(url, imageView,
						new ImageWorker.SimpleProcessCallback() {

						});
			}
		}
	}

	/*
	 * 获取APK下载地址请求的回调，接收处理下载地址
	 */
	@Override
	public void onResult(Object result) {
		TaskEntity taskEntity = (TaskEntity) result;
		// Only replies from the download-address endpoint are handled, and only while an item is
		// bound.
		if (taskEntity.baseUrl.equals(BasicConfig.DOWNLOADLOAD_APP_URL)
				&& itemBean != null) {
			AppDownloadInfoEntity entity = (AppDownloadInfoEntity) taskEntity.outObject;
			// Rebuilt from the bound item's packageId. getApkDownloadUrl sent the same builder's
			// output as the post body, so an equal string means the reply belongs to this item.
			String params = JsonFactory
					.getAppDownloadUrlParam(itemBean.getPackageId());
			String jhPostParam = taskEntity.jhPostParams;
			// A late reply for the app bound before the row was reused leaves its address alone.
			if (params.equals(jhPostParam)) {
				mApkUrl = entity.mApkUrl;
				System.out.println(mApkUrl + "========================");
				itemBean.setmApkUrl(mApkUrl);
			}
			// The request's post body must match the parameters built from the currently bound
			// item's packageId, and the app must still wait. Because rows are reused, a response for
			// a different app (or one paused meanwhile) is dropped here and only its message is shown.
			if (!TextUtils.isEmpty(mApkUrl) && jhPostParam != null
					&& jhPostParam.equals(params) && (itemBean.getAppStatus() == 1 || itemBean.getAppStatus() == 2)) {
				try {
					// The download count is incremented and saved before the URL is validated.
					// A count that is not numeric text is left as it is.
					try {
						// For example, a stored count of "41" becomes "42".
						itemBean.setDownLoadCount(String.valueOf(Integer
								.valueOf(itemBean.getDwnLoadCount()) + 1));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					BaseDbAdapter.getInstance(mContext).saveDownloadAppInfo(
							itemBean);
					// Building a URL is the only check on the address: a malformed one throws,
					// shows the toast, and no download starts, although the count above is already
					// saved.
					new URL(mApkUrl);
					Log.e("System.out", "下载应用url：" + mApkUrl + ",id:"
							+ itemBean.getId());
					itemBean.setmApkUrl(mApkUrl);
					// Registering before startDownload lets callbacks fired as soon as the
					// download starts reach this row.
					DownLoadManager.getInstance().registerReceivedNotifyListener(
							mApkUrl, this);
					DownLoadManager.getInstance().startDownload(itemBean);
				} catch (MalformedURLException e) {
					Toast.makeText(mContext, "服务器下载地址不可用", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				if ((entity != null) && (entity.mMessage != null)) {
					JhUtils.showToastTips(mContext, entity.mMessage,
							Toast.LENGTH_SHORT);
				}
			}
		}
	}

	/**
	 * A failed request leaves the status and button as they are, and shows no message.
	 */
	@Override
	public void onError(Object result) {
	}

	/**
	 * 当前应用APK数据加入到下载队列中，无下载地址时发送请求获取下载地址
	 * @param ID
	 *            当前应用包ID
	 */
	public void getApkDownloadUrl(String ID) {
		System.out.println("BaseItemViewManager getApkDownLoadUrl");
        try {
            mApkUrl = itemBean.getmApkUrl();
            if (TextUtils.isEmpty(mApkUrl)) {
                System.out.println("应用ID：" + itemBean.getId());
                mApkUrl = BaseDbAdapter.getInstance(mContext)
                        .getDownloadUrl(itemBean.getId());
            }

            if (!TextUtils.isEmpty(mApkUrl)) {
                itemBean.setmApkUrl(mApkUrl);
                Logg.d("huashao", "mApkUrl=" + mApkUrl);
                // Both paths record the package ID with ApkManager before going on.
                ApkManager.getInstance().setDownUrlList(ID);
                DownLoadManager.getInstance().registerReceivedNotifyListener(
                        mApkUrl, this);
                DownLoadManager.getInstance().startDownload(itemBean);// 下载应用
            } else {
                ApkManager.getInstance().setDownUrlList(ID);
                System.out.println("BaseItemViewManager 设置下载次数:"+itemBean.getAppStatus()+
                        "--"+itemBean.getDwnLoadCount());
                // The server reply is parsed by AppDownloadParser and comes back to onResult. ID
                // must be the packageId, because onResult matches the post body against that.
                HttpUtil.AddJHPostTaskToQueueHead(
                        BasicConfig.DOWNLOADLOAD_APP_URL,
                        JsonFactory.getAppDownloadUrlParam(ID), 0,
                        new AppDownloadParser(), this);// 请求获取下载地址
            }
        }catch (Exception e){
            e.printStackTrace();
        }
	}

	/**
	 * 下载次数加1
	 */
	public void refreshDownCount() {
		// A count that is not numeric text is left as it is.
		try {
			itemBean.setDownLoadCount(String.valueOf(Integer
					.valueOf(itemBean.getDwnLoadCount()) + 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据传入的应用对象实例化应用相关内容控件显示文本和图片信息
	 * @param entity
	 *            应用数据对象
	 */
	public void applyData(Object entity) {
		itemBean = (AppInfoEntity) entity;
		if (itemBean != null) {
			// Rows are reused, so the previous app's download listener is dropped here. Otherwise
			// that app's progress callbacks would keep redrawing this row.
			if (!TextUtils.isEmpty(mApkUrl)) {
				DownLoadManager.getInstance().unregisterReceivedNotifyListener(mApkUrl);
				mApkUrl = null;
			}
			// A one-shot install/open handler left from the previous app is replaced.
			if (downLayoutListener != null) {
				holder.installProgress.setOnClickListener(downLayoutListener);
			}
			holder.appTitle.setText(Html.fromHtml(itemBean.getName()));
			setImage(holder.appIcon, itemBean.getIcon(),
					R.drawable.default_appicon);
			StringBuffer strB = new StringBuffer();
			// 从数据库中重新读取下载次数赋值
			int downCount =
					BaseDbAdapter.getInstance(mContext).getDownloadAppDownCount(itemBean);
			if(downCount!=0){
				itemBean.setDownLoadCount(String.valueOf(downCount));
			}

			int count = 0;
			try {
				// Converts the count to units of ten thousand: "123456" gives 12, shown as
				// "12万次下载". "9999" gives 0 and is shown raw as "9999次下载". Non-numeric text also
				// gives 0 and is shown raw.
				count = Integer.valueOf(itemBean.getDwnLoadCount()) / 10000;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Bytes to megabytes, rounded to two decimals: 1234567 bytes gives 1.1774, which
			// becomes 117.74, rounds to 118 and ends as 1.18. totalBytes must parse as a number,
			// since this line is outside the try.
			float packgeSize = Float.valueOf(itemBean.getTotalBytes())/(1024 * 1024);
			packgeSize = (float) (Math.round(packgeSize*100) / 100.0);
			if (count > 0) {
				strB.append(count).append("万次下载").append(" | ").append(packgeSize).append("M");
			} else {
                strB.append(itemBean.getDwnLoadCount()).append("次下载   ")
                        .append("| ").append(packgeSize).append("M");
			}
			setTextView(strB.toString(), holder.appDownCount);
			// Runs last, because statuses 1 and 2 start a download that uses the itemBean bound
			// above.
			setAppStatus(itemBean.getAppStatus());

		}
	}

	/**
	 * 根据应用状态更改按钮文字及进度条显示
	 * @param appStatus
	 */
	public void setAppStatus(int appStatus) {
		Logg.d("huashao", "itemBean name = " + itemBean.getName()
				+ " appStatus= " + appStatus);
		// Codes: 0 download, 1 downloading, 2 waiting, 3 paused, 4 install, 5 update, 6 open, 8
		// network error. Any other value leaves the button unchanged.
		switch (appStatus) {
		case 4:// 安装
			String installStr = mContext.getResources().getString(
					R.string.install);
			setTextView(installStr, holder.downLoadtxt);
			holder.installProgress.setProgress(0);
			holder.installProgress.setVisibility(View.VISIBLE);
			holder.installProgress
					.setBackgroundResource(R.drawable.btn_app_install_selector);
			break;
		case 6:// 打开
			String openStr = mContext.getResources().getString(R.string.openapp);
			setTextView(openStr, holder.downLoadtxt);
			holder.installProgress.setProgress(0);
			holder.installProgress.setVisibility(View.VISIBLE);
			holder.installProgress
					.setBackgroundResource(R.drawable.btn_app_open_selector);
			break;
		case 0:// 下载
			String downloadStr = mContext.getResources().getString(
					R.string.download);
			setTextView(downloadStr, holder.downLoadtxt);
			holder.installProgress.setProgress(0);
			holder.installProgress.setVisibility(View.VISIBLE);// 让软件更新圆形进度条布局可见
			holder.installProgress
					.setBackgroundResource(R.drawable.btn_app_download_selector);
			break;
		case 2:// 等待
			Log.e("System.out", "WAITING");
			String wtStr = mContext.getResources().getString(R.string.wait);
			setTextView(wtStr, holder.downLoadtxt);
			holder.installProgress.setProgress(0);
			holder.installProgress.setVisibility(View.VISIBLE);// 让软件更新圆形进度条布局可见
			holder.installProgress
					.setBackgroundResource(R.drawable.btn_app_purse_selector); // 设置进度条背景
			// Drawing a waiting row immediately looks up the address and starts the download.
			getApkDownloadUrl(itemBean.getPackageId());// 请求获取下载地址
			break;
		case 1:// 下载中
			Log.e("System.out", "DOWNLOADING");
			// Percentage of the total: 2621440 of 10485760 bytes gives 25, which is shown as "25%"
			// and set on the ring.
			int progressInt = (int) ((itemBean.getdownloadProgress() * 100) / Float
					.valueOf(itemBean.getTotalBytes()));
			String percentTxt = String.valueOf(progressInt) + "%";
			setTextView(percentTxt, holder.downLoadtxt);// 设置下载百分比，及圆环进度值
			holder.installProgress.setVisibility(View.VISIBLE);// 让软件更新圆形进度条布局可见
			holder.installProgress.setCricleProgressColor(mContext
					.getResources().getColor(R.color.roundprogress_color2));
			holder.installProgress.setProgress(progressInt); // 设置进度值显示
			holder.installProgress
					.setBackgroundResource(R.drawable.btn_app_purse_selector); // 设置进度条背景
			// Rebinding a downloading row registers it again for progress callbacks and calls
			// startDownload.
			getApkDownloadUrl(itemBean.getPackageId());// 请求获取下载地址
			break;
		case 3:// 下载暂停
			float pauseSize = itemBean.getdownloadProgress();
			// The total is truncated to an integer, but the division stays floating point: 512 of
			// 2048 gives 25.
			int progressPauseInt = (int) (pauseSize * 100 / Float
					.valueOf(itemBean.getTotalBytes()).intValue());
			String pause = String.valueOf(progressPauseInt) + "%";
			setTextView(pause, holder.downLoadtxt);// 设置下载百分比，及圆环进度值
			holder.installProgress
					.setBackgroundResource(R.drawable.btn_app_stop_selector); // 设置进度条背景
			holder.installProgress.setVisibility(View.VISIBLE);// 让软件更新圆形进度条布局可见
			holder.installProgress.setCricleProgressColor(mContext
					.getResources().getColor(R.color.roundprogress_color1));
			holder.installProgress.setProgress(progressPauseInt); // 设置进度值显示
			break;
		case 5:// 更新
			Log.e("System.out", "updateapp");
			String updateApp = mContext.getResources().getString(R.string.updateapp);
			setTextView(updateApp, holder.downLoadtxt);
			holder.installProgress.setProgress(0);
			holder.installProgress.setVisibility(View.VISIBLE);// 让软件更新圆形进度条布局可见
			holder.installProgress
					.setBackgroundResource(R.drawable.btn_app_update_selector);
			break;
		case 8:// 网络异常
			holder.downLoadtxt.setText(Html
					.fromHtml("<font color=#FF0000>网络异常</font>"));
			holder.installProgress.setProgress(0);
			// The ring is hidden in this state, and the shared listener is put back.
			holder.installProgress.setVisibility(View.GONE);
			holder.installProgress
					.setBackgroundResource(R.drawable.btn_app_stop_selector);
			holder.installProgress.setOnClickListener(downLayoutListener);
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

	@Override
	public void setDownAllSize(float downAllSize,int id) {
		// The entity and the database are written only when the reported size differs from the
		// stored one.
		if (Float.valueOf(itemBean.getTotalBytes()) != downAllSize) {
			itemBean.setTotalBytes(String.valueOf(downAllSize));
			BaseDbAdapter.getInstance(mContext).updateDownloadAppTotalSizeInfo(
					itemBean.getId(), String.valueOf(downAllSize));
		}
	}

	@Override
	public void setDownloadedSize(float downSize,int id) {
		// Called by DownLoadManager for each progress step; the percentage is worked out as in
		// status 1.
		itemBean.setdownloadProgress(downSize);
		int progressInt = (int) (itemBean.getdownloadProgress() * 100 / Float
				.valueOf(itemBean.getTotalBytes()));
		String percentTxt = String.valueOf(progressInt) + "%";
		setTextView(percentTxt, holder.downLoadtxt);// 设置下载百分比，及圆环进度值
		holder.installProgress.setVisibility(View.VISIBLE);// 让软件更新圆形进度条布局可见
		holder.installProgress.setCricleProgressColor(mContext.getResources()
				.getColor(R.color.roundprogress_color2));
		holder.installProgress.setProgress(progressInt); // 设置进度值显示
	}

	@Override
	public void success(String url, String saveLocation,int id) {
		// Marks the download complete by setting progress equal to the total, then redraws the
		// button as install.
		itemBean.setdownloadProgress(Float.valueOf(itemBean.getTotalBytes()));
		String installStr = mContext.getResources().getString(R.string.install);
		setTextView(installStr, holder.downLoadtxt);
		holder.installProgress.setProgress(0);
		holder.installProgress.setVisibility(View.VISIBLE);
		holder.installProgress
				.setBackgroundResource(R.drawable.btn_app_install_selector);
		// A one-shot handler that acts on the app's status at the time of the click and then gives
		// the button back to the shared listener.
		holder.installProgress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only status 4 installs the file named after the package with ".apk" added, and
				// only 6 opens the app. Any other status just restores the listener.
				switch (itemBean.getAppStatus()) {
				case 4: // 安装
					Logg.d(mContext.getResources().getString(R.string.install));
					ApkManager.getInstance().installApk(mContext,
							itemBean.getPackageName() + ".apk");
					break;
				case 6: // 打开应用
					ApkManager.getInstance().startApk(mContext,
							itemBean.getPackageName());
					break;
				}
				holder.installProgress.setOnClickListener(downLayoutListener);

			}
		});
		if (Float.valueOf(itemBean.getTotalBytes()) != itemBean
				.getdownloadProgress()) {
			itemBean.setTotalBytes(String.valueOf(itemBean.getdownloadProgress()));
			BaseDbAdapter.getInstance(mContext).updateDownloadAppTotalSizeInfo(
					itemBean.getId(),
					String.valueOf(itemBean.getdownloadProgress()));
		}
	}

	@Override
	public void failed(String url, Exception exception,int id) {
		LogUtil.println(url + "  " + exception.toString());
		// Any failure turns into paused (3). The status is saved, the button is redrawn and the
		// error message is shown.
		itemBean.setAppStatus(3);// 下载暂停
		BaseDbAdapter.getInstance(mContext).updateDownloadAppInfo(
				itemBean.getId(), itemBean.getAppStatus());
		setAppStatus(itemBean.getAppStatus());
		JhUtils.showToastTips(mContext, exception.getMessage(), 0);

	}

	/**
	 * 排行榜前3条记录显示名次图片，其余显示名次数字
	 * @param position
	 *            排行名次
	 */
	public void showOrderView(int position) {
		// Positions 0 to 2 show medal images. Any other position shows its 1-based number, so
		// position 3 shows "4".
		holder.orderLayout.setVisibility(View.VISIBLE);
		switch (position) {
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
			holder.orderTxt.setText(String.valueOf(position + 1));
			holder.orderTxt.setBackgroundResource(R.color.transparent);
			break;
		}
	}

	public class Holder {
		TextView appTitle;
		TextView appDownCount;
		TextView downLoadtxt;
		TextView orderTxt;
		TextView appSize;
		TextView goldCoinCount;

		ImageView appIcon;
		ImageView div;
		ImageView orderImg;
		RoundProgressBar installProgress;
		RelativeLayout orderLayout;
	}

}
