/*
 * Shows one app row in the app wall list. The BaseItemView constructor calls initView, which
 * inflates home_appwall_itemview and keeps the description text. It also builds an
 * AppWallBaseItemViewManager over the same content view, with the "appwall" tag and the download
 * listener. applyData sets the description itself and hands the same entity to that manager, and
 * showOrderView is passed straight to it.
 */
package com.norradex.appmarket.itemview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.entity.AppInfoEntity;

/**
 * 应用墙列表itemView
 */
public class AppWallItemView extends BaseItemView {
	/**
	 * Set only by applyData; stays null until a non-null entity is bound.
	 */
	protected AppInfoEntity itemBean;// 数据存储其中信息用于展示界面
	/**
	 * These fields have no initializers on purpose: initView runs inside the superclass
	 * constructor, and an initializer such as "= null" would run afterwards and erase what
	 * initView assigned.
	 */
	protected Holder holder;
	protected View contentView;
	protected AppWallBaseItemViewManager manager;

	public AppWallItemView(Context context, OnClickListener downLayoutListener) {
		super(context, downLayoutListener);
	}

	public AppWallItemView(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		contentView = mInflater.inflate(R.layout.home_appwall_itemview, null);
		addView(contentView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		holder = new Holder();
		holder.appDes = (TextView) contentView.findViewById(R.id.app_des);
		// downLayoutListener is already set at this point only when the two-argument constructor
		// was used; with the one-argument constructor the manager receives null.
		manager = new AppWallBaseItemViewManager(mContext, contentView,
				"appwall", downLayoutListener);
	}

	@Override
	public void applyData(Object entity) {
		itemBean = (AppInfoEntity) entity;
		// A null entity leaves the row showing whatever it was bound to before.
		if (itemBean != null) {
			setTextView(itemBean.getDescription(), holder.appDes);
			manager.applyData(entity);
		}
	}

	public void showOrderView(int position) {
		manager.showOrderView(position);
	}

	protected class Holder {
		TextView appDes;
	}
}
