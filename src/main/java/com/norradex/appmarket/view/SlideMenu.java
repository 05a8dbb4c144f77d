package com.norradex.appmarket.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

/***
 * 可拖拍的slidemenu
 */
public class SlideMenu extends ViewGroup {
	/** 屏幕变量 **/
	private final int SCREEN_MENU = 0;
	/**
	 * Child 0 is the menu and child 1 the main content. The menu sits left of x=0, so scrollX runs
	 * from 0 (main shown) to minus the menu width (menu open).
	 */
	private final int SCREEN_MAIN = 1;
	private int currentScreen = SCREEN_MAIN;
	private Scroller mScroller;
	private int mMostRecentX;
	private int rawX;
	private int mMostRecentY;
	private int rawY;

	/** 移动边界变量 *****/
	private int scaledTouchSlop = 0;
	/** 布局变量 **/
	private FrameLayout menu;
	private FrameLayout main;
	private ViewPager viewPager;
	private ScrollView scrollView;
	private Context context;
	public SlideMenu(Context context)
	{
		this(context, null);
	}

	public SlideMenu(Context context, AttributeSet attrs) {
		//注意另一个同志这里的构造函数是AttributeSet的，这里是默认去找这个的构造函数，否则slidemenu在xml文件中无法使用
		super(context, attrs);
		this.context = context;
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		scaledTouchSlop = configuration.getScaledTouchSlop();
	}

	/**
	 * set view
	 * 
	 * @param menu 菜单
	 * @param main 内容
	 */
	public void setView(ViewPager viewPager, FrameLayout main, FrameLayout menu,ScrollView scrollView) {
		this.viewPager = viewPager;
		this.context = context;
		this.scrollView = scrollView;
		this.main = main;
		this.menu = menu;
	}

	/***
	 * 得到viewgroup的宽高
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		//属于大小的计算动作
		final View menuView = getChildAt(0);
		menuView.measure(getChildMeasureSpec(widthMeasureSpec, 0, menuView.getLayoutParams().width), heightMeasureSpec);
		final View mainView = getChildAt(1);
		mainView.measure(widthMeasureSpec, heightMeasureSpec);
	}
	/***layout 所有的子layout 的位置
	 * 记住哦是4个点
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final View menuView = getChildAt(0);
		// The menu is laid out at [-width, 0], off-screen until the content scrolls left.
		menuView.layout(-menuView.getMeasuredWidth(), t,0, b);
		final View mainView = getChildAt(1);
		mainView.layout(l, t, r, b);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				mMostRecentX = (int) event.getX();
				break;
			}
			case MotionEvent.ACTION_UP: {
				int newScrollx = getScrollX();
				// On release, snaps to the menu once it has been dragged past half its width: with
				// width 400, scrollX -250 opens it and -150 closes it.
				if (newScrollx > -getChildAt(0).getWidth() / 2) {
					currentScreen = SCREEN_MAIN;
				} else {
					currentScreen = SCREEN_MENU;
				}
				switchScreen();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				int newX = (int) event.getX();
				int deltaX = mMostRecentX - newX;
				// Clamped so the scroll always stays within [-menu width, 0].
				int newScrollx = getScrollX() + deltaX;
				if (newScrollx > 0)
				{
					scrollTo(0, 0);
				}
				else if (newScrollx < -getChildAt(0).getMeasuredWidth()) {
					scrollTo(-getChildAt(0).getMeasuredWidth(), 0);
				} else {
					scrollBy(deltaX, 0);
				}
				mMostRecentX = newX;
				break;
			}
		}
		// Consumes every event so the rest of the gesture keeps arriving here.
		return true;
	}

	private void switchScreen() {
		int newScrollx = getScrollX();
		int dx = 0;
		if (currentScreen == SCREEN_MAIN) {
			dx = 0 - newScrollx;
		} else if (currentScreen == SCREEN_MENU) {
			dx = -getChildAt(0).getMeasuredWidth()-newScrollx;
		}
		// Duration is 2 ms per pixel: a 300 px distance takes 600 ms.
		mScroller.startScroll(newScrollx, 0, dx, 0, Math.abs(dx) * 2);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			// Invalidates each frame until the Scroller finishes.
			invalidate();
		}
	}
	/**
	 * 判断左边的MENU是否显示
	 */
	public boolean isDisplayMenuView() {
		return currentScreen == SCREEN_MENU ? true : false;
	}

	/**
	 * 显示MENU视图
	 */
	public void showMenuView() {
		currentScreen =SCREEN_MENU;
		switchScreen();
	}
	/**
	 * 隐藏MENU
	 */
	public void hideMenuView(){
		currentScreen=SCREEN_MAIN;
		switchScreen();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				mMostRecentX = (int) ev.getX();
				mMostRecentY = (int) ev.getY();
				rawX= (int)ev.getRawX();
				rawY= (int)ev.getRawY();
				break;
			}
			case MotionEvent.ACTION_MOVE:
				int newX = (int) ev.getX();
				int newY = (int) ev.getY();
				int rawXMoveX = (int) ev.getRawX();
				int rawYMoveY = (int) ev.getRawY();
				int diff = Math.abs(newX - mMostRecentX);
				int olegedeltaX = newX - mMostRecentX;
				int olegedeltaY =
						newY - mMostRecentY;
				int yDistance = Math.abs(newY - mMostRecentY);
				// A move counts as left-to-right only after more than 100 px of horizontal travel.
				boolean isL2R = (newX - mMostRecentX) > 100 ? true : false;
				WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
				int hight = wm.getDefaultDisplay().getHeight();
				if(viewPager!=null)
				{
						int currentItem = viewPager.getCurrentItem();//主页面
						// Only page 0 of the pager lets an opening swipe through; other pages keep
						// their own horizontal swipes.
						if(currentItem==0&&diff > scaledTouchSlop&&isL2R)
						{
								/*** 上下偏移超过100时不拦截，避免与上下滑动冲突 */
							System.out.println(yDistance);
							// Not intercepted when vertical drift exceeds px2dip(100), which is 50
							// at density 2.0. Otherwise it is intercepted only while the menu is
							// hidden.
							return ( (yDistance > px2dip(context, 100))) ? false : (( (yDistance > px2dip(context, 100)))&&isDisplayMenuView()) ? false : ( isDisplayMenuView() == false && diff > scaledTouchSlop);
						}
						else if(isDisplayMenuView()&&rawXMoveX<getChildAt(0).getWidth())
						{
								return false;
						}
						else if(isDisplayMenuView())
						{
							return true;
						}
				}
				else if	((isDisplayMenuView() && rawXMoveX < getChildAt(0).getWidth()) || (yDistance > px2dip(context, 100)))
				{
					// 菜单区域内或上下偏移过大时不拦截
					return false;
				}
				else
				{
					return diff > scaledTouchSlop;
				}
		}
		return super.onInterceptTouchEvent(ev);
	}
	/**
	 * Divides by density and rounds: 100 px at density 3.0 gives 33.
	 */
	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
