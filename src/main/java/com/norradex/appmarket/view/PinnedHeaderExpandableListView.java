package com.norradex.appmarket.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that keeps the header of the group at its top pinned there while the
 * group's children scroll under it; the next group's row pushes it up and takes its place. The
 * OnHeaderUpdateListener gives the header view and fills it for the group shown. A tap on the
 * pinned header opens or closes its group.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface OnHeaderUpdateListener {
		/** The header view; the same view on each call. */
		View getPinnedHeader();

		/** Fills the header for the group at the top of the list. */
		void updatePinnedHeader(int firstVisibleGroupPos);
	}

	private OnHeaderUpdateListener mHeaderUpdateListener;

	private OnScrollListener mScrollListener;

	private View mHeaderView;

	/** The group the pinned header shows, or -1 when none shows. */
	private int mHeaderGroup = -1;

	private boolean mTouchOnHeader;

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		mHeaderUpdateListener = listener;
		mHeaderView = listener == null ? null : listener.getPinnedHeader();
		refreshHeader();
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		mScrollListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		refreshHeader();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		refreshHeader();
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/** Fills, measures and places the header for the group of the first visible row. */
	private void refreshHeader() {
		int group = -1;
		if (mHeaderView != null && getExpandableListAdapter() != null && getWidth() > 0) {
			group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
		}
		mHeaderGroup = group;
		if (group < 0) {
			invalidate();
			return;
		}
		mHeaderUpdateListener.updatePinnedHeader(group);

		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		int heightSpec = lp != null && lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		int height = mHeaderView.getMeasuredHeight();

		// The next group's row, once it reaches the header, pushes the header up.
		int top = 0;
		if (group + 1 < getExpandableListAdapter().getGroupCount()) {
			int nextGroupFlat = getFlatListPosition(getPackedPositionForGroup(group + 1));
			View next = getChildAt(nextGroupFlat - getFirstVisiblePosition());
			if (next != null && next.getTop() < height) {
				top = next.getTop() - height;
			}
		}
		mHeaderView.layout(getPaddingLeft(), top, getPaddingLeft() + width, top + height);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderGroup >= 0) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	private boolean isOnHeader(MotionEvent ev) {
		return mHeaderGroup >= 0 && ev.getY() >= mHeaderView.getTop() && ev.getY() < mHeaderView.getBottom()
				&& ev.getX() >= mHeaderView.getLeft() && ev.getX() < mHeaderView.getRight();
	}

	/** Touches on the pinned header are its own: they reach none of the rows under it. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mTouchOnHeader = isOnHeader(ev);
			if (mTouchOnHeader) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchOnHeader) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchOnHeader) {
				mTouchOnHeader = false;
				if (isOnHeader(ev)) {
					toggleHeaderGroup();
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mTouchOnHeader) {
				mTouchOnHeader = false;
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** As a tap on the group's own row: the group click listener first, then open or close. */
	private void toggleHeaderGroup() {
		int group = mHeaderGroup;
		int flat = getFlatListPosition(getPackedPositionForGroup(group));
		performItemClick(mHeaderView, flat, getExpandableListAdapter().getGroupId(group));
		setSelectedGroup(group);
	}
}
