/*
 * Supplies ItemViewAdapter with HotWordsItemView rows; each HotwordsEntity item is passed to a
 * row's applyData.
 */
package com.norradex.appmarket.adpter;

import android.content.Context;

import com.norradex.appmarket.entity.HotwordsEntity;
import com.norradex.appmarket.itemview.BaseItemView;
import com.norradex.appmarket.itemview.HotWordsItemView;

/**
 * 搜索热词表格：每项一个HotWordsItemView
 */
public class HotWordsAdapter extends ItemViewAdapter<HotwordsEntity> {

	private Context mContext;

	public HotWordsAdapter(Context context) {
		mContext = context;
	}

	@Override
	protected BaseItemView newItemView() {
		return new HotWordsItemView(mContext);
	}
}
