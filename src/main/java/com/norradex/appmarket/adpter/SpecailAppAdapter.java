package com.norradex.appmarket.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norradex.appmarket.itemview.BaseItemView;
import com.norradex.appmarket.itemview.SpecialAppItemView;

import java.util.ArrayList;

/**
 * 专题列表适配器: one SpecialAppItemView card a SpecialAppBean. setData keeps the caller's list
 * (null empties the list) and does not refresh it.
 */
public class SpecailAppAdapter extends NorradexBaseAdapter {

	private ArrayList<Object> mData;
	private Context context;

	public SpecailAppAdapter(Context c) {
		this.context = c;
	}

	public void setData(ArrayList<Object> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return mData != null ? mData.get(index) : null;
	}

	@Override
	public View getView(int index, View contentView, ViewGroup parent) {
		if (contentView == null) {
			contentView = new SpecialAppItemView(context, null);
		}
		((BaseItemView) contentView).applyData(mData.get(index));
		return contentView;
	}
}
