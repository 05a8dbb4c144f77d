/*
 * Shows a two-tab screen for moving apps, with the SoftMoveFragment page and the
 * SdCardSoftMoveFragment page in a ViewPager, or an error panel when external storage is not
 * mounted. onCreate must run InitWidth first, then InitTextView, then InitViewPager, because the
 * no-storage branch hides the indicator line and both tab labels set up by the earlier calls. Tab
 * clicks only change the pager page. The page-change listener then recolours the labels and slides
 * the indicator between the two screen halves, remembering the last page in currPageIndex.
 */
package com.norradex.appmarket.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.base.BaseFragmentActivity;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.fragment.MyFragmentPagerAdapter;
import com.norradex.appmarket.fragment.SdCardSoftMoveFragment;
import com.norradex.appmarket.fragment.SoftMoveFragment;

import java.util.ArrayList;

public class SoftwareMoveActivity extends BaseFragmentActivity {

	// 3.ViewPager相关
	private ViewPager mPager;

	// 4.选项卡
	private ImageView ivBottomLine;
	private TextView TabMobile;
	private TextView TabSd;
	private TextView title;
	/**
	 * Page the indicator currently sits on. It starts at 0 to match setCurrentItem(0), and
	 * onPageSelected compares against it to pick the slide direction.
	 */
	private int currPageIndex = 0;
	private int TabBottomLineWidth;
	private int TabBottomLineoffset = 0;
	/**
	 * Half the screen width in pixels, the distance the indicator travels between the two tabs.
	 */
	private int position_one;
	private Resources resources;
	private RelativeLayout mErrorView;

	private ArrayList<Fragment> fragmentsList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_software_move);

		resources = getResources();
		InitWidth();
		InitTextView();
		InitViewPager();
	}

	private void InitTextView() {
		TabMobile = (TextView) findViewById(R.id.tab_mobile);
		TabSd = (TextView) findViewById(R.id.tab_sd_card);

		TabMobile.setOnClickListener(new MyOnClickListener(0));
		TabSd.setOnClickListener(new MyOnClickListener(1));

		title = (TextView) findViewById(R.id.id_title_name);
		title.setText(R.string.title_activity_soft_move);
	}

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		mErrorView = (RelativeLayout) findViewById(R.id.layout_error);
		mErrorView.setVisibility(View.GONE);

		// Pages are built only when the storage state is MEDIA_MOUNTED. Otherwise mPager never
		// gets an adapter, and the tabs and indicator are hidden behind the error panel.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			mPager = (ViewPager) findViewById(R.id.vPager);

			fragmentsList = new ArrayList<Fragment>();
			Fragment activityfragment = SoftMoveFragment.newInstance("tag_mobile", getApplicationContext());
			Fragment groupFragment = SdCardSoftMoveFragment.newInstance("tag_sd", getApplicationContext());

			// List order fixes the page indices: 0 is the phone page and 1 the SD card page,
			// matching the indices given to the tab click listeners.
			fragmentsList.add(activityfragment);
			fragmentsList.add(groupFragment);

			mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));

			mPager.setCurrentItem(0);
			mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		} else {
			mErrorView.setVisibility(View.VISIBLE);
			TabSd.setVisibility(View.GONE);
			TabMobile.setVisibility(View.GONE);
			ivBottomLine.setVisibility(View.GONE);
			// 设置提示的文字
			((TextView) mErrorView.findViewById(R.id.error_tilte)).setText(R.string.softmove_tiptitle_nosdcard);
			((TextView) mErrorView.findViewById(R.id.error_content)).setText(R.string.softmove_tipdesc_nosdcard);
		}
	}

	/**
	 * 初始化底部指示线的宽度和偏移量
	 */
	private void InitWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		// Uses the width declared in the layout params, not a measured width.
		TabBottomLineWidth = ivBottomLine.getLayoutParams().width; // 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// For example, on a 1080 px screen with a 200 px line: (540 - 200) / 2 = 170 px, the gap
		// that centres the line within one half, and position_one becomes 540.
		TabBottomLineoffset = (int) ((screenW / 2.0 - TabBottomLineWidth) / 2); // 初始图文高亮色偏移量
		position_one = (int) (screenW / 2.0);
	}

	/**
	 * 返回一个空的APP列表
	 */
	public ArrayList<AppInfoEntity> getLocalAppList() {
		// Returns a new empty list on each call; no apps are loaded here.
		ArrayList<AppInfoEntity> appList = new ArrayList<AppInfoEntity>();
		return appList;
	}

	/**
	 * Bound to a fixed page index at construction. A click only moves the pager, and the label
	 * colours change later through MyOnPageChangeListener.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	/** 页卡切换监听 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			switch (position) {
			case 0:
				if (currPageIndex == 1) {
					// Slides from x offset position_one back to 0, for example from 540 to 0 on a
					// 1080 px screen. The other label is greyed only when actually leaving page 1.
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					TabSd.setTextColor(resources.getColor(R.color.cccccc));
				}
				TabMobile.setTextColor(resources.getColor(R.color.bottomlinecolor));
				break;
			case 1:
				if (currPageIndex == 0) {
					animation = new TranslateAnimation(0, position_one, 0, 0);
					TabMobile.setTextColor(resources.getColor(R.color.cccccc));
				}
				TabSd.setTextColor(resources.getColor(R.color.bottomlinecolor));
				break;
			}
			// Stored so the next selection knows which side the indicator is on.
			currPageIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			// Up goes to the parent activity declared in the manifest, within the same task. Other
			// items fall back to the base class, and its result is returned.
			NavUtils.navigateUpFromSameTask(this);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * Left empty; views and listeners are set up in onCreate instead.
	 */
	@Override
	protected void findView() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void initData() {
	}

	/**
	 * 隐藏测试版显示信息
	 */
	@Override
	protected void hideDevelopmentVersion() {
	}

}
