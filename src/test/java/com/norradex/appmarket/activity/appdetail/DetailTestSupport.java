package com.norradex.appmarket.activity.appdetail;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.jh.net.JHHttpClient;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshBase;

import org.json.JSONObject;

/**
 * What the detail and search tests share: operations sent straight to the market server
 * replacement, and taps and pulls made of touch events, as a finger makes them.
 */
public final class DetailTestSupport {

	private DetailTestSupport() {
	}

	public static JSONObject post(String url, String body) throws Exception {
		return new JSONObject(new JHHttpClient().request(url, body));
	}

	/** A tap at the view's middle: a view that is not clickable takes none. */
	public static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls the list to its last row, then pulls it up past the footer. */
	public static void pullUp(PullToRefreshBase<? extends AbsListView> pull) {
		AbsListView list = pull.getRefreshableView();
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		float y = pull.getHeight() - 10;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10, y - i * 40, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 10, y - 400, 0));
	}
}
