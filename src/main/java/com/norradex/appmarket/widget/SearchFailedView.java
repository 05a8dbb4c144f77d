package com.norradex.appmarket.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.norradex.appmarket.R;

/**
 * "Nothing found" panel of the search screen, filled from layout_view_search_failed.
 */
public class SearchFailedView extends RelativeLayout {

	public SearchFailedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_view_search_failed, this);
	}
}
