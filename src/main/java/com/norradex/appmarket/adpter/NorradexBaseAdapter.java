package com.norradex.appmarket.adpter;

import android.widget.BaseAdapter;

/**
 * Base of the app's list adapters: an item's id is its position.
 */
public abstract class NorradexBaseAdapter extends BaseAdapter {

	@Override
	public long getItemId(int position) {
		return position;
	}
}
