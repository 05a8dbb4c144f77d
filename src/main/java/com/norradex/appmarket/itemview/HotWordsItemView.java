/*
 * Shows one search hot word as a row: initView inflates the layout and keeps its text view, and
 * applyData writes the bound HotwordsEntity's word into it.
 */
package com.norradex.appmarket.itemview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.entity.HotwordsEntity;

/**
 * 
 * 类名称：HotWordsItemView
 * 类描述：热词的item项
 */
public class HotWordsItemView extends BaseItemView {

	private View contentView;
	private Holder holder;
	private HotwordsEntity itemBean;
	
	public HotWordsItemView(Context context) {
		super(context);
	}

	@Override
	protected void initView() {
		contentView = mInflater.inflate(R.layout.layout_view_search_hotwords_item, null);
		addView(contentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		holder = new Holder();
		
		holder.mHotwords = (TextView)contentView.findViewById(R.id.id_view_search_hotwords_item);
	}

	@Override
	public void applyData(Object entity) {
		itemBean = (HotwordsEntity)entity;
		// A null entity leaves the text from the previous bind in place.
		if (itemBean != null) {
			setTextView(itemBean.mHotword, holder.mHotwords);
		}
	}
	
	private class Holder {
		TextView mHotwords;
	}
}
