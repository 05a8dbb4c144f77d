/*
 * A pull-to-refresh indicator row that picks its three state labels once, by whether it sits at
 * the start or the end of the list, then switches among the pull, release and refreshing states
 * through its package-private methods. reset returns it to the pull state with the arrow shown and
 * the spinner hidden; refreshing swaps the arrow for the spinner.
 */
package com.norradex.appmarket.widget.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norradex.appmarket.R;

/**
 * Header (pull from start) or footer (pull from end) of a PullToRefreshBase: an arrow or a
 * spinner, the state text and the last-updated label under it.
 */
class LoadingLayout extends FrameLayout {

	private ImageView mHeaderImage;

	private ProgressBar mHeaderProgress;

	private TextView mHeaderText;

	private TextView mSubHeaderText;

	private final boolean mFromEnd;

	private final String mPullLabel;

	private final String mReleaseLabel;

	private final String mRefreshingLabel;

	LoadingLayout(Context context, boolean fromEnd) {
		super(context);
		mFromEnd = fromEnd;
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
		mHeaderImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) findViewById(R.id.pull_to_refresh_text);
		mSubHeaderText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
		// The labels are final and chosen here, so a layout cannot switch between header and
		// footer later.
		if (fromEnd) {
			mPullLabel = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_from_bottom_release_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label);
		} else {
			mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
		}
		// Puts the views into the pull state before first display.
		reset();
	}

	/** The arrow points the way of the pull, and turns round once a release would refresh. */
	void pullToRefresh() {
		mHeaderText.setText(mPullLabel);
		// Rotation is absolute, not cumulative, so repeated calls leave the arrow at 0 or 180
		// degrees.
		mHeaderImage.setRotation(mFromEnd ? 180 : 0);
	}

	void releaseToRefresh() {
		mHeaderText.setText(mReleaseLabel);
		mHeaderImage.setRotation(mFromEnd ? 0 : 180);
	}

	void refreshing() {
		mHeaderText.setText(mRefreshingLabel);
		mHeaderImage.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
	}

	void reset() {
		// Sets text and rotation first, then restores the visibility that refreshing changed.
		pullToRefresh();
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
	}

	void setLastUpdatedLabel(CharSequence label) {
		mSubHeaderText.setText(label);
		// An empty or null label hides the line so it takes no space.
		mSubHeaderText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	void setTextColor(int color) {
		mHeaderText.setTextColor(color);
	}

	void setSubTextColor(int color) {
		mSubHeaderText.setTextColor(color);
	}

	void setLoadingDrawable(Drawable drawable) {
		mHeaderImage.setImageDrawable(drawable);
	}
}
