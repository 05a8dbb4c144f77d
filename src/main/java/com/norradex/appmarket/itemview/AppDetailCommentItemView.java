/*
 * A list row for one app comment: initView inflates the row layout and caches its four TextViews
 * in Holder, and applyData fills them with the user name, text, phone model and formatted submit
 * time from an AppCommentComment. holder is created only in initView, so that must run before
 * applyData.
 */
package com.norradex.appmarket.itemview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.entity.AppCommentComment;
import com.norradex.appmarket.utils.JhUtils;

/**
 * 
 * 应用评论
 * 
 */
public class AppDetailCommentItemView extends BaseItemView {

    private View contentView;

    private AppCommentComment itemBean;

    private Holder holder;

    public AppDetailCommentItemView(Context context) {
        super(context);
    }

    @Override
    protected void initView() {

        contentView = mInflater.inflate(R.layout.layout_view_appdetail_comment_list_item, null);
        this.addView(contentView, new LinearLayout.LayoutParams(-1, -2));
        holder = new Holder();
        holder.mUserName = (TextView) contentView.findViewById(R.id.id_view_appdetail_listview_item_user);
        holder.mComment = (TextView) contentView.findViewById(R.id.id_view_appdetail_listview_item_comment);
        holder.mPhoneType = (TextView) contentView.findViewById(R.id.id_view_appdetail_listview_item_phonetype);
        // Selected state lets a long model name scroll as a marquee.
        holder.mPhoneType.setSelected(true);
        holder.mTime = (TextView) contentView.findViewById(R.id.id_view_appdetail_listview_item_time);
    }

    @Override
    public void applyData(Object entity) {
        itemBean = (AppCommentComment) entity;
        if (itemBean != null) {
            setTextView(itemBean.mUserName, holder.mUserName);
            setTextView(itemBean.mContent, holder.mComment);
            // When mPhoneType is null or the literal text "null", the unknown label is shown after
            // the prefix instead.
            setTextView(
                    "机型：" + (itemBean.mPhoneType != null && !itemBean.mPhoneType.equals("null") ? itemBean.mPhoneType : "未知"),
                    holder.mPhoneType);
            // mSubTime is formatted by JhUtils.gettime before display.
            setTextView(JhUtils.gettime(itemBean.mSubTime), holder.mTime);
        }
    }

    private class Holder {
        TextView mUserName;// 用户名
        TextView mComment;// 内容
        TextView mPhoneType;// 手机类型
        TextView mTime;// 时间
    }

}
