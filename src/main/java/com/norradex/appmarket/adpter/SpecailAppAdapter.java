package com.norradex.appmarket.adpter;

import android.content.Context;

import com.norradex.appmarket.itemview.BaseItemView;
import com.norradex.appmarket.itemview.SpecialAppItemView;

/**
 * 专题列表适配器: one SpecialAppItemView card a SpecialAppBean. setData keeps the caller's list
 * (null empties the list) and does not refresh it.
 */
public class SpecailAppAdapter extends ItemViewAdapter<Object> {

	private Context context;

	public SpecailAppAdapter(Context c) {
		this.context = c;
	}

	@Override
	protected BaseItemView newItemView() {
		return new SpecialAppItemView(context, null);
	}
}
