/*
 * A gallery cell that shows one image, taken from the string given to applyData, with the default
 * app icon as placeholder. initView sizes the image from the screen width, casting mContext to
 * Activity to reach the window manager, which is why the constructor accepts only an Activity.
 */
package com.norradex.appmarket.itemview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norradex.appmarket.R;

/**
 * 应用详情Gallery
 * 
 */
public class AppDetailDescriptGalleryItemView extends BaseItemView {

    private String itemBean;

    private Holder holder;

    public AppDetailDescriptGalleryItemView(Activity context) {
        super(context);
    }

    private View contentView;

    @Override
    protected void initView() {

        contentView = mInflater.inflate(R.layout.layout_view_appdetail_gallery_item, null);
        this.addView(contentView, new LinearLayout.LayoutParams(-1, -2));

        holder = new Holder();
        holder.mImageView = (ImageView) contentView.findViewById(R.id.id_view_appdetail_gallery_item_image);

        setImageViewScale((Activity) mContext, holder.mImageView);

    }

    /**
     * The width is two fifths of the screen and the height five thirds of that width, in integer
     * pixels; on a 1080 px screen that gives 432 by 720.
     */
    public static void setImageViewScale(Activity context, View imView) {
        ViewGroup.LayoutParams layoutParams = imView.getLayoutParams();
        int screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
        int width = screenWidth * 2 / 5;
        layoutParams.height = width * 5 / 3;
        layoutParams.width = width;
        imView.setLayoutParams(layoutParams);
    }

    @Override
    public void applyData(Object entity) {
        // A null entity leaves the image from the previous binding in place.
        itemBean = (String) entity;
        if (itemBean != null) {
            setImage(holder.mImageView, itemBean, R.drawable.default_appicon);
        }
    }

    private class Holder {
        ImageView mImageView; //截图
    }
}
