/*
 * Shows one app in a topic's detail list by inflating the shared app row layout and passing the
 * AppInfoEntity to a BaseItemViewManager built with the row view, the "jinpin" tag and the
 * download listener.
 */
package com.norradex.appmarket.itemview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.norradex.appmarket.R;
import com.norradex.appmarket.entity.AppInfoEntity;

/**
 * 专题详情列表item
 */
public class SpecialInfoItemView extends BaseItemView{
    private AppInfoEntity itemBean;
	private View contentView;

    public SpecialInfoItemView(Context context, OnClickListener downLayoutListener) {
        super(context, downLayoutListener);
    }
    
    public SpecialInfoItemView(Context context) {
        super(context);
    }

	private BaseItemViewManager manager;
	@Override
	protected void initView() {
		contentView = mInflater.inflate(R.layout.baseapp_itemview, null);
		addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Receives downLayoutListener as the base class holds it, which only the two-argument
		// constructor passes on.
		manager=new BaseItemViewManager(mContext,contentView,"jinpin", downLayoutListener);
		contentView.setBackgroundResource(R.drawable.line_body);
	}

	@Override
	public void applyData(Object data) {
		itemBean=(AppInfoEntity)data;
		if (itemBean != null) {
			// Null data is skipped, and the manager receives the object as it was passed in.
			manager.applyData(data);
		}
	}
}
