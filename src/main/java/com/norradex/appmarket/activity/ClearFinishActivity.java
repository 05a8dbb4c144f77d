/*
 * Shows the message passed in the launching intent's "text" extra and closes when the back image
 * is tapped.
 */
package com.norradex.appmarket.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norradex.appmarket.R;

public class ClearFinishActivity extends Activity implements View.OnClickListener {
	
	private TextView tvDes;
	private ImageView back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clear_finish);
		tvDes = (TextView) findViewById(R.id.des);
		// A missing extra gives null, which TextView shows as empty text.
		tvDes.setText(getIntent().getCharSequenceExtra("text"));
		back = (ImageView) findViewById(R.id.iv_btn_back);
		back.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(back == v){
			finish();
		}
	}
}
