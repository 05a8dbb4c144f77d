/*
 * Shows the detail page of an app-wall entry and drives its single progress button through a
 * numeric status cycle. The entry arrives as a serialized AppInfoEntity in the launching intent
 * and is shared through the inherited mAppInfoEntity. setAppStatus redraws the button for each
 * status. Its click handlers change the status, persist it through BaseDbAdapter, then call
 * setAppStatus again. Downloads go through getApkDownloadUrl, which uses a known URL or posts a
 * request whose reply comes back in onResult. Install broadcasts reach onInstallReceive and move
 * the entry to the open state.
 */
package com.norradex.appmarket.activity.appdetail;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prinoria.sdk.common.http.HttpUtil;
import com.prinoria.sdk.common.http.TaskEntity;
import com.prinoria.sdk.common.imagecache.ImageFetcher;
import com.prinoria.sdk.common.util.ConnectionUtil;
import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.util.LogUtil;
import com.norradex.appmarket.R;
import com.norradex.appmarket.broadcast.InstallReceiver;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.entity.AddAppCollectResultEntity;
import com.norradex.appmarket.entity.AppDownloadInfoEntity;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.entity.CollectionItem;
import com.norradex.appmarket.fragment.AppDetailCommentFragment;
import com.norradex.appmarket.manager.ApkManager;
import com.norradex.appmarket.manager.DownLoadManager;
import com.norradex.appmarket.parser.AppDownloadParser;
import com.norradex.appmarket.utils.JhUtils;
import com.norradex.appmarket.utils.JsonFactory;

public class AppWallDetailActivity extends AppDetailActivity {
	
