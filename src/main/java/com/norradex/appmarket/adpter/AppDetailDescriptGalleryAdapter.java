/*
 * Supplies ItemViewAdapter with gallery item views built on the given Activity; each String item
 * is passed to a view's applyData.
 */
package com.norradex.appmarket.adpter;

import android.app.Activity;

import com.norradex.appmarket.itemview.AppDetailDescriptGalleryItemView;
import com.norradex.appmarket.itemview.BaseItemView;

/**
 * 应用详情截图列表：每项一个AppDetailDescriptGalleryItemView
 */
public class AppDetailDescriptGalleryAdapter extends ItemViewAdapter<String> {

	private Activity mContext;

	public AppDetailDescriptGalleryAdapter(Activity context) {
		mContext = context;
	}

	@Override
	protected BaseItemView newItemView() {
		return new AppDetailDescriptGalleryItemView(mContext);
	}
}
