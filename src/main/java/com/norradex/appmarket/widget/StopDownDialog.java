package com.norradex.appmarket.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.norradex.appmarket.R;

/**
 * The exit question while downloads run: DeletApkDialog's dialog_layout without its checkbox.
 * setOnclickListener(first, second) puts first on the OK button and second on the cancel button.
 */
public class StopDownDialog extends DeletApkDialog {

	public StopDownDialog(Context context, String message) {
		super(context, message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.cbox).setVisibility(View.GONE);
	}
}
