/*
 * Runs an auto-advancing banner carousel: a ViewPager with one ImageView per item of the list
 * given to applyData, and a PageList indicator kept in step with it. applyData builds the image
 * views and a fresh adapter, then posts message 0 to mHandler after dalayTime milliseconds.
 * handleMessage moves the pager one page on, or back to page 0 after the last. The page-change
 * listener then posts the delayed message again, so each page change schedules the next one.
 * startRoundImg and stopRoundImg restart or cancel that loop, and tapping an image opens a web
 * page, an app detail screen or a topic screen, chosen by the item's image type.
 */
package com.norradex.appmarket.itemview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prinoria.sdk.common.util.Logg;
import com.prinoria.sdk.common.util.Utility;
import com.jh.util.LogUtil;
import com.norradex.appmarket.R;
import com.norradex.appmarket.activity.WebActivity;
import com.norradex.appmarket.activity.appdetail.AppDetailActivity;
import com.norradex.appmarket.activity.appdetail.SpecialInfoActivity;
import com.norradex.appmarket.adpter.AdapterForPageList;
import com.norradex.appmarket.entity.RoundImgBean;
import com.norradex.appmarket.widget.PageList;

import java.util.ArrayList;

/**
 * 精品推荐的顶部轮播图
 */
public class JinPinPicHeadItemView extends BaseItemView {
    /**
     * Milliseconds between automatic page advances; 5000 gives one step every 5 seconds.
     */
    private int dalayTime=5000;
    private ViewPager viewpager;
    private PageList myPageList;
    private ImageView defaultimg;

    private View contentView;
    /**
     * Only message what 0 is used, and every send is preceded by removeMessages(0), so at most one
     * advance is pending at a time. With 3 items, current page 1 becomes 2 and page 2 wraps to 0.
     * With a single item, setting page 0 while already on page 0 changes nothing, so
     * onPageSelected does not fire and no further advance is scheduled.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int item=viewpager.getCurrentItem();
            if(mData!=null&&item==mData.size()-1){
                // smoothScroll is false, so the wrap from the last page back to the first is an
                // instant jump rather than a scroll back across every page.
                viewpager.setCurrentItem(0,false);
            }else{
                viewpager.setCurrentItem(item+1,false);
            }

        }

    };

    /**
     * Holds one ImageView per mData element at the same index. The adapter adds and removes these
     * same instances instead of creating new pages, and the click listeners are attached to them.
     */
    private ImageView[] mImageViews;

    public JinPinPicHeadItemView(Context context) {
        super(context);
    }

    protected void initView() {
        // Inflated without a parent and then added with explicit MATCH_PARENT/WRAP_CONTENT params
        // on the next step.
        contentView = mInflater.inflate(R.layout.jinpinapp_headview, null);
        myPageList = (PageList) contentView.findViewById(R.id.myPage);
        defaultimg=(ImageView)contentView.findViewById(R.id.defaultimg);

        viewpager = (ViewPager) contentView.findViewById(R.id.vPager);
        addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Sizes the pager from the screen width before any data arrives, so the banner keeps a
        // fixed height whether it shows images or the default image.
        setFocusViewScale(viewpager);
        viewpager.setCurrentItem(0);
    }

