/*
 * Shows software listings as three swipeable pages (recommended, categories and rank), each a
 * fragment loading its own configured URL, under three header labels and a sliding underline.
 * onCreate inflates the layout, builds the pager, then measures the screen so each underline step
 * is one third of its width. Header clicks only move the pager. The page-change listener then
 * recolours the headers and slides the underline from the previous page's offset to the new one,
 * tracking the current page in currIndex.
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

public class TabSoftwareActivity extends BaseFragmentActivity{
	private ViewPager mPager = null;// 页卡内容
	private ArrayList<Fragment> fragmentsList = null;
	private ImageView ivBottomLine;
	/**
	 * Page the underline currently sits under. It is read as the start of the next slide, so it is
	 * updated only after that animation is built.
	 */
	private int currIndex = 0;// 当前页卡编号
	private int bottomLineWidth;// 底部栏宽度
	private Resources mResources = null;
	private int offset = 0;// 动画图片偏移量
	/**
	 * Pixel distance the underline moves per page: screen width over three, e.g. 1080 px gives
	 * 360.
	 */
	private int position_one;// 页卡1 -> 页卡2 偏移量
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mResources = getResources();
		// The layout must be set before initViewPager and initWidth look up views by id.
		setContentView(R.layout.tab_rank);
		initViewPager();
		initWidth();
	}
	private void initWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		bottomLineWidth = ivBottomLine.getLayoutParams().width;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		position_one = (int) (screenW / 3.0);
	}

	private void initViewPager() {
		mPager = (ViewPager) findViewById(R.id.id_activity_rank_vPager);
		fragmentsList = new ArrayList<Fragment>();
		// The order of these adds fixes page indices 0, 1 and 2, which the header click listeners
		// and onPageSelected rely on.
		BestFragment softRecommend = BestFragment.newInstance(BasicConfig.SOFTWARE_RECOMMEND_URL, null, false, null, "SoftRecommend"); 
		BestFragment softCategorys = CategoryFragment.newInstance(BasicConfig.SOFTWARE_CATEGORYS_URL, "SoftCategorys", "softType");
		BestFragment softRank = BestFragment.newInstance(BasicConfig.SOFTWARE_RANK_URL, null, false, null, "SoftRank");
		fragmentsList.add(softRecommend);
		fragmentsList.add(softCategorys);
		fragmentsList.add(softRank);
		mPager.setAdapter(new MyFragmentPagerAdapter(this.getSupportFragmentManager(), fragmentsList));// 给Adapter传值
		mPager.setCurrentItem(0);// 显示第一个页面
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());// 页面变化时的监听器
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation returns to the parent activity declared for this one, within the same
			// task.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			// The slide runs from the old page's offset to the new one. With a 360 px step, going
			// from page 0 to page 2 translates from 0 to 720 px.
			Animation animation = new TranslateAnimation(currIndex * position_one, position_one * arg0, 0, 0);
			// Each case greys the other two headers and highlights the one whose click listener
			// opens this page.
			switch (arg0) {
			case 0:
				mTextViewDownload.setTextColor(mResources.getColor(R.color.cccccc));
				mTextViewInstall.setTextColor(mResources.getColor(R.color.cccccc));
				mTextViewSoaringt.setTextColor(getResources().getColor(
						R.color.tabselcolor));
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
			currIndex = arg0;
			// Fill-after keeps the line at its end position, which the next animation assumes as
			// its start.
			animation.setFillAfter(true);
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	private TextView mTextViewSoaringt = null;// 页卡头标
	private TextView mTextViewDownload = null;
	private TextView mTextViewInstall = null;

	@Override
	protected void findView() {
		mTextViewSoaringt = (TextView) findViewById(R.id.id_activity_rank_tab_soaring);
		// The first header starts highlighted, matching page 0 shown at creation.
		mTextViewSoaringt.setTextColor(getResources().getColor(R.color.tabselcolor));
		mTextViewDownload = (TextView) findViewById(R.id.id_activity_rank_tab_download);
		mTextViewInstall = (TextView) findViewById(R.id.id_activity_rank_tab_install);
		mTextViewSoaringt.setOnClickListener(new MyOnClickListener(0));
		mTextViewDownload.setOnClickListener(new MyOnClickListener(1));
		mTextViewInstall.setOnClickListener(new MyOnClickListener(2));
	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			// Index of the pager page this header selects. Changing pages triggers onPageSelected
			// for the visual update.
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);

		}
	};

	@Override
	protected void setListener() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void hideDevelopmentVersion() {

	}
}
