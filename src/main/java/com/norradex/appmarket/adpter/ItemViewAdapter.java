/*
 * Binds each list item to a reusable BaseItemView: the subclass makes the views, and this class
 * counts items and rebinds a view for each position.
 */
package com.norradex.appmarket.adpter;

import android.view.View;
import android.view.ViewGroup;

import com.norradex.appmarket.itemview.BaseItemView;

import java.util.ArrayList;

/**
 * 一项一个BaseItemView的列表适配器：子类只给出新建项视图的方法。setData(null) 清空列表
 */
public abstract class ItemViewAdapter<T> extends NorradexBaseAdapter {

	private ArrayList<T> mData = new ArrayList<T>();

	/**
	 * Keeps the caller's list itself, so the list view must be refreshed afterwards.
	 */
	public void setData(ArrayList<T> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData != null ? mData.get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is assumed to be one made by newItemView, so every item view of this
		// adapter must be a BaseItemView.
		if (convertView == null) {
			convertView = newItemView();
		}
		((BaseItemView) convertView).applyData(mData.get(position));
		return convertView;
	}

	protected abstract BaseItemView newItemView();
}
