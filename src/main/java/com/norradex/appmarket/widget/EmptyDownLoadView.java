/*
 * A RelativeLayout that inflates an empty-state layout filling itself and exposes setters for its
 * icon, tip text and button visibility; a click on the button is forwarded to the callback set
 * through setGotoDownloadCallback, if there is one.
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

import com.norradex.appmarket.R;

/**
 * Empty-list panel from emptydown_layout: an icon, a tip and a "go download" button that calls
 * the IGotoDownloadCallback.
 */
public class EmptyDownLoadView extends RelativeLayout {

	public interface IGotoDownloadCallback {
		void onGotoDownloadViewClicked();
	}

	private ImageView mEmptyIcon;

	private TextView mEmptyText;

	private Button mGotoDownload;

	private IGotoDownloadCallback mCallback;

	public EmptyDownLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated without a parent, so the MATCH_PARENT params given to addView apply; the
		// layout's root must be a LinearLayout or the cast fails.
		LinearLayout view = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.emptydown_layout, null);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// These lookups run after addView, since findViewById searches only views already attached
		// under this layout.
		mEmptyIcon = (ImageView) findViewById(R.id.empty_icon);
		mEmptyText = (TextView) findViewById(R.id.empty_text);
		mGotoDownload = (Button) findViewById(R.id.goto_download);
		mGotoDownload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback may be set after construction or never; a click before then does
				// nothing.
				if (mCallback != null) {
					mCallback.onGotoDownloadViewClicked();
				}
			}
		});
	}

	public void setEmptyIcon(int drawableId) {
		mEmptyIcon.setImageResource(drawableId);
	}

	public void setEmptyTips(int stringId) {
		mEmptyText.setText(stringId);
	}

	/** visibility: View.VISIBLE, INVISIBLE or GONE, for the "go download" button. */
	public void setGotoDownloadVisiable(int visibility) {
		mGotoDownload.setVisibility(visibility);
	}

	/** The same setter under the name that AppIgnoreFragment calls. */
	public void setGotoDownloadInVisiable(int visibility) {
		setGotoDownloadVisiable(visibility);
	}

	public void setGotoDownloadCallback(IGotoDownloadCallback callback) {
		mCallback = callback;
	}
}
