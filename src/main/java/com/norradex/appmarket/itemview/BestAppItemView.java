/*
 * Shows one item of the featured app carousel. The BaseItemView constructor calls initView, which
 * inflates bestapp_itemview and keeps the description view. It also builds a BaseItemViewManager
 * over the same content view with the "jinpin" tag and the download listener, so the manager
 * handles the title, icon, counts and download button. applyData renders the description as HTML
 * and then hands the entity to that manager.
 */
package com.norradex.appmarket.itemview;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.entity.AppInfoEntity;

/**
 * 应用精品轮播单项ItemView
 */
public class BestAppItemView extends BaseItemView {
	protected AppInfoEntity itemBean;// 数据存储其中信息用于展示界面
	protected Holder holder;
	protected View contentView;
	/**
	 * Assigned in initView, which runs inside the superclass constructor, so none of these fields
	 * may be given initializers.
	 */
	protected BaseItemViewManager manager;

	public BestAppItemView(Context context, OnClickListener downLayoutListener) {
		super(context, downLayoutListener);
	}

	public BestAppItemView(Context context) {
		super(context);
	}

	@Override
	protected void initView() {
		contentView = mInflater.inflate(R.layout.bestapp_itemview, null);
		addView(contentView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		holder = new Holder();
		holder.appDes = (TextView) contentView.findViewById(R.id.app_des);
		// The listener is non-null here only with the two-argument constructor. Otherwise the
		// manager gets null, and the button has no click listener.
		manager = new BaseItemViewManager(mContext, contentView,
				"jinpin", downLayoutListener);
	}

	@Override
	public void applyData(Object entity) {
		itemBean = (AppInfoEntity) entity;
		if (itemBean != null) {
            Log.e("Tag","应用描述："+itemBean.getDescription());
			// Unlike the app wall row, the description is parsed as HTML, so markup in it is
			// rendered rather than shown as text.
			holder.appDes.setText(Html.fromHtml(itemBean.getDescription()));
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
