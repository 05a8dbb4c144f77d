/*
 * Helper of the stand-in screens below (not a class of the maker's SDK): a plain screen that
 * shows only its title; subclasses add their views to content.
 */
package com.jh.app.util;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleActivity extends Activity {

	private final int titleResId;
	protected LinearLayout content;

	protected TitleActivity(int titleResId) {
		this.titleResId = titleResId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(titleResId);
		content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(titleResId);
		title.setTextSize(20);
		content.addView(title);
		setContentView(content);
	}
}
