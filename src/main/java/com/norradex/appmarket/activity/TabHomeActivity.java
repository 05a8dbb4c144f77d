/*
 * Shows a home screen with a two-page ViewPager (a recommended-apps BestFragment and a
 * SpecialFragment) under three tab labels and a sliding underline. It also implements the
 * DialogListener callback, which offers a login screen. Tapping a label or calling setCurrentItem
 * pages the pager; onPageSelected then recolours the labels and slides the underline by half the
 * screen width per page. The dTime field sets the duration of every later slide. onCreate also
 * reads a preferences handle and a serialized MainActivity from the launching Intent.
 */
package com.norradex.appmarket.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jh.common.login.LoginActivity;
import com.jh.fragment.JHFragmentActivity;
import com.norradex.appmarket.MainActivity;
import com.norradex.appmarket.R;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.fragment.AppWallFragment_new;
import com.norradex.appmarket.fragment.BestFragment;
import com.norradex.appmarket.fragment.MyFragmentPagerAdapter;
import com.norradex.appmarket.fragment.SpecialFragment;
import com.norradex.appmarket.utils.SharedPreferencesUtils;

import java.util.ArrayList;

public class TabHomeActivity extends JHFragmentActivity implements AppWallFragment_new.DialogListener {

    private static final String TAG = "MainActivity";

    private ViewPager mPager;
    private ArrayList<Fragment> fragmentsList;
    private ImageView ivBottomLine;
    private TextView bestTab, appWallTab, specialTab;
    private int position_one, position_three, position_two;
    private int currIndex = 0;
    private int bottomLineWidth;
    /**
     * Underline slide duration in milliseconds. It starts at 200, and setCurrentItem sets it to 0;
     * nothing here restores it, so every later slide is instant.
     */
    private long dTime = 200;

    private Resources resources;

    /**
     * Preferences store in which the prompt popup records the isPrompt flag.
     */
    private SharedPreferences sp;
    private MainActivity mainActivity;
    private PopupWindow mPop;

