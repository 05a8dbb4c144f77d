/*
 * Shows app categories as swipeable pages: a first page listing every category, then up to four
 * pages each holding one category's apps, with matching header labels and a sliding underline.
 * onCreate binds the headers and loading views, then getDataFromNet posts a category request when
 * connected or reads the local database otherwise. A successful result or a non-empty database
 * read stores categorysList and calls initTab. initTab builds the pages, hides unused headers and
 * sizes the underline step from the tab count. A network error keeps data already loaded or falls
 * back to the database, and tapping the failure view reruns the whole load.
 */
package com.norradex.appmarket.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinoria.sdk.common.http.HttpUtil;
import com.prinoria.sdk.common.http.TaskEntity;
import com.prinoria.sdk.common.util.ConnectionUtil;
import com.jh.fragment.JHFragmentActivity;
import com.jh.util.LogUtil;
import com.norradex.appmarket.R;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.entity.CategorysEntity;
import com.norradex.appmarket.fragment.BestFragment;
import com.norradex.appmarket.fragment.CategorysFragment;
import com.norradex.appmarket.fragment.MyFragmentPagerAdapter;
import com.norradex.appmarket.parser.CategorysParsers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 分类页面的Activity
 */
public class TabSortActivity extends JHFragmentActivity implements
		TaskEntity.OnResultListener {
	
	private static final String TAG = "MainActivity";
	
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	private TextView allTab;
	private TextView baozhiTab;
	private TextView zimeiTab;
	private TextView qikanTab;
	private TextView dushiTab;
	private ImageView ivBottomLine;
	/**
	 * Page the underline currently sits under. The next slide starts from this page's offset.
	 */
	private int currIndex = 0;
	private int bottomLineWidth;
	/**
	 * Underline step per page in pixels, set by InitWidth once the tab count is known.
	 */
	private int position_one;
	private int position_two;
	private int position_three;
	private Resources resources;

	private ArrayList<CategorysEntity> categorysList;
	/**
	 * Holds the four per-category headers and their separator lines in header order. Entry i
	 * drives page i + 1, since page 0 is the all-categories page.
	 */
	private ArrayList<Holder> holderList = new ArrayList<Holder>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_sort);
		resources = getResources();
		InitTextView();
		
		getDataFromNet();
	}

	/**
	 * 初始化头标
	 */
	private void InitTextView() {
		allTab = (TextView) findViewById(R.id.all_tab);
		Holder holderone = new Holder();
		// The chained assignment keeps a named field for the page-change colouring and a holder
		// entry for initTab's show/hide loop.
		holderone.titleSort = baozhiTab = (TextView) findViewById(R.id.baozi_tab);
		holderone.line = (ImageView) findViewById(R.id.line1);
		holderList.add(holderone);
		
		Holder holdertwo = new Holder();
		holdertwo.line = (ImageView) findViewById(R.id.line2);
		holdertwo.titleSort = qikanTab = (TextView) findViewById(R.id.qikan_tab);
		holderList.add(holdertwo);
		
		
		Holder holderthree = new Holder();
		holderthree.line = (ImageView) findViewById(R.id.line3);
		holderthree.titleSort = zimeiTab = (TextView) findViewById(R.id.zimeiti_tab);
		holderList.add(holderthree);
		
		Holder holderfour = new Holder();
		holderfour.line = (ImageView) findViewById(R.id.line4);
		holderfour.titleSort = dushiTab = (TextView) findViewById(R.id.dushibao_tab);
		holderList.add(holderfour);
		
		// Click indices match page positions: 0 for all categories, 1 to 4 for the category pages
		// in holder order.
		allTab.setOnClickListener(new MyOnClickListener(0));
		baozhiTab.setOnClickListener(new MyOnClickListener(1));
		qikanTab.setOnClickListener(new MyOnClickListener(2));
		zimeiTab.setOnClickListener(new MyOnClickListener(3));
		dushiTab.setOnClickListener(new MyOnClickListener(4));
		
		allTab.setTextColor(resources.getColor(R.color.tabselcolor));
		
		fullscreLoading = findViewById(R.id.fullscreen_loading);
		fullscreenFailLoading = findViewById(R.id.fullscreen_failloading);
		fullscreenFailLoading.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A retry from the failure view shows the loading view again and repeats the full
				// network-or-database load.
				setViewShowStatus(LOADING);
				getDataFromNet();
			}
		});
	}
	
	private void InitWidth(int size){
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		bottomLineWidth = ivBottomLine.getLayoutParams().width;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Integer division gives one step per tab. For 1080 px, 3 tabs give 360 px and 5 tabs give
		// 216 px.
		position_one = screenW / size;
	}

	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			// The underline slides from the old page's offset to the new one, so currIndex must
			// still hold the old page here.
			Animation animation = new TranslateAnimation(currIndex
					* position_one, position_one * arg0, 0, 0);
			// Each case greys the four other headers and highlights the header whose click
			// listener opens this page.
			switch (arg0) {
			case 0:
				baozhiTab.setTextColor(resources.getColor(R.color.cccccc));
				zimeiTab.setTextColor(resources.getColor(R.color.cccccc));
				qikanTab.setTextColor(resources.getColor(R.color.cccccc));
				dushiTab.setTextColor(resources.getColor(R.color.cccccc));
				allTab.setTextColor(resources.getColor(R.color.tabselcolor));
				break;
			case 1:
				allTab.setTextColor(resources.getColor(R.color.cccccc));
				zimeiTab.setTextColor(resources.getColor(R.color.cccccc));
				qikanTab.setTextColor(resources.getColor(R.color.cccccc));
				dushiTab.setTextColor(resources.getColor(R.color.cccccc));
				baozhiTab.setTextColor(resources.getColor(R.color.tabselcolor));
				break;
			case 2:
				allTab.setTextColor(resources.getColor(R.color.cccccc));
				zimeiTab.setTextColor(resources.getColor(R.color.cccccc));
				baozhiTab.setTextColor(resources.getColor(R.color.cccccc));
				dushiTab.setTextColor(resources.getColor(R.color.cccccc));
				qikanTab.setTextColor(resources.getColor(R.color.tabselcolor));
				break;
			case 3:
				allTab.setTextColor(resources.getColor(R.color.cccccc));
				baozhiTab.setTextColor(resources.getColor(R.color.cccccc));
				qikanTab.setTextColor(resources.getColor(R.color.cccccc));
				dushiTab.setTextColor(resources.getColor(R.color.cccccc));
				zimeiTab.setTextColor(resources.getColor(R.color.tabselcolor));
				break;
			case 4:
				allTab.setTextColor(resources.getColor(R.color.cccccc));
				zimeiTab.setTextColor(resources.getColor(R.color.cccccc));
				qikanTab.setTextColor(resources.getColor(R.color.cccccc));
				baozhiTab.setTextColor(resources.getColor(R.color.cccccc));
				dushiTab.setTextColor(resources.getColor(R.color.tabselcolor));
				break;

			default:
				break;
			}
			currIndex = arg0;
			// Fill-after leaves the line at its end position, which the next slide takes as its
			// start.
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
	
	private class Holder{
		public ImageView line;
		public TextView titleSort;
	}
	
	private View fullscreLoading;
	private View fullscreenFailLoading;
	private static final int LOADING = 0;
	private static final int FAILLOUDING = 1;
	private static final int SUCCESS = 2;
	/**
	 * LOADING shows only the loading view and FAILLOUDING only the failure view. SUCCESS hides
	 * both so the pager shows, and other values change nothing.
	 */
	private void setViewShowStatus(int status){
		switch (status) {
		case LOADING:
			fullscreLoading.setVisibility(View.VISIBLE);
			fullscreenFailLoading.setVisibility(View.GONE);
			break;
		case FAILLOUDING:
			fullscreLoading.setVisibility(View.GONE);
			fullscreenFailLoading.setVisibility(View.VISIBLE);
			break;
		case SUCCESS:
			fullscreLoading.setVisibility(View.GONE);
			fullscreenFailLoading.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
	}
	
	/** 
	* @Title:从网络获取数据
	 */
	private void getDataFromNet(){
		try {
			setViewShowStatus(LOADING);
			if (ConnectionUtil.isConnected(this)) { //有网的情况从网络获取数据
				// Task id 0 is the id that onResult and onError check before acting. The parsed
				// output is read in onResult as the category list.
				HttpUtil.AddJHPostTaskToQueueHead(BasicConfig.CATEGORYS_URL, getPostParam(), 0, new CategorysParsers(), this);
			}else {//无网的情况从本地数据库中获取数据
				getDataFromDb();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/** 
	* @Title: 获取网络所需的参数
	*/
	public String getPostParam() {
		JSONObject JsonObject;
		String jsonStr = null;
		try {
			JsonObject = new JSONObject();
			// The request body is the JSON object with count set to the string 100. If building it
			// fails, null is returned.
			JsonObject.put("count","100");
			jsonStr = JsonObject.toString();
		} catch (Exception e) {
		}
		return jsonStr;
	}
	
	/** 
	* @Title: 从本地数据库获取分类数据
	*/
	private void getDataFromDb() {
		categorysList = BaseDbAdapter.getInstance(getApplicationContext()).getSoftAPPinfo();
		// A null or empty list shows a toast and the failure view, which the user can tap to
		// retry.
		if (categorysList != null && categorysList.size() > 0) {
			initTab();
			setViewShowStatus(SUCCESS);
		} else {
			Toast.makeText(this, getString(R.string.getDataFailure),Toast.LENGTH_SHORT).show();
			setViewShowStatus(FAILLOUDING);
		}
	}
	
	@Override
	public void onResult(Object result) {
		TaskEntity taskEntity = (TaskEntity) result;
		if (taskEntity.taskId == 0) {
			// Only a non-null parsed result replaces the data. Otherwise the view state is left as
			// it was.
			if (taskEntity != null && taskEntity.outObject != null) {
				categorysList = (ArrayList<CategorysEntity>) taskEntity.outObject;
				initTab();
				setViewShowStatus(SUCCESS);
				
				final ImageView tmpImageView = new ImageView(TabSortActivity.this);
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) {
						}
					}
				}).start();
			}
		}
		
	}
	
	@Override
	public void onError(Object result) {
		TaskEntity taskEntity = (TaskEntity) result;
		if (taskEntity.taskId == 0) {
			LogUtil.println("BestFragment-----onError  ");
			/*
			 * 已经有数据时直接显示。
			 */
			if (categorysList != null && categorysList.size() != 0) {
				setViewShowStatus(SUCCESS);
			} else {
				/*
				 * 没有数据，从网络获取失败，在onError里处理从本地数据库获取数据的逻辑。
				 */
				getDataFromDb();
			}
		}
		
	}
	
	private void initTab(){
		try {
			mPager = (ViewPager) findViewById(R.id.vPager);
			fragmentsList = new ArrayList<Fragment>();
			// Page 0 always lists every category, and the per-category pages follow it.
			Fragment allfragment = CategorysFragment.newInstance(categorysList);
			fragmentsList.add(allfragment);
			//最多显示4项，所以i小于4
			for (int i = 0; i < 4; i++) {
				// Header slots beyond the list length are hidden. For example, two categories show
				// headers 1 and 2 and hide 3 and 4.
				if (categorysList.size() > i) {
					holderList.get(i).titleSort.setVisibility(View.VISIBLE);
					holderList.get(i).line.setVisibility(View.VISIBLE);
					HashMap<String, String> paramsMap = new HashMap<String, String>();
					// Each category page sends the category id as the CategoryId request parameter
					// and also receives it as the last argument.
					paramsMap.put("CategoryId", categorysList.get(i).getId());
					Fragment baozhiFragment = BestFragment.newInstance(BasicConfig.APP_CATEGORYS_URL, null, false, paramsMap, categorysList.get(i).getId());
					fragmentsList.add(baozhiFragment);
					holderList.get(i).titleSort.setText(categorysList.get(i).getName());
				}else {
					holderList.get(i).titleSort.setVisibility(View.GONE);
					holderList.get(i).line.setVisibility(View.GONE);
				}
			}
				
			// A new adapter replaces any earlier one, so each successful load rebuilds every page.
			mPager.setAdapter(new MyFragmentPagerAdapter(this
					.getSupportFragmentManager(), fragmentsList));// 给Adapter传值
			mPager.setCurrentItem(0);// 显示第一个页面
			mPager.setOnPageChangeListener(new MyOnPageChangeListener());// 页面变化时的监听器
			// The tab count is the category count plus the all page, capped at five. Two
			// categories give 3 tabs, and seven give 5.
			InitWidth(categorysList.size() < 4 ? categorysList.size() + 1: 5);
		} catch (Exception e) {
		}
	}
}
