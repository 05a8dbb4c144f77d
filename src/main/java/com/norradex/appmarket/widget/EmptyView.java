/*
 * A placeholder for empty content that inflates the empty-state layout and adds it as a single
 * child filling this view in both directions.
 */
package com.norradex.appmarket.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.norradex.appmarket.R;

public class EmptyView extends RelativeLayout {
	private Context context;

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.layout_view_empty, null);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}
}
