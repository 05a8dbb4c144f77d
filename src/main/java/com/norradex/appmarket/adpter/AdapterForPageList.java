/*
 * Sizes the indicator by the list it was given; item contents never affect the views, so only the
 * list's size matters.
 */
package com.norradex.appmarket.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norradex.appmarket.R;

import java.util.ArrayList;

/**
 * The dots of widget.PageList: one pagelist_layout (with its view "dot") an item.
 */
public class AdapterForPageList extends NorradexBaseAdapter {

	private LayoutInflater inflater;

	private ArrayList<Object> data;

	public AdapterForPageList(Context context, ArrayList<Object> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		// Null data counts as no dots.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Position is not used: a recycled view is returned as it is, since every dot is the same
		// inflated layout.
		return convertView != null ? convertView : inflater.inflate(R.layout.pagelist_layout, parent, false);
	}
}
