package com.norradex.appmarket.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.manager.MarketTestSupport;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What the browsing tests share: a screen holding a list page as the tab screens hold theirs, a
 * page's list and rows, and the device's network.
 */
public final class BrowseTestSupport {

	private BrowseTestSupport() {
	}

	public static <F extends Fragment> F host(F fragment) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	/** Takes the device's network away, or gives it back. */
	public static void offline(boolean off) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(off ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	public static PullToRefreshListView pullList(View screen) {
		return (PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list);
	}

	public static ListView list(View screen) {
		return pullList(screen).getRefreshableView();
	}

	/** The screen's list, once it holds count rows (headers included). */
	public static ListView apps(View screen, int count) throws Exception {
		ListView list = list(screen);
		MarketTestSupport.await(() -> list.getAdapter().getCount() == count);
		return list;
	}

	/** The category page's list, once it holds count rows. */
	public static ListView categories(View page, int count) throws Exception {
		ListView list = (ListView) page.findViewById(R.id.allsort_list);
		MarketTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/** The tab screen's page, once the pager has made its view. */
	public static View page(Activity screen, int pagerId, int index) throws Exception {
		ViewPager pager = (ViewPager) screen.findViewById(pagerId);
		pager.setCurrentItem(index, false);
		Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
		MarketTestSupport.await(() -> page.getView() != null);
		return page.getView();
	}

	/** The list's app names, in order. */
	public static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof AppInfoEntity) {
				names.append(names.length() > 0 ? "," : "").append(((AppInfoEntity) item).getName());
			}
		}
		return names.toString();
	}

	/** The row at the adapter's position (headers included), scrolled into view. */
	public static View row(ListView list, int position) {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
