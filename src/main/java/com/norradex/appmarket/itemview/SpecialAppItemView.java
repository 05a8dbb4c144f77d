/*
 * Shows one special-topic list entry: a title, a description and a banner image from a
 * SpecialAppBean. The banner is sized to the screen width when the view is built.
 */
package com.norradex.appmarket.itemview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinoria.sdk.common.util.Logg;
import com.prinoria.sdk.common.util.Utility;
import com.norradex.appmarket.R;
import com.norradex.appmarket.entity.SpecialAppBean;

/**
 * 单个专题列表item
 */
public class SpecialAppItemView extends BaseItemView {
    private SpecialAppBean itemBean;
	private Holder holder;
	private View contentView;
	public SpecialAppItemView(Context context, OnClickListener downLayoutListener) {
		super(context);
	}

	protected void initView() {
		contentView = mInflater.inflate(R.layout.specialapp_itemview, null);
		addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		holder = new Holder();
		holder.appTitle=(TextView)contentView.findViewById(R.id.app_title);
		holder.appDes=(TextView)contentView.findViewById(R.id.app_des);
		holder.forcusIcon=(ImageView)contentView.findViewById(R.id.forcus_icon);
		// Sized once in initView, so every bound item shares the same banner dimensions.
		setFocusViewScale(holder.forcusIcon);
	}

	@Override
	public void applyData(Object data) {
		// A null data casts without error and leaves the views unchanged.
		itemBean=(SpecialAppBean)data;
		if (itemBean != null) {
			setTextView(itemBean.getName(),holder.appTitle);
			setTextView(itemBean.getDescription(),holder.appDes);
			Logg.d("huashao",itemBean.getTopicImg());
			// The banner loads with -1 as the placeholder argument.
			setImage(holder.forcusIcon,itemBean.getTopicImg(),-1);
		}
	}

	private class Holder {
		TextView appTitle;
		TextView appDes;
		ImageView forcusIcon;
	}

    /**
     * Uses the screen width minus two 7 dp margins and a height of one third of that (232/696). A
     * 1080 px screen with 21 px margins gives a width of 1038 and a height of 1038*232/696 = 346.
     * mContext must be an Activity.
     */
    private void setFocusViewScale(View view) {
        ViewGroup.LayoutParams parms = view.getLayoutParams();
        int width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
        int l = Utility.dip2pix(mContext, 7);
        int t = Utility.dip2pix(mContext, 7);
        width=width-l-t;
        parms.height = (width) * 232 / 696;
        parms.width = width;
        view.setLayoutParams(parms);
    }
    
    public SpecialAppItemView(Context context) {
        super(context);
    }

	//最多显示几行描述文字
	public void setDesMaxLine(int maxLine){
		// Caps the description's line count and requires initView to have created holder first.
		holder.appDes.setMaxLines(maxLine);
	}
}
