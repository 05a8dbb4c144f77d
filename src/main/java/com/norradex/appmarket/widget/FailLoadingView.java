/*
 * A load-failure placeholder that inflates the failure layout to fill itself and wires that
 * layout's button to Utils.setNetState, called with the context given to the constructor. The icon
 * and text views are looked up but nothing here changes them.
 */
package com.norradex.appmarket.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoria.sdk.common.util.Utils;
import com.norradex.appmarket.R;

public class FailLoadingView extends RelativeLayout {
	private Context context;

	private LinearLayout father;

	private ImageView netstate_icon;

	private TextView net_state_text;

	private Button set_net_button;

	public FailLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LinearLayout view = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.loadfailed_layout, null);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		father = view;
		// The inflated root is made visible regardless of the visibility set in the layout XML.
		father.setVisibility(View.VISIBLE);
		netstate_icon = (ImageView) this.findViewById(R.id.netstate_icon);
		net_state_text = (TextView) this.findViewById(R.id.net_state_text);
		set_net_button = (Button) this.findViewById(R.id.set_net_button);
		setListener(context);
	}

	/**
	 * The context is final so the anonymous click listener can still use it after the constructor
	 * returns.
	 */
	private void setListener(final Context context) {
		set_net_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.setNetState(context);
			}
		});
	}
}
