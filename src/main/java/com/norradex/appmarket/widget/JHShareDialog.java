/*
 * A centered, untitled share dialog offering several share targets plus a "more" entry. The
 * constructor ties the shared ShareBaseUtil instance to this dialog's context. setShareContent
 * loads the text to share and needs to run before the user taps a target. Each of three target
 * clicks checks whether the matching app package is installed, then shares through ShareBaseUtil
 * or shows a short toast, and then dismisses. The messaging target skips that check, and the
 * "more" entry only notifies the registered IShareMoreCallback before dismissing.
 */
package com.norradex.appmarket.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jh.common.messagecenter.PacketManagerImp;
import com.jh.common.share.ShareBaseUtil;
import com.norradex.appmarket.R;

public class JHShareDialog extends Dialog {
	
	private Context mContext = null;
	
	private LinearLayout mViewShareQQ = null;
	
	private LinearLayout mViewShareWX = null;
	
	private LinearLayout mViewShareWB = null;
	
	private LinearLayout mViewSharemms = null;
	
	private LinearLayout mViewMore = null;

	private ShareBaseUtil shareBaseUtil;
	
	/**
	 * This field is public and is also set through setShareMoreCallback; it may stay null, which
	 * the click handler checks.
	 */
	public IShareMoreCallback mCallback = null;
	public JHShareDialog(Context context) {
	    super(context, R.style.AlertDlgStyle);
	    mContext = context;
	    // getInstance receives the application context, then setContext passes this dialog's own
	    // context to the same instance.
	    shareBaseUtil = ShareBaseUtil.getInstance(mContext.getApplicationContext());
	    shareBaseUtil.setContext(mContext);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setGravity(Gravity.CENTER);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.layout_view_shareview);
		initView();
	}
	
	private void initView(){
		mViewMore = (LinearLayout)findViewById(R.id.id_view_shareview_more);
		mViewMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mCallback != null){
					mCallback.onShareMoreCallback();
				}
				// The dialog is dismissed whether or not a callback is registered.
				dismiss();
			}
		});
		mViewShareQQ = (LinearLayout)findViewById(R.id.id_view_shareview_qq);
		mViewShareQQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (PacketManagerImp.getInstance(getContext()).isExist("com.tencent.mobileqq")) { 
					shareBaseUtil.shareToQQ();
				}else{
					Toast.makeText(getContext(), "请安装qq客户端再使用该分享", Toast.LENGTH_SHORT).show();
				}
				dismiss();
			}
		});
		mViewShareWX = (LinearLayout)findViewById(R.id.id_view_shareview_weixin);
		mViewShareWX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (PacketManagerImp.getInstance(getContext()).isExist("com.tencent.mm")) { 
					shareBaseUtil.shareToWeiXin();
				}else{
					Toast.makeText(getContext(), "请安装微信客户端再使用该分享", Toast.LENGTH_SHORT).show();
				}
				dismiss();
			}
		});
		mViewShareWB = (LinearLayout)findViewById(R.id.id_view_shareview_weibo);
		mViewShareWB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (PacketManagerImp.getInstance(getContext()).isExist("com.sina.weibo")) { 
					shareBaseUtil.shareToSinaWB();
				}else{
					Toast.makeText(getContext(), "请安装新浪微博客户端再使用该分享", Toast.LENGTH_SHORT).show();
				}
				dismiss();
			}
		});
		mViewSharemms = (LinearLayout)findViewById(R.id.id_view_shareview_mms);
		mViewSharemms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This target shares without an install check, naming its package directly.
				shareBaseUtil.shareToOtherApps("com.android.mms");
				dismiss();
			}
		});
	}
	
	public void setShareContent(String shareContent) {
		// Only the third argument carries the content; the other three are passed as null.
		this.shareBaseUtil.setShareContent(null, null, shareContent, null);
	}
	
	public void setShareMoreCallback(IShareMoreCallback callback){
		this.mCallback = callback;
	}
}