    public void setViewVisible(boolean show){
        contentView.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * The list from the latest applyData call, shared by the handler, the adapter and the click
     * listeners. Each element is cast to RoundImgBean when it is used.
     */
    private ArrayList<Object> mData;
    @Override
    public void applyData(Object data) {
        if (data != null) {
            mData= (ArrayList<Object>) data;
            if(mData.isEmpty()){
                // Clearing the adapter removes the old pages so that only the default image shows.
                viewpager.setAdapter(null);
                defaultimg.setVisibility(VISIBLE);
                mHandler.removeMessages(0);
            }
            // Sized to the new list. An empty list gives a zero-length array, and the block below
            // is skipped.
            mImageViews=new ImageView[mData.size()];

            // An empty list shows the default image, clears the adapter and stops autoplay
            // (handled above).
            if(mData!=null && mData.size()>0){
                for(int i=0;i<mData.size();i++){
                    final ImageView imageView=new ImageView(mContext);
                    mImageViews[i]=imageView;
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // The listener reads the pager's current item at tap time rather than
                    // capturing i. Because view i is always shown at page i, both give the same
                    // index.
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LogUtil.println("onClick");
                            int index=viewpager.getCurrentItem();
                            // Guards against an index left over from earlier, longer data.
                            if(mData.size()>index){
                                RoundImgBean imgBean= (RoundImgBean) mData.get(index);
                                if(imgBean!=null){
                                    LogUtil.println(imgBean.getLink()+"  index="+index);
                                    // 0: link, 1: app, 2: special topic
                                    switch (imgBean.getImgType()){
                                        // Image types other than 0, 1 and 2 match no case, so the
                                        // tap does nothing.
                                        case 0:
                                            // A type-0 item with an empty or null link opens
                                            // nothing.
                                            if(!TextUtils.isEmpty(imgBean.getLink())){
                                                WebActivity.startWebActivity(mContext, imgBean.getLink(), false,"",false);
                                            }
                                            break;
                                        case 1:
                                            // Any exception here is logged, and the tap does
                                            // nothing else.
                                            try {
                                                // The detail screen receives the entity as the
                                                // "AppInfoEntity" extra. A null entity skips the
                                                // launch.
                                                if(imgBean.getAppInfoEntity()!=null){
                                                    Log.e("System.out", "ImgType_App");
                                                    Log.e("System.out",String.valueOf(imgBean.getAppInfoEntity().getTotalBytes()));
                                                    Intent intent = new Intent(mContext, AppDetailActivity.class);
                                                    intent.putExtra("AppInfoEntity", imgBean.getAppInfoEntity());
                                                    mContext.startActivity(intent);
                                                }
                                            }catch (Exception e){
                                                Log.e("System.out", "open app detail failed", e);
                                            }
                                            break;
                                        case 2:
                                            try {
                                                // A null topic bean skips the launch. Any exception
                                                // is logged and otherwise ignored, as in case 1.
                                                if(imgBean.getSpecialAppBean()!=null){
                                                    Intent intent = new Intent(mContext, SpecialInfoActivity.class);
                                                    intent.putExtra(SpecialInfoActivity.SPECIALINFO, imgBean.getSpecialAppBean());
                                                    mContext.startActivity(intent);
                                                }
                                            }catch (Exception e){
                                                Log.e("System.out", "open special info failed", e);
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                    });

                }

                // A new adapter is set on every call rather than notifying the old one.
                // getItemPosition keeps the PagerAdapter default, so pages already built would not
                // be replaced otherwise.
                viewpager.setAdapter(new JinpinPagerAdapter());
                // The indicator is built from the same list, so its dot count matches the page
                // count.
                AdapterForPageList adapterForPageList = new AdapterForPageList(mContext,
                        mData);
                myPageList.setAdapterForPageList(adapterForPageList);
                defaultimg.setVisibility(GONE);
                // Removing first keeps a repeated applyData from leaving two pending advances,
                // which would make the pages change twice as fast.
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0, dalayTime);
            }

        } else {
            Logg.d("itemBean==null");
        }
    }

    /**
     * getCount equals the list size, so positions run from 0 to size-1, and the modulo by
     * mImageViews.length leaves them unchanged.
     */
    public class JinpinPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return mData!=null?mData.size():0;
        }

        /**
         * Only detaches the shared ImageView from the pager. The instance stays in mImageViews, so
         * instantiateItem can add it again later.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(mImageViews[position%mImageViews.length]);


            Logg.d("huashao","destroyItem position="+position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page object returned by instantiateItem is the ImageView itself, so identity
            // comparison is enough.
            return arg0==arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }



        @Override
        public Object instantiateItem(View container, int position) {
            // Adds the position's ImageView to the pager at child index 0 and loads the item's
            // image URL into it, showing default_focus_appicon as the placeholder.
            RoundImgBean data= (RoundImgBean) mData.get(position%mImageViews.length);
            ((ViewPager)container).addView(mImageViews[position%mImageViews.length],0);
            setImage(mImageViews[position%mImageViews.length],data.getImgUrl(),R.drawable.default_focus_appicon) ;

            return mImageViews[position%mImageViews.length];
        }
    }

    /**
     * Only onPageSelected does any work. The scroll callbacks are left empty.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Moves the indicator to the selected page.
            myPageList.setCheckPage(arg0 % mImageViews.length);
            // Restarts the countdown on every page change, so a manual swipe also gets the full
            // dalayTime before the next automatic advance.
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, dalayTime);
        }
    }

    private class Holder {
        ImageView headImg;
    }

    private Holder holder;

    /**
     * Finds the headimg view inside the given view and loads urlImg into it, with -1 as the
     * placeholder argument.
     */
    private void setHeadView(View view, String urlImg) {
        ImageView iamgeView=(ImageView)view.findViewById(R.id.headimg);
        setImage(iamgeView, urlImg, -1);
        Logg.d("huashao","urlImg="+urlImg);
    }

    /**
     * Requires mContext to be an Activity and the view to already have layout params from
     * inflation. Height is width*232/500 minus 7 dp, with the multiplication done first in integer
     * math. For a 1000 px wide screen and 20 px for 7 dp, height is 1000*232/500-20 = 444 px and
     * width is 1010 px.
     */
    private void setFocusViewScale(View view) {
        ViewGroup.LayoutParams parms = view.getLayoutParams();
        int width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
        int height = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();
        int l = Utility.dip2pix(mContext, 7);
        int t = Utility.dip2pix(mContext, 7);
        int b = Utility.dip2pix(mContext, 7);
        parms.height = (width) * 232 / 500-b;
        parms.width = width+10;
        view.setLayoutParams(parms);
    }

    /**
     * Resumes autoplay with a full delay; for example, for use when the banner becomes visible
     * again.
     */
    public void startRoundImg(){
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, dalayTime);
    }

    public void stopRoundImg(){
        // Cancels any pending advance. Nothing advances again until startRoundImg, applyData or a
        // page change posts a new message.
        mHandler.removeMessages(0);
    }
}
