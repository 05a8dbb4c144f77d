/*
 * Presents three app ranking lists (rising, download and install-count) as BestFragment pages in a
 * ViewPager, under three tab labels with a sliding underline. Label taps page the pager. On each
 * page change the listener recolours the labels so only the chosen one uses tabselcolor, and
 * slides the underline between slots a third of the screen wide. currIndex remembers the last
 * selected page, so each animation starts from the previous end point.
 */
package com.norradex.appmarket.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.base.BaseFragmentActivity;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.fragment.BestFragment;
import com.norradex.appmarket.fragment.MyFragmentPagerAdapter;

import java.util.ArrayList;

public class TabRankActivity extends BaseFragmentActivity {

    private ViewPager mPager = null;
    private ArrayList<Fragment> fragmentsList = null;
    private ImageView ivBottomLine;
    /**
     * Last page seen by onPageSelected; it begins at 0 like the pager and supplies the start x of
     * the next slide.
     */
    private int currIndex = 0;
    private int bottomLineWidth;
    private int offset = 0;
    /**
     * Width in pixels of one of the three tab slots; tab i's underline offset is position_one * i.
     */
    private int position_one;
    private Resources mResources = null;

    private TextView mTextViewSoaringt = null;
    private TextView mTextViewDownload = null;
    private TextView mTextViewInstall = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResources = this.getResources();
        setContentView(R.layout.tab_rank);

        // The pager is set up before the underline is measured; the listener only uses the
        // measured values on a later page change, so this order is harmless.
        initViewPager();
        initWidth();
    }

    /**
     * A 1080 px wide display gives position_one = 360 after truncation, so the underline offsets
     * for the three tabs are 0, 360 and 720.
     */
    private void initWidth() {
        ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
        bottomLineWidth = ivBottomLine.getLayoutParams().width;
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        //获取手机自身宽度
        int screenW = dm.widthPixels;
        //设置三个底部线条应该滑动的距离
        position_one = (int) (screenW / 3.0);
    }


    private void initViewPager() {
        mPager = (ViewPager) this.findViewById(R.id.id_activity_rank_vPager);
        fragmentsList = new ArrayList<Fragment>();
        //飙升榜
        BestFragment descriptFragment = BestFragment.newInstance(BasicConfig.RISE_RANK_APP_URL, null, false, null, "RiseRankAp");
        //下载榜
        BestFragment downloadFragment = BestFragment.newInstance(BasicConfig.DOWN_RANK_APP_URL, null, false, null, "DownRankApp");
        //装机榜
        BestFragment rankFragment = BestFragment.newInstance(BasicConfig.RANK_APP_URL, null, false, null, "RankApp");
        // Insertion order fixes page indices 0 to 2, which must match the indices passed to
        // MyOnClickListener in findView.
        fragmentsList.add(descriptFragment);
        fragmentsList.add(downloadFragment);
        fragmentsList.add(rankFragment);

        //获取所有TAB集合
        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
        mPager.setCurrentItem(0);
        // Attached after the initial selection, so page 0 gets no onPageSelected call; the first
        // label is highlighted in findView instead.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The options menu is not displayed because this returns false.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation goes to the declared parent activity in the same task.
                NavUtils.navigateUpFromSameTask(this);
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    protected void findView() {
        mTextViewSoaringt = (TextView) findViewById(R.id.id_activity_rank_tab_soaring);
        // The initial highlight is set here because the opening page never reaches onPageSelected.
        mTextViewSoaringt.setTextColor(getResources().getColor(R.color.tabselcolor));
        mTextViewDownload = (TextView) findViewById(R.id.id_activity_rank_tab_download);
        mTextViewInstall = (TextView) findViewById(R.id.id_activity_rank_tab_install);

        mTextViewSoaringt.setOnClickListener(new MyOnClickListener(0));
        mTextViewDownload.setOnClickListener(new MyOnClickListener(1));
        mTextViewInstall.setOnClickListener(new MyOnClickListener(2));
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void hideDevelopmentVersion() {

    }

    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Switches page only; colours and the underline follow from the page change listener.
            mPager.setCurrentItem(index);
        }

    }

    ;

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Example with position_one = 360: going from page 2 back to page 1 animates x from 720 to
         * 360 px over 300 ms, then the colours mark only the download label.
         */
        @Override
        public void onPageSelected(int position) {
            //设置下划线的位置滑动动画
            Animation animation = new TranslateAnimation(position_one * currIndex, position_one * position, 0,
                    0);

            switch (position) {
                case 0:
                    mTextViewDownload.setTextColor(mResources.getColor(R.color.cccccc));
                    mTextViewInstall.setTextColor(mResources.getColor(R.color.cccccc));
                    mTextViewSoaringt.setTextColor(getResources().getColor(R.color.tabselcolor));
                    break;
                case 1:
                    mTextViewInstall.setTextColor(mResources.getColor(R.color.cccccc));
                    mTextViewSoaringt.setTextColor(mResources.getColor(R.color.cccccc));
                    mTextViewDownload.setTextColor(mResources.getColor(R.color.tabselcolor));
                    break;
                case 2:
                    mTextViewSoaringt.setTextColor(mResources.getColor(R.color.cccccc));
                    mTextViewDownload.setTextColor(mResources.getColor(R.color.cccccc));
                    mTextViewInstall.setTextColor(mResources.getColor(R.color.tabselcolor));
                    break;
            }

            // Must stay after the animation is created, since the animation's start offset reads
            // the previous value.
            currIndex = position;

            animation.setFillAfter(true);// true表示图片停在动画结束位置
            animation.setDuration(300);
            // With fill-after, the underline stays drawn at the end offset until the next
            // animation, which starts from that same offset.
            ivBottomLine.startAnimation(animation);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }
}