	/**
	 * Request code passed to startActivityForResult from the login dialog and matched in
	 * onActivityResult to resume the download.
	 */
	private int LOGIN_REQUEST_CODE = 10000;
	private TextView goldCount;
	private Bundle savedInstanceState;
	
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * 获取app的状态应用面包获取app的状态与基类不同
	 */
	@Override
	public int getAppStatus() {
		if (mAppInfoEntity != null) {
			if(mAppInfoEntity.getId().equals(AppSystem.getInstance().getAppId())){
				return 6;
			}
			return mAppInfoEntity.getAppStatus();
		} else {
			return 0;
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getIntentParams must run before initView, because initView reads the gold count from
		// mAppInfoEntity.
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(R.style.ActivityAnimation);
		mResources = getResources();
		getIntentParams();
		setContentView(R.layout.layout_activity_app_wall_detail);

		DownLoadManager.getInstance().cleanListener();
		initWidth();
		// 注册监听一个App安装成功的广播
		InstallReceiver.registAppInstallListener(this);
		initView();
	} 

	
	private void initView(){
		goldCount = (TextView) findViewById(R.id.appdetail_app_gold_count);
		// Renders the reward text with the gold count in red via HTML font markup; for example, a
		// count of 5 shows as 送5金币 with the 5 in red.
		goldCount.setText(Html.fromHtml("送<font color=\'#ff0000\'>"+mAppInfoEntity.getGoldCount()+"</font>金币"));
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	
	/**
	 * 设置view的 value
	 */
	@Override
	public void setAppStatus(int appStatus) {
		LogUtil.println("itemBean name = " + mAppInfoEntity.getName() + " appStatus= " + appStatus);
		// Status meanings as drawn here: 0 shows the download label, 1 and 2 show the wait label,
		// 3 shows restart, 4 install, 5 update and 6 open. Each case replaces the previous click
		// listener.
		switch (appStatus) {
		case 0:
			mMyProgressBar.setProgressDrawable(getResources().getDrawable(
					R.drawable.progress_bar_bg));
			setProgress();
			mMyProgressBar.setText(getString(R.string.download));
			
			mMyProgressBar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Logged-out users first get the login dialog, which can still download
					// without logging in; logged-in users download at once.
					boolean bLogin = ILoginService.getIntance().isUserLogin();
					if (!bLogin) {
						showDialog();
					} else {
						downLoad();
					}
					
				}
			});
			break;
		case 1:
		case 2:
			setProgress();
			mMyProgressBar.setProgressDrawable(getResources().getDrawable(
					R.color.gray));
			mMyProgressBar.setText(getString(R.string.wait));

			mMyProgressBar.setClickable(false);
			mMyProgressBar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (!ConnectionUtil
							.isConnected(getApplicationContext())) {
						JhUtils.showToastTips(
								getApplicationContext(),
								R.string.networkNotAvailable);
					} else {
						// Tapping while waiting or downloading pauses the download. Status 3 and
						// the current progress are stored, the download and its notify listener
						// are stopped, and the button is redrawn as restart.
						mAppInfoEntity
								.setAppStatus(3);
						BaseDbAdapter
								.getInstance(
										getApplicationContext())
								.updateDownloadAppInfo(
										mAppInfoEntity.getId(),
										mAppInfoEntity
												.getAppStatus());
						BaseDbAdapter
								.getInstance(
										getApplicationContext())
								.updateDownloadProgressAppInfo(
										mAppInfoEntity.getId(),
										mAppInfoEntity
												.getdownloadProgress());
						DownLoadManager.getInstance().stopDownload(
								mAppInfoEntity.mApkUrl);
						DownLoadManager.getInstance()
								.unregisterReceivedNotifyListener(
										mApkUrl);
						setAppStatus(mAppInfoEntity
								.getAppStatus());
					}
				}
			});
			// Drawing status 1 or 2 is what starts the transfer, so every path that sets status 2
			// and calls setAppStatus begins a download.
			getApkDownloadUrl(mAppInfoEntity.getPackageId());
			break;
		case 3:
			setProgress();
			mMyProgressBar.setText(getString(R.string.restart));
			mMyProgressBar.setProgressDrawable(getResources().getDrawable(
					R.drawable.my_progress));

			mMyProgressBar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Restart sets status 2 and redraws, which re-enters case 2 and calls
					// getApkDownloadUrl again.
					mAppInfoEntity
							.setAppStatus(2);
					BaseDbAdapter
							.getInstance(
									getApplicationContext())
							.updateDownloadAppInfo(
									mAppInfoEntity.getId(),
									mAppInfoEntity
											.getAppStatus());
					setAppStatus(mAppInfoEntity
							.getAppStatus());
				}
			});

			break;
		case 4:

			mMyProgressBar.setText(getString(R.string.install));

			mMyProgressBar.setProgressDrawable(getResources().getDrawable(
					R.drawable.progress_bar_bg));
			mMyProgressBar.setProgress(100);
			mMyProgressBar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The installer is given the package name plus ".apk", for example
					// com.example.app becomes com.example.app.apk.
					ApkManager.getInstance().installApk(
							AppWallDetailActivity.this,
							mAppInfoEntity.getPackageName() + ".apk");
				}
			});
			break;
		case 5:
			mMyProgressBar.setText(getString(R.string.updateapp));
			mMyProgressBar.setProgressDrawable(getResources().getDrawable(
					R.drawable.progress_bar_bg));
			mMyProgressBar.setProgress(100);
			mMyProgressBar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (!ConnectionUtil
							.isConnected(getApplicationContext())) {
						JhUtils.showToastTips(
								getApplicationContext(),
								R.string.networkNotAvailable);
					} else {
						// Update reuses the download path by setting status 2. The download time
						// is then stamped and the full entity saved so the download record exists.
						mAppInfoEntity
								.setAppStatus(2);
						BaseDbAdapter
								.getInstance(
										getApplicationContext())
								.updateDownloadAppInfo(
										mAppInfoEntity.getId(),
										mAppInfoEntity
												.getAppStatus());
						setAppStatus(mAppInfoEntity
								.getAppStatus());
						
						mAppInfoEntity
								.setDownloadTime(String
										.valueOf(System
												.currentTimeMillis()));
						BaseDbAdapter
								.getInstance(
										getApplicationContext())
								.saveDownloadAppInfo(
										mAppInfoEntity);
					}
				}
			});

			break;
		case 6:
			mMyProgressBar.setText(getString(R.string.openapp));
			mMyProgressBar.setProgress(100);

			mMyProgressBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ApkManager.getInstance().startApk(
							AppWallDetailActivity.this,
							mAppInfoEntity.getPackageName());
				}
			});
			break;
		}	
	}
	
	private void showDialog(){
		// The builder only creates the dialog; the inflated layout supplies its own cancel and
		// confirm buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		View view = View.inflate(this, R.layout.home_appwall_dialog, null);
		dialog.setView(view, 0, 0, 0, 0);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		Button confirm = (Button) view.findViewById(R.id.confirm);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel skips login and downloads anyway.
				dialog.dismiss();
				downLoad();
			}
		});
		
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppWallDetailActivity.this,
						LoginActivity.class);
				// Confirm opens the login screen; its result is handled in onActivityResult under
				// LOGIN_REQUEST_CODE.
				startActivityForResult(intent, LOGIN_REQUEST_CODE);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	
	
	public void downLoad(){
		// Offline, only a toast is shown and the status is left unchanged.
		if (!ConnectionUtil.isConnected(getApplicationContext())) {
			JhUtils.showToastTips(getApplicationContext(),
					R.string.networkNotAvailable);
		} else {
			// The status is stored before setAppStatus(2) runs, so the download started by case 2
			// matches the database. The entity is then saved again with its download time.
			mAppInfoEntity
					.setAppStatus(2);
			BaseDbAdapter
					.getInstance(
							getApplicationContext())
					.updateDownloadAppInfo(
							mAppInfoEntity.getId(),
							mAppInfoEntity
									.getAppStatus());
			
			
			mAppInfoEntity
			.setDownloadTime(String
					.valueOf(System
							.currentTimeMillis()));
			setAppStatus(mAppInfoEntity
					.getAppStatus());
						
			BaseDbAdapter
					.getInstance(
							getApplicationContext())
					.saveDownloadAppInfo(
							mAppInfoEntity);
			
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the login screen on this request code starts the download.
		if (requestCode == LOGIN_REQUEST_CODE) {
			System.out.println("download");
			downLoad();
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	

	@Override
	public void onInstallReceive(Intent intent) {
		String action = intent.getAction();
		Uri uri = intent.getData();
		String packageData = null;
		if(uri != null){
			// For a package URI such as package:com.example.app, the scheme-specific part is
			// com.example.app, which is compared with the entry's package name.
			packageData = uri.getSchemeSpecificPart();
		}
        if("android.intent.action.PACKAGE_ADDED".equals(action) && packageData!=null 
        		&& mAppInfoEntity!=null && packageData.equals(mAppInfoEntity.getPackageName())) {
        	mAppInfoEntity.setAppStatus(6);
    		setAppStatus(6);
    		System.out.println("安装成功");
    		// When the second page fragment is the comment fragment and there is no connection, a
    		// network toast is shown after the install.
    		if(fragmentsList !=null && fragmentsList.size()>1){
	
    			Fragment  fragment = fragmentsList.get(1);
    			if(fragment instanceof AppDetailCommentFragment && !ConnectionUtil.isConnected(getApplicationContext())){			
    				JhUtils.showToastTips(getApplicationContext(), R.string.networkNotAvailable);
    			}
    		}
        }		
	}

	/**
	 * 经过一系列的判断，调用下载接口获取下载地址 参数 packageId 应用id，根据id获取某个应用时必传
	 */
	@Override
	public void getApkDownloadUrl(String appPackageId) {
		try {
			System.out.println("应用墙获取下载地址");
			// URL lookup order is the entity's own URL, then the one stored in the database by app
			// id, then a network request. A found URL starts the download directly and saves the
			// entity.
			mApkUrl = mAppInfoEntity.getmApkUrl();
			
			if (TextUtils.isEmpty(mApkUrl)) {
				mApkUrl = BaseDbAdapter.getInstance(getApplicationContext())
						.getDownloadUrl(mAppInfoEntity.getId());
			}
			System.out.println("应用墙下载地址：" + mApkUrl);
			if (!TextUtils.isEmpty(mApkUrl)) {
				startDownload(mApkUrl);
				BaseDbAdapter.getInstance(this).saveDownloadAppInfo(
						mAppInfoEntity);
			} else {
				System.out.println("应用墙调用下载接口");
				// The request is put at the head of the queue with this activity as callback, so
				// the parsed AppDownloadInfoEntity arrives in onResult. Note that it sends
				// mValuePackageId, not the method argument.
				HttpUtil.AddJHPostTaskToQueueHead(BasicConfig.APPWALL_DOWNLOADAPP,
						JsonFactory.getAppDownloadUrlParam(mValuePackageId),
						0, new AppDownloadParser(), this);
			}
			// The argument is used only here, to register the package id with ApkManager; it runs
			// whichever branch above was taken.
			ApkManager.getInstance().setDownUrlList(appPackageId);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取应用实体
	 */
	@Override
	public void getIntentParams() {
		Intent intent = getIntent();
		if (null != intent) {
			mAppInfoEntity = (AppInfoEntity) intent
					.getSerializableExtra("AppInfoEntity");
			if (mAppInfoEntity != null) {
				mValueTitle = mAppInfoEntity.getName();
				mValueIcon = mAppInfoEntity.getIcon();
				mValueDownloads = mAppInfoEntity.getDwnLoadCount();
				mValueSize = mAppInfoEntity.getTotalBytes();
				mValueAppid = mAppInfoEntity.getId();
				mValuePackageId = mAppInfoEntity.getPackageId();
				mPackageName = mAppInfoEntity.getPackageName();
			}
		}
	}

	/**
	 * 设置view的 value
	 */
	@Override
	public void setViewValue() {
		mTextViewTitle.setText(mValueTitle);
		mTextViewAppName.setText(mValueTitle);
		// The literal string "null" is treated as zero downloads before parsing.
		if(mValueDownloads.equals("null")){
			mValueDownloads = "0";
		}
		System.out.println(mValueDownloads);
		int count = Integer.valueOf(mValueDownloads);
		// Counts above 9999 are shown in units of 10000 with integer division, for example 25000
		// becomes 2万次下载.
		if(count > 9999){
			mTextViewAppDownloads.setText(count / 10000 + "万次下载");
		}else{
			System.out.println("应用墙设置下载次数");
			mTextViewAppDownloads.setText(mValueDownloads + "次下载");
		}
		// Bytes are converted to megabytes and rounded to two decimals, for example 2621440 bytes
		// shows as 2.5M.
		float packgeSize = Float.valueOf(mValueSize) / 1024 / 1024;
		packgeSize = (float) (Math.round(100 * packgeSize) / 100.0);
		mTextViewAppSize.setText(packgeSize + "M");
		// The icon is loaded here only when offline or when getNetworkType returns 0.
		if (!ConnectionUtil.isConnected(getApplicationContext()) 
				|| ConnectionUtil.getNetworkType() == 0) {
			ImageFetcher.getInstance(getApplicationContext()).loadImage(
					mValueIcon, mImageViewAppIcon);
		}

	}

	@Override
	public void onResult(Object result) {
		System.out.println("AppDetailActivity onResult");
		// Replies that arrive after the activity starts finishing are ignored.
		if(!isFinishing()){
		TaskEntity taskEntity = (TaskEntity) result;
		if (taskEntity.baseUrl.equals(BasicConfig.APPWALL_DOWNLOADAPP)) {
			AppDownloadInfoEntity appDownloadInfoEntity = (AppDownloadInfoEntity) taskEntity.outObject;
			// A non-empty URL bumps the stored download count by one, for example "null" becomes
			// 1. The entity is saved, the label is refreshed with the same 万 formatting, and the
			// download is started.
			mApkUrl = appDownloadInfoEntity.mApkUrl;
			System.out.println("请求结束mApkUrl:" + mApkUrl);
			if (!TextUtils.isEmpty(mApkUrl)) {
				String dwnLoadCount = mAppInfoEntity.getDwnLoadCount();
				if ("null".equals(dwnLoadCount)) {
					dwnLoadCount = "0";
				}
				mAppInfoEntity
						.setDownLoadCount(String.valueOf(Integer
								.valueOf(dwnLoadCount) + 1));
				BaseDbAdapter.getInstance(this)
						.saveDownloadAppInfo(mAppInfoEntity);
				int count = Integer
						.valueOf(mAppInfoEntity.getDwnLoadCount());
				if(count > 9999){
					mTextViewAppDownloads.setText(count / 10000 + "万次下载");
				}else{
					mTextViewAppDownloads.setText(count
							+ "次下载");
				}
				startDownload(mApkUrl);
			} else {
				// An empty URL with a server message shows that message and returns the button to
				// status 0.
				if (appDownloadInfoEntity != null
						&& appDownloadInfoEntity.mMessage != null) {
					JhUtils.showToastTips(getApplicationContext(),
							appDownloadInfoEntity.mMessage, 0);
					mAppInfoEntity.setAppStatus(0);
					setAppStatus(mAppInfoEntity.getAppStatus());
				}
			}
		}else if(taskEntity.baseUrl.equals(BasicConfig.ADD_APP_COLLECT_URL)){
			AddAppCollectResultEntity addAppCollectResultEntity = (AddAppCollectResultEntity)taskEntity.outObject;
			// Code 0 from the add-to-collection request means success; any other code shows the
			// failure toast.
			if(addAppCollectResultEntity.mCode == 0){
				Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), "收藏失败", Toast.LENGTH_SHORT).show();
			}
		}
		else if(taskEntity.baseUrl.equals(BasicConfig.ADD_OR_UPDATE_COLLECT_CATEGORYS_URL)){
			// A created or updated collection category is followed by adding this app to it on the
			// server.
			CollectionItem collectionItem = (CollectionItem)taskEntity.entityObject;
			addCollect2Server(collectionItem.Id, mAppInfoEntity.getId());
		}
		}
	}
}
