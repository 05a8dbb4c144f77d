package com.norradex.appmarket.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.norradex.appmarket.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Row of dot indicators with one child per adapter item. The orientation is left at the
 * LinearLayout default, horizontal. app holds the currently checked item's view under the key
 * "click".
 */
public class PageList extends LinearLayout {
	private BaseAdapter pageListAdapter;

	private List<HashMap<String, Object>> app = new ArrayList<HashMap<String, Object>>();

	private onItemClickListener itemClick;

	private Animation mAnimation = null;

	public PageList(Context context) {
		this(context, null);
	}

	public PageList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * position is a child index and must be in 0..getChildCount()-1, since getChildAt returns null
	 * outside that range.
	 */
	public void setCheckPage(int position) {
		View view = getChildAt(position);
		changeImageState(view, app);
	}

	private void changeImageState(View v, List<HashMap<String, Object>> list) {
		int leng = list.size();
		for (int i = 0; i < leng; i++) {
			View view = (View) list.get(i).get("click");
			view.findViewById(R.id.dot).setBackgroundResource(
					R.drawable.btn_banner_unchecked);
			list.remove(i);
		}
		v.findViewById(R.id.dot).setBackgroundResource(
				R.drawable.btn_banner_check);
		// Loaded once and reused. reset() restarts it each time a dot is checked.
		if (mAnimation == null) {
			mAnimation = AnimationUtils.loadAnimation(getContext(),
					R.anim.wave_scale);
		}
		if (mAnimation != null) {
			mAnimation.reset();
			v.setAnimation(mAnimation);
			mAnimation.start();
		}
		v.setVisibility(VISIBLE);
		HashMap<String, Object> b = new HashMap<String, Object>();
		b.put("click", v);
		list.add(b);
	}

	private void bindLinearLayout() {
		int length = pageListAdapter.getCount();
		app.clear();
		// A new adapter replaces the dots of the last one.
		removeAllViews();
		for (int i = 0; i < length; i++) {
			// Each item view is built fresh with no convertView and no parent, so the adapter must
			// not rely on either.
			final View view = pageListAdapter.getView(i, null, null);
			final int index = i;
			// The first item starts checked and is recorded in app, so the next setCheckPage
			// unchecks it.
			if (i == 0) {
				HashMap<String, Object> b = new HashMap<String, Object>();
				b.put("click", view);
				app.add(b);
				view.findViewById(R.id.dot).setBackgroundResource(
						R.drawable.btn_banner_check);
			}
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (itemClick != null) {
						itemClick.onItemClick(index, view);
					}
				}
			});
			LayoutParams parms = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// The margin is in pixels, not dp, so the gap between dots varies with screen density.
			parms.leftMargin = 12;
			addView(view, parms);
		}
	}

	public void setAdapterForPageList(BaseAdapter adapter) {
		pageListAdapter = adapter;
		bindLinearLayout();
	}

	public BaseAdapter getAdapterForPageList() {
		return pageListAdapter;
	}

	public void setOnItemClick(onItemClickListener click) {
		itemClick = click;
	}

	public interface onItemClickListener {
		void onItemClick(int index, View v);
	}

}
