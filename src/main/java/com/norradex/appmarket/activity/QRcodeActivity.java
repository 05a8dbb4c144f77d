/*
 * Hosts a QR code scan view that is started whenever the activity becomes visible and stopped when
 * it is hidden. A successful decode ends the activity at once, handing the text back to the caller
 * in an Intent extra named "qrcodeResult". A failed decode only records a failed state and stores
 * a retry prompt as the result view's tag. The confirm and cancel buttons then act on the recorded
 * state through dealScanResult: confirm either uses the result or restarts scanning, and cancel
 * closes the activity. startQRcodeScan does nothing while mQrcode_scan is null, so scanning begins
 * only after findView has looked up the view.
 */
package com.norradex.appmarket.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.zxing.decoding.IDecodeResult;
import com.jh.zxing.view.QRCodeScanView;
import com.norradex.appmarket.R;
import com.norradex.appmarket.base.BaseActivity;

/**
 * 二维码扫描
 */
public class QRcodeActivity extends BaseActivity implements View.OnClickListener{
	private QRCodeScanView 	mQrcode_scan 			= null;
	
	private RelativeLayout mLayoutResult			= null;
	private TextView 	   mTextViewResult 			= null;
	private TextView 	   mTextViewConfirm 		= null;
	private TextView 	   mTextViewCancle 			= null;
	
	//扫描二维码返回文本
	private final int TAG_SCAN_RESULT_SUCCESS	= 0;
	private final int TAG_SCAN_RESULT_FAILED	= 1;
	
	//扫描类型
	private final int TAG_SCAN_TYPE_TEXT 		= 0;
	private final int TAG_SCAN_TYPE_URL 		= 1;
	
	/**
	 * Chooses in dealScanResult between copying mResult to the clipboard (text) and opening it in
	 * WebActivity (URL); it starts as text.
	 */
	private int 		mScanType 				= TAG_SCAN_TYPE_TEXT;
	/**
	 * Starts as success; the decoder's failed callback switches it to failed, which makes the
	 * confirm button restart scanning instead of acting on mResult.
	 */
	private int			mScanResult 			= TAG_SCAN_RESULT_SUCCESS;
	private String 		mResult 				= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_qrcode);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with stopQRcodeScan in onStop, so each return to the foreground registers a fresh
		// listener and starts scanning again.
		startQRcodeScan();
	}
	
	@Override
	protected void onStop() {
		stopQRcodeScan();
		super.onStop();
	}
	
	@Override
	protected void findView() {
		mQrcode_scan 				= (QRCodeScanView) findViewById(R.id.id_activity_qrcode_scan);
		mTextViewResult 			= (TextView)findViewById(R.id.id_activity_qrcode_result_view);
		mTextViewConfirm 			= (TextView)findViewById(R.id.id_activity_qrcode_result_confirm);
		mTextViewCancle 			= (TextView)findViewById(R.id.id_activity_qrcode_result_cancle);
		mLayoutResult 				= (RelativeLayout)findViewById(R.id.id_activity_qrcode_result_layout);
		
		// The result panel starts hidden; dealScanResult hides it again before rescanning.
		mLayoutResult.setVisibility(View.GONE);		//扫描结果界面隐藏
	}
	
	@Override
	protected void setListener() {
		mTextViewConfirm.setOnClickListener(this);
		mTextViewCancle.setOnClickListener(this);
	}
	
	@Override
	protected void initData() {
		
	}

	@Override
	protected void hideDevelopmentVersion() {
		
	}
	
	/**
	 * 开启扫描
	 */
	private void startQRcodeScan(){
		if(mQrcode_scan != null){
			// A new listener replaces the previous one on each start, so only the latest callbacks
			// run.
			mQrcode_scan.setListener(new IDecodeResult() {
				@Override
				public void failed() {
					mTextViewResult.setTag("二维码扫描失败，是否重试");
					mScanResult = TAG_SCAN_RESULT_FAILED;
				}
				@Override
				public void success(String result) {
					// 将扫描结果返回给调用方
					Intent data = new Intent();
					data.putExtra("qrcodeResult", result);
					// Result code 0 equals Activity.RESULT_CANCELED; callers read the decoded text
					// from the qrcodeResult extra.
					setResult(0, data);
					finish();
				}

				@Override
				public void productQuery(String qrCode) {
				}
			});
			mQrcode_scan.startScan();
		}
	}
	
	/**
	 * 关闭扫描
	 */
	private void stopQRcodeScan(){
		if(mQrcode_scan != null){
			mQrcode_scan.stopScanWithHome();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_activity_qrcode_result_confirm:
			dealScanResult();
			break;
		case R.id.id_activity_qrcode_result_cancle:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void dealScanResult(){
		// On success the activity closes after acting on mResult; on failure it hides the result
		// panel and restarts the scan with a new listener.
		if(mScanResult == TAG_SCAN_RESULT_SUCCESS){
			if(mScanType == TAG_SCAN_TYPE_TEXT){
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(mResult);
				Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
			}else{
				WebActivity.startWebActivity(this, mResult, false, "", false);
			}
			finish();
		}else{
			mLayoutResult.setVisibility(View.GONE);
			startQRcodeScan();
		}
	}
	
}
