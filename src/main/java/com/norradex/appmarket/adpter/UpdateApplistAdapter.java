/*
 * Feeds a list of AppInfoEntity into UpdateAppListItemView rows built in state 0. Each row's
 * update, ignore and cancel clicks arrive at this adapter, which passes them with the row index to
 * an optional outside listener. setData does not refresh the view, so callers must call
 * notifyDataSetChanged themselves.
 */
package com.norradex.appmarket.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.itemview.UpdateAppListItemView;

import java.util.ArrayList;

public class UpdateApplistAdapter extends BaseAdapter implements UpdateAppListItemView.OnViewClickListener {
	
	private Context mContext;
	private ArrayList<AppInfoEntity> mData;
	private UpdateAppListItemView.OnViewClickListener mListener;

	public UpdateApplistAdapter(Context context) {
		this.mContext = context;
	}
	public void setData(ArrayList<AppInfoEntity> data) {
		mData = data;
	}
	public void setViewClickListener(UpdateAppListItemView.OnViewClickListener listener) {
		mListener = listener;
	}
	@Override
	public int getCount() {
		// Until setData is called, the list is shown as empty.
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int postion) {
		return mData != null ? mData.get(postion) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row view is created once and registers this adapter as its click listener; recycled
		// views keep that registration.
		if (convertView == null) {
			// item view state 0: list of updatable apps
			convertView = new UpdateAppListItemView(mContext, 0);
			((UpdateAppListItemView)convertView).setOnViewClickListener(this);
		}
		if (mData != null) {
			((UpdateAppListItemView) convertView).applyData(mData.get(position), position);
		}
		
		return convertView;
	}

	@Override
	public void onUpdateClick(int item) {
		// Clicks are dropped when no outside listener has been set.
		if (mListener != null) {
			mListener.onUpdateClick(item);
		}
	}

	@Override
	public void onIngoreClick(int item) {
		if (mListener != null) {
			mListener.onIngoreClick(item);
		}
	}
	@Override
	public void onCancelClick(int item) {
		if (mListener != null) {
			mListener.onCancelClick(item);
		}
	}
}
