/*
 * Shows the URL passed in the launch Intent in a full-screen WebView, with an optional title bar
 * and close icon set by Intent extras. Callers build the Intent with startWebActivity or
 * getIntent. onCreate reads the extras before the layout is set, and findView then configures the
 * views and loads the URL. HelloWebViewClient and the retry click share the isfail flag and call
 * setViewShowStatus, which switches between a loading overlay, a failure overlay and the page
 * itself.
 */
package com.norradex.appmarket.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.download.AppDownLoader;
import com.norradex.appmarket.R;
import com.norradex.appmarket.base.BaseActivity;

public class WebActivity extends BaseActivity implements View.OnClickListener {

	public static final String WEBVIEW_LINK = "webViewLink";
	public static final String NAME_INTENT_EXTRA_IS_TITLE_VISIABLE = "isTitleVisiable";
	public static final String NAME_INTENT_EXTRA_TITLE_NAME = "titleName";
	public static final String NAME_INTENT_EXTRA_IS_CLOSEICON_VISIABLE = "isCloseIconVisiable";
	private String ulrLink = null;
	private WebView mWebView;
	/**
	 * Set by onReceivedError and read by onPageFinished to choose the failure or success overlay.
	 * It is cleared when a page starts and when the user retries.
	 */
	private boolean isfail = false;
	//以下部分是标题
	private boolean isTitleVisiable = false;
	private boolean isCloseIconVisiable = false;
	private String mTitleName = null;
	private View mTitleInclude = null;
	private RelativeLayout mTitleLayout = null;
	private TextView mTitleText = null;
	
    private ImageView mImageViewClose = null;
    private ImageView mTitleBack;

