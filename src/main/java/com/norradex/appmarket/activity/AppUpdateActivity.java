/*
 * Hosts a two-page ViewPager, with AppUpdateFragment on page 0 and AppIgnoreFragment on page 1,
 * plus two tab labels that switch pages when tapped. On each page change an underline image slides
 * between the two halves of the screen and the tab colours swap. The activity also relays between
 * the fragments: each reports a click through the callback it was given in InitViewPager, and the
 * activity then reloads the other page. onCreate measures first, then finds the tabs, then builds
 * the pager, so the fields the page listener reads are set before any page change.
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
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.base.BaseFragmentActivity;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.fragment.AppIgnoreFragment;
import com.norradex.appmarket.fragment.AppUpdateFragment;
import com.norradex.appmarket.fragment.MyFragmentPagerAdapter;
import com.norradex.appmarket.view.SlideMenu;

import java.util.ArrayList;

public class AppUpdateActivity extends BaseFragmentActivity implements AppUpdateFragment.IIgnoreClickCallback,AppIgnoreFragment.IUpdateClickCallback {
	
	/**
	 * Last selected page, 0 or 1; onPageSelected compares against it to pick the slide direction.
	 */
	private int currPageIndex = 0;// 当前页卡编号
	private int TabBottomLineoffset = 0;
	private ImageView ivBottomLine;
	/**
	 * Half the screen width in pixels, the x offset of the second tab; a screen 1080 px wide gives
	 * 540.
	 */
	private int position_one;

    private ViewPager mPager;

    private ArrayList<Fragment> fragmentsList;

    private TextView TabUpdate;
    private TextView TabIgnore;
    /**
     * Read from the underline's layout params, so it is the width declared in the layout.
     */
    private int TabBottomLineWidth;
    
    private AppUpdateFragment activityfragment=null;
	private AppIgnoreFragment groupFragment=null;
    private SlideMenu menu;
    
    private Resources resources;
    private TextView title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_app_update);
        
        resources = getResources();
        
        InitWidth();  
        InitTextView(); 
        InitViewPager();
    }
    
    private void InitTextView() {  
        TabUpdate = (TextView) findViewById(R.id.tab_update);
        TabIgnore = (TextView) findViewById(R.id.tab_update_ignore);
        
        TabUpdate.setOnClickListener(new MyOnClickListener(0));  
        TabIgnore.setOnClickListener(new MyOnClickListener(1));  
        title = (TextView) findViewById(R.id.id_title_name);
		title.setText(R.string.title_activity_app_update);
    }  
    

	
    private void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.vPager);
        fragmentsList = new ArrayList<Fragment>();
 
        activityfragment = AppUpdateFragment.newInstance("更新");
        activityfragment.setIgnoreClickCallback(this);
        
        groupFragment = AppIgnoreFragment.newInstance("忽略");
        groupFragment.setUpdateClickCallback(this);
        fragmentsList.add(activityfragment);
        fragmentsList.add(groupFragment);
 
        // Page order here, update then ignore, matches the indices used by MyOnClickListener and
        // the cases in onPageSelected.
        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
 
        // Page 0 is selected before the change listener is attached, so no onPageSelected fires
        // for the initial page.
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }
	
    private void InitWidth() {
	    ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
	    TabBottomLineWidth = ivBottomLine.getLayoutParams().width;
	    DisplayMetrics dm = new DisplayMetrics();  
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int screenW = dm.widthPixels;
	    // Centres the line within one tab: for a 1080 px screen and a 200 px line, (540 − 200) / 2
	    // = 170.
	    TabBottomLineoffset = (int) ((screenW / 2.0 - TabBottomLineWidth) / 2);
	    position_one = (int) (screenW / 2.0);

    }
    
    public ArrayList<AppInfoEntity> getLocalAppList(){
    	ArrayList<AppInfoEntity> appList = new ArrayList<AppInfoEntity>();
    	return appList;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Navigates to the parent activity declared for this one in the manifest.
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
    protected void hideDevelopmentVersion() {
    }

    @Override
    protected void findView() {
    	
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {

    }
    
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override  
        public void onPageScrollStateChanged(int arg0) {  
              
        }  
  
        @Override  
        public void onPageScrolled(int arg0, float arg1, int arg2) {  
              
        }  
  
        /**
         * TranslateAnimation offsets are relative to the line's laid-out position; going from page
         * 0 to 1 slides it from 0 to position_one, and back again for 1 to 0.
         */
        @Override  
        public void onPageSelected(int arg0) {  
            Animation animation = null;
            switch (arg0) {  
                case 0:
                    if (currPageIndex == 1) {  
                        animation = new TranslateAnimation(position_one, 0, 0, 0);  
                        TabIgnore.setTextColor(resources.getColor(R.color.cccccc));
                    }  
                    TabUpdate.setTextColor(resources.getColor(R.color.bottomlinecolor));
                    break;  
                case 1:
                    if (currPageIndex == 0) {
                        animation = new TranslateAnimation(0, position_one, 0, 0);
                        TabUpdate.setTextColor(resources.getColor(R.color.cccccc));
                    }  
                    TabIgnore.setTextColor(resources.getColor(R.color.bottomlinecolor));
                    break;  
            }  
            // Updated before animating, so the next selection compares against this page.
            currPageIndex = arg0;
            // Without fillAfter the line would snap back to its laid-out position once the 300 ms
            // animation ends.
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            ivBottomLine.startAnimation(animation);
        }  
          
    }
    
    public class MyOnClickListener implements View.OnClickListener {  
    	  
        /**
         * Page index this tab label selects in mPager.
         */
        private int index = 0;
  
        public MyOnClickListener(int i) {  
            index = i;  
        }  
  
        @Override  
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
          
    }
    
    /**
     * Static, so a single listener is shared by all instances of the activity and outlives any one
     * of them.
     */
    public static HideSlideMenuListener listener;

    public interface HideSlideMenuListener {
        void hideSlideMenu();
    }
    
    public static void setListener(HideSlideMenuListener listener) {
        AppUpdateActivity.listener = listener;
    }

	/**
	 * Reloads the update page's local data when the other page reports its click.
	 */
	@Override
	public void onIgnoreCancelClick() {
		activityfragment.loadLocalData();
		
	}

	@Override
	public void onIgnoreClick() {
		// Reloads the ignore page's list when the update page reports an ignore click.
		groupFragment.loadData();
	}
    
}
