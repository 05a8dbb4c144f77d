/*
 * Lists AppCommentComment entries, each shown in an AppDetailCommentItemView, with row backgrounds
 * that alternate by position. setData keeps a shallow copy, so later edits to the caller's list do
 * not reach the adapter, but the entries are shared. Before setData is called, getCount reports 0
 * rows.
 */
package com.norradex.appmarket.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norradex.appmarket.R;
import com.norradex.appmarket.entity.AppCommentComment;
import com.norradex.appmarket.itemview.AppDetailCommentItemView;
import com.norradex.appmarket.itemview.BaseItemView;

import java.util.ArrayList;

public class AppDetailCommentAdapter extends NorradexBaseAdapter{
	
	private Context mContext;
	private ArrayList<AppCommentComment> mData;
	
	public AppDetailCommentAdapter(Context c){
		mContext = c;
	}
	
	public void setData(ArrayList<AppCommentComment> data){
		// data must not be null; ArrayList.clone copies the list but not its elements.
		mData = (ArrayList<AppCommentComment>) data.clone();
	}
	
	@Override
	public int getCount(){
		return mData != null ? mData.size() : 0;
	}
	
	@Override
	public Object getItem(int index){
		return mData != null ? mData.get(index) : null; 
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int index, View contentView, ViewGroup arg2) {
		if(contentView == null){
			contentView = new AppDetailCommentItemView(mContext);
		}
		// Even rows get appdetail_comment_bg and odd rows white, and this is set on every bind
		// because a recycled view keeps its old colour.
		if(index%2==0){
			contentView.setBackgroundColor(mContext.getResources().getColor(R.color.appdetail_comment_bg));
		}
		else{
			contentView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}
		((BaseItemView)contentView).applyData(mData.get(index));
				
		
		return contentView;
	}
}