    private int status = 0;    //0 确认按钮   -1 取消

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView; Android throws if it is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tab_home);

        mainActivity = (MainActivity) getIntent().getSerializableExtra("mainActivity");
        sp = SharedPreferencesUtils.getInstance(this);

        resources = this.getResources();
        // The underline and labels are looked up before the pager gets its change listener, so
        // every field onPageSelected reads is set by the time a page change can fire.
        InitWidth();
        InitTextView();
        InitViewPager();
    }

    /**
     * 初始化头标
     */
    private void InitTextView() {
        bestTab = (TextView) this.findViewById(R.id.best_tab);
        specialTab = (TextView) this.findViewById(R.id.special_tab);

        // The first label starts highlighted because the pager opens on page 0, and the listener
        // added later is not told of that initial selection.
        bestTab.setTextColor(resources.getColor(R.color.tabselcolor));
        appWallTab = (TextView) this.findViewById(R.id.app_wall);

        bestTab.setOnClickListener(new MyOnClickListener(0));
        specialTab.setOnClickListener(new MyOnClickListener(1));
        // The third label has index 2 but only two pages exist; ViewPager clamps an index past the
        // end to the last page, so this tap selects page 1.
        appWallTab.setOnClickListener(new MyOnClickListener(2));
    }

    /**
     * 初始化ViewPager
     */
    private void InitViewPager() {
        mPager = (ViewPager) this.findViewById(R.id.vPager);

        fragmentsList = new ArrayList<Fragment>();

        //精品推荐
        Fragment activityfragment = BestFragment.newInstance(BasicConfig.RECOMMOND_URL, BasicConfig.ROUND_URL, true, null, "SOUYE");
        //专题捆绑
        Fragment groupFragment = SpecialFragment.newInstance();

        // Two pages only: index 0 matches bestTab and index 1 matches specialTab.
        fragmentsList.add(activityfragment);
        fragmentsList.add(groupFragment);

        //获取所有TAB集合
        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * 初始化滑动下划线的宽度和底部线条应该滑动的距离
     */
    private void InitWidth() {
        // Each tab slot is half the display width, truncated: on a 1080 px screen position_one =
        // 540, so page 1's underline sits 540 px right of page 0's.
        ivBottomLine = (ImageView) this.findViewById(R.id.iv_bottom_line);
        bottomLineWidth = ivBottomLine.getLayoutParams().width;

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        //获取手机自身宽度
        int screenW = dm.widthPixels;
        //设置底部线条应该滑动的位移
        position_one = (int) (screenW / 2.0);
    }

    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }

    }

    ;

    /**
     * Pages without the pager's scroll animation and zeroes dTime so the underline jumps as well.
     * The guard compares index with the number of child views the pager currently holds, so
     * nothing happens while the pager is null or holds no more child views than index.
     */
    public void setCurrentItem(int index) {
        if (mPager != null && mPager.getChildCount() > index) {
            dTime = 0;
            mPager.setCurrentItem(index, false);
        }
    }

    /**
     * 控制 viewpager 的滑动
     * 变更tab 的状态
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Example with position_one = 540 and dTime = 200: going from page 0 to page 1 slides the
         * underline from x 0 to 540 over 200 ms. Any position other than 0 or 1 leaves the colours
         * unchanged but still moves the underline.
         */
        @Override
        public void onPageSelected(int position) {
            //设置下划线的位置滑动动画
            Animation animation = new TranslateAnimation(position_one * currIndex, position_one * position, 0, 0);

            switch (position) {
                case 0:
                    specialTab.setTextColor(resources.getColor(R.color.cccccc));
                    appWallTab.setTextColor(resources.getColor(R.color.cccccc));
                    bestTab.setTextColor(resources.getColor(R.color.tabselcolor));
                    break;
                case 1:
                    bestTab.setTextColor(resources.getColor(R.color.cccccc));
                    appWallTab.setTextColor(resources.getColor(R.color.cccccc));
                    specialTab.setTextColor(resources.getColor(R.color.tabselcolor));
                    break;
                default:
                    break;
            }

            // Updated after the animation is built from the old value, so the next slide starts
            // where this one ends.
            currIndex = position;

            animation.setFillAfter(true);// true表示图片停在动画结束位置
            animation.setDuration(dTime);
            ivBottomLine.startAnimation(animation);
        }

        /**
         * Builds a popup from popup_window, sized to the whole display and anchored below the
         * third label. Both buttons dismiss it; no_display also stores isPrompt = false with
         * commit, which writes synchronously before the popup closes.
         */
        private void showPromptDialog() {
            WindowManager wm = (WindowManager) TabHomeActivity.this.getSystemService(Context.WINDOW_SERVICE);

            // Display size in pixels, later applied to the popup so it covers the screen.
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();

            LayoutInflater mLayoutInflater = (LayoutInflater) TabHomeActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup mPopWindowView = (ViewGroup) mLayoutInflater.inflate(R.layout.popup_window, null, true);

            mPopWindowView.findViewById(R.id.i_know).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mPop.dismiss();
                }
            });

            mPopWindowView.findViewById(R.id.no_display).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            SharedPreferences.Editor edit = sp.edit();
                            edit.putBoolean("isPrompt", false);
                            edit.commit();
                            mPop.dismiss();
                        }
                    });

            mPop = new PopupWindow(mPopWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPop.setFocusable(true);
            mPop.setContentView(mPopWindowView);
            mPop.setWidth(width);
            mPop.setHeight(height);

            mPop.showAsDropDown(appWallTab);
            mPop.setOutsideTouchable(true);
            mPop.setBackgroundDrawable(new BitmapDrawable());
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    /**
     * Shows a dialog whose confirm button opens LoginActivity and sets status to 0, and whose
     * cancel button sets status to -1; both dismiss the dialog.
     */
    @Override
    public int showDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();

        View layout = View.inflate(this, R.layout.home_appwall_dialog, null);
        // Zero spacing lets the inflated layout fill the dialog without the default padding.
        dialog.setView(layout, 0, 0, 0, 0);

        Button cancel = (Button) layout.findViewById(R.id.cancel);
        Button confirm = (Button) layout.findViewById(R.id.confirm);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                status = -1;
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent namelogin = new Intent(TabHomeActivity.this, LoginActivity.class);
                startActivity(namelogin);
                dialog.dismiss();
                status = 0;
            }
        });

        dialog.show();

        // show() does not wait for a button press, so this returns status as the previous press
        // left it, or its initial 0 before any press.
        return status;
    }
}
