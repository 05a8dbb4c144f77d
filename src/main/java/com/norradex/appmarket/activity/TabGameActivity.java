/*
 * Hosts a three-page ViewPager of BestFragment lists (recommended games, game categories, game
 * ranking) under three tab labels and an underline image. Tapping a label pages the pager to that
 * index. Each page change recolours the labels so only the selected one uses tabselcolor, and
 * slides the underline from the previous tab's slot to the new one. The slot width is a third of
 * the screen, computed in initWidth. currIndex holds the last selected page so the next animation
 * starts where the previous one ended.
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
import com.norradex.appmarket.fragment.CategoryFragment;
import com.norradex.appmarket.fragment.MyFragmentPagerAdapter;

import java.util.ArrayList;

public class TabGameActivity extends BaseFragmentActivity {
    private ViewPager mPager = null;
    private ArrayList<Fragment> fragmentsList = null;
    private ImageView ivBottomLine;
    /**
     * Index of the page last handled by onPageSelected; it starts at 0 to match the pager's
     * initial item and is the start slot of the next underline slide.
     */
    private int currIndex = 0;
    private int bottomLineWidth;
    private int offset = 0;
    /**
     * Pixel width of one tab slot; the underline's x offset for tab i is position_one * i.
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
        setContentView(R.layout.tab_game);

        // The pager is built before the underline is measured; this order does not matter here,
        // because the page listener reads position_one and ivBottomLine only when a later page
        // change fires.
        initViewPager();
        initWidth();
    }

    /**
     * Splits the display width into three equal slots, truncating: a 1080 px wide screen gives
     * position_one = 360, so tab 2 sits 720 px right of tab 0.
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
        mPager = (ViewPager) this.findViewById(R.id.id_activity_game_vPager);
        fragmentsList = new ArrayList<Fragment>();
        //精品推荐
        BestFragment gameRecommend = BestFragment.newInstance(BasicConfig.GAME_RECOMMEND_URL, null, false, null, "GameRecommend");
        //游戏分类
        BestFragment gameCategorys = CategoryFragment.newInstance(BasicConfig.GAME_CATEGORYS_URL, "GameCategorys", "gameType");
        //下载排行
        BestFragment downloadFragment = BestFragment.newInstance(BasicConfig.DOWN_RANK_APP_URL, null, false, null, "GameCategorys");
        //游戏排行
        BestFragment gameRank = BestFragment.newInstance(BasicConfig.GAME_RANK_URL, null, false, null, "GameRank");

        // Only these three fragments are paged, in this order, so page indices 0, 1 and 2 line up
        // with the click indices given to the three labels in findView.
        fragmentsList.add(gameRecommend);
        fragmentsList.add(gameCategorys);
        fragmentsList.add(gameRank);

        //获取所有TAB集合
        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
        mPager.setCurrentItem(0);
        // The listener is attached after the initial selection, so choosing page 0 here does not
        // run the colour and underline code; findView highlights the first label directly instead.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button goes to the parent activity declared for this one, within the same
                // task.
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
        // Pre-highlights the first label, because the pager starts on page 0 without
        // onPageSelected being called for it.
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
            // Only changes the page; label colours and the underline are then updated by
            // MyOnPageChangeListener.onPageSelected.
            mPager.setCurrentItem(index);
        }

    };

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Builds the slide from currIndex before it is overwritten. Example with position_one =
         * 360: moving from page 0 to page 2 animates x from 0 to 720 px over 300 ms.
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

            // Stored only after the animation was built from the old value, so the next slide
            // starts from this page's slot.
            currIndex = position;

            animation.setFillAfter(true);// true表示图片停在动画结束位置
            animation.setDuration(300);
            // Fill-after keeps the image drawn at the end offset, and each new animation starts at
            // that same offset, so the underline moves continuously from tab to tab.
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