	//数据 加载中
	private final static int LOADING = 0x00;
	//数据加载失败
	private static final int FAILLOUDING = 0x01;
	//成功 显示数据
	private final static int SUCCESS = 0x02;
	//Html页面加载框
	private View fullscreLoading;
	//失败页面
	private View fullscreenFailLoading;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The extras are read before the layout is set up, so the title flags and ulrLink already
		// hold their values when findView reads them.
		getIntentParams();
		setContentView(R.layout.web_layout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mWebView is only assigned in findView, so the null check covers a destroy that happens
		// before the views were bound.
		if (mWebView != null) {
			mWebView.removeAllViews();
			mWebView.destroy();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back first steps through pages visited inside the WebView. Only when there is no history
		// does it fall through to the default handling, which ends the activity. Other keys always
		// take the default path.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			result =  true;
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/**
	 * 
	 * @param externalActivity
	 * @param url
	 * @param isTitleVisiable 是否设置标题是否可见 
	 * @param titleName 标题内容
	 * @param isCloseIconVisiable 是否可见叉号
	 */
	public static void startWebActivity(Context externalActivity, String url, boolean isTitleVisiable, String titleName, boolean isCloseIconVisiable){
		System.out.println(url);
		// Stores the four values under the keys that getIntentParams reads. A null titleName or
		// url is stored as null.
		Intent iWebIntent = new Intent(externalActivity, WebActivity.class);
		
		iWebIntent.putExtra(NAME_INTENT_EXTRA_IS_CLOSEICON_VISIABLE, isCloseIconVisiable);
		iWebIntent.putExtra(NAME_INTENT_EXTRA_IS_TITLE_VISIABLE, isTitleVisiable);
		iWebIntent.putExtra(NAME_INTENT_EXTRA_TITLE_NAME, titleName);
		iWebIntent.putExtra(WEBVIEW_LINK, url);
		externalActivity.startActivity(iWebIntent);
	}
	/**
	 * 
	 * @param externalActivity
	 * @param url
	 * @param isTitleVisiable 是否设置标题是否可见 
	 * @param titleName 标题内容
	 * @param isCloseIconVisiable 是否可见叉号
	 */
	public static Intent getIntent(Context externalActivity, String url, boolean isTitleVisiable, String titleName, boolean isCloseIconVisiable){
		// Builds the same Intent as startWebActivity but returns it without starting it. Its five
		// parameters keep it apart from the inherited no-argument getIntent.
		Intent iWebIntent = new Intent(externalActivity, WebActivity.class);
		
		iWebIntent.putExtra(NAME_INTENT_EXTRA_IS_CLOSEICON_VISIABLE, isCloseIconVisiable);
		iWebIntent.putExtra(NAME_INTENT_EXTRA_IS_TITLE_VISIABLE, isTitleVisiable);
		iWebIntent.putExtra(NAME_INTENT_EXTRA_TITLE_NAME, titleName);
		iWebIntent.putExtra(WEBVIEW_LINK, url);
		return iWebIntent;
	}

	private void getIntentParams() {
		// Calls the inherited Activity.getIntent(). Missing booleans default to false, which hides
		// the title bar and the close icon. A missing URL leaves ulrLink null, and findView turns
		// that into the failure overlay.
		Intent intent = getIntent();
		if (intent != null) {
			isCloseIconVisiable = intent.getBooleanExtra(NAME_INTENT_EXTRA_IS_CLOSEICON_VISIABLE, false);
			isTitleVisiable = intent.getBooleanExtra(NAME_INTENT_EXTRA_IS_TITLE_VISIABLE, false);
			mTitleName = intent.getStringExtra(NAME_INTENT_EXTRA_TITLE_NAME);
			ulrLink  = intent.getStringExtra(WEBVIEW_LINK);
		}
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps every navigation inside this WebView
			// instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// If an error was reported during the load, isfail is still true here, so the failure
			// overlay stays up. For example, a host lookup failure calls onReceivedError and then
			// onPageFinished, and both end on the failure overlay.
			if (isfail) {
				setViewShowStatus(FAILLOUDING);
			} else {
				setViewShowStatus(SUCCESS);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			isfail = false;
			setViewShowStatus(LOADING);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			try {
				// Every error code marks the load as failed. Only the listed codes also show a
				// toast and switch to the failure overlay at once; the others wait for
				// onPageFinished.
				isfail = true;
				if (errorCode == WebViewClient.ERROR_BAD_URL
						|| //
						errorCode == WebViewClient.ERROR_CONNECT
						|| //
						errorCode == WebViewClient.ERROR_HOST_LOOKUP //
						|| errorCode == WebViewClient.ERROR_IO
						|| //
						errorCode == WebViewClient.ERROR_TIMEOUT//
						|| errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME//
						|| errorCode == WebViewClient.ERROR_TOO_MANY_REQUESTS) {
					Toast.makeText(WebActivity.this,
							getString(R.string.getDataFailure),
							Toast.LENGTH_SHORT).show();
					setViewShowStatus(FAILLOUDING);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void findView() {
        //标题部分
        mTitleInclude = findViewById(R.id.id_activity_web_title);
        mTitleLayout = (RelativeLayout) mTitleInclude.findViewById(R.id.id_layout_title);
        mTitleText =  (TextView) mTitleInclude.findViewById(R.id.id_title_name);
        mTitleBack = (ImageView) mTitleInclude.findViewById(R.id.id_title_back_image);
        mTitleBack.setOnClickListener(this);
        // A hidden title removes the whole included layout. When the title is shown, a null or
        // empty name keeps the text the layout defines.
        if (!isTitleVisiable) {
            mTitleInclude.setVisibility(View.GONE);
		}else {
            mTitleInclude.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mTitleName)) {
                mTitleText.setText(mTitleName);
			}
		}
        // The close icon is looked up in the whole layout, not in the title include, so its
        // visibility is set separately from the title bar.
        mImageViewClose = (ImageView) findViewById(R.id.id_title_close_image);
        mImageViewClose.setOnClickListener(this);
        if (isCloseIconVisiable) {
            mImageViewClose.setVisibility(View.VISIBLE);
		}else {
            mImageViewClose.setVisibility(View.GONE);
		}
        //网页部分
		fullscreLoading = findViewById(R.id.fullscreen_loading);
		fullscreenFailLoading = findViewById(R.id.fullscreen_failloading);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Only the download's URL and MIME type are passed on; the user agent, disposition
				// and length are ignored.
				new AppDownLoader(WebActivity.this).downLoadAppOnNotify(url, mimetype);
			}
		});
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setBackgroundColor(Color.WHITE);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");

		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().supportMultipleWindows();
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The cache mode prefers cached resources, but the cache is emptied right after, including
		// disk files.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.clearCache(true);
		mWebView.clearFocus();
		mWebView.clearView();

		// The client is attached before the first loadUrl, so that load's callbacks already drive
		// the overlays. With no URL, nothing loads and the failure overlay shows at once.
		mWebView.setWebViewClient(new HelloWebViewClient());
		if (ulrLink != null) {
			mWebView.loadUrl(ulrLink);
		}else {
			setViewShowStatus(FAILLOUDING);
		}
	}

	@Override
	protected void setListener() {
		fullscreenFailLoading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 重试前清除失败标记
				isfail = false;
				// Reloads the current page. onPageStarted then swaps in the loading overlay.
				mWebView.reload();
			}
		});
	}

	@Override
	protected void initData() {
	}

	/**
	 * 让正在加载图片和更新数据失败图片显示或消失
	 * @param isShow
	 */
	private void setViewShowStatus(int isShow){
		// SUCCESS hides both overlays to reveal the page. Any value other than the three constants
		// leaves the overlays unchanged.
		switch (isShow) {
			case LOADING:
				fullscreLoading.setVisibility(View.VISIBLE);
				fullscreenFailLoading.setVisibility(View.GONE);
				break;
			case FAILLOUDING:
				fullscreLoading.setVisibility(View.GONE);
				fullscreenFailLoading.setVisibility(View.VISIBLE);
				break;
			case SUCCESS:
				fullscreLoading.setVisibility(View.GONE);
				fullscreenFailLoading.setVisibility(View.GONE);
				break;

			default:
				break;
		}
	}

	@Override
	protected void hideDevelopmentVersion() {

	}

	@Override
	public void onClick(View v) {
		// Both title icons finish the activity directly, unlike the back key, which first walks
		// the WebView history.
		switch (v.getId()) {
			case R.id.id_title_close_image:
				finish();
				break;
			case R.id.id_title_back_image:
				finish();
				break;
	
			default:
				break;
		}
	}
}
