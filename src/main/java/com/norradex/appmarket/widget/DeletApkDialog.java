/*
 * A centered, untitled confirmation dialog that shows a caller-supplied message above a checkbox
 * and OK and cancel buttons. Its views are looked up in onCreate, so getCheckStatus and
 * setOnclickListener work only after the dialog has been created, for example after show().
 */
package com.norradex.appmarket.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norradex.appmarket.R;

public class DeletApkDialog extends Dialog {

	private Button mOkBtn;

	private Button mCanncelBtn;

	private CheckBox mCheckBox;

	private TextView message;

	private View.OnClickListener okbutListener;

	private View.OnClickListener cancelbutListener;

	private String tishiYu;


	public DeletApkDialog(Context context, String tishiYu) {
		super(context, R.style.AlertDlgStyle);
		this.tishiYu = tishiYu;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setGravity(Gravity.CENTER);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_layout);
		mOkBtn = (Button) findViewById(R.id.okbut);
		mCanncelBtn = (Button) findViewById(R.id.cancelbut);
		mCheckBox = (CheckBox) findViewById(R.id.cbox);
		message = (TextView) findViewById(R.id.message);
		message.setText(tishiYu);

	}

	public boolean getCheckStatus() {
		return mCheckBox.isChecked();
	}

	/**
	 * Neither button dismisses the dialog on its own; the listeners passed in must do that if it
	 * is wanted.
	 */
	public void setOnclickListener(View.OnClickListener okListener,
			View.OnClickListener cancelListener) {
		okbutListener = okListener;
		cancelbutListener = cancelListener;
		mCanncelBtn.setOnClickListener(cancelListener);
		mOkBtn.setOnClickListener(okbutListener);
	}

}
