/*
 * A full-screen loading placeholder that inflates the loading layout, which has a progress bar and
 * an app-name label, and adds it to fill this view. It keeps references to those children, but
 * nothing here changes them.
 */
package com.norradex.appmarket.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norradex.appmarket.R;

public class LoadingView extends RelativeLayout {
	private Context context;

	private RelativeLayout father;

	private ProgressBar progressBar;

	private TextView textName;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.loading_view, null);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		father = view;
		// The lookup searches this view's descendants, so it must follow the addView call above.
		progressBar = (ProgressBar) this.findViewById(R.id.fullLoadingPageProBar);
		textName = (TextView) this.findViewById(R.id.fullLoading_appname);
	}
}
