/*
 * Checks the featured list that BestFragment shows, run against the market server replacement that
 * the class rule starts once for all tests. Each test first resets the shared singletons, then
 * gets a freshly hosted fragment from home(), which returns once the list holds an app row or the
 * full-screen failure view shows. The list tests count adapter rows, and position 0 is the banner
 * header, so 21 rows means 20 apps. The offline and failed-request tests load the page once while
 * online, so that a second fragment has a saved first page to show.
 */
package com.norradex.appmarket.fragment;

import static com.norradex.appmarket.activity.appdetail.DetailTestSupport.pullUp;
import static com.norradex.appmarket.fragment.BrowseTestSupport.host;
import static com.norradex.appmarket.fragment.BrowseTestSupport.list;
import static com.norradex.appmarket.fragment.BrowseTestSupport.names;
import static com.norradex.appmarket.fragment.BrowseTestSupport.offline;
import static com.norradex.appmarket.fragment.BrowseTestSupport.pullList;
import static com.norradex.appmarket.fragment.BrowseTestSupport.row;
import static com.norradex.appmarket.fragment.BrowseTestSupport.text;
import static com.norradex.appmarket.manager.MarketTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.activity.WebActivity;
import com.norradex.appmarket.activity.appdetail.AppDetailActivity;
import com.norradex.appmarket.activity.appdetail.SpecialInfoActivity;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.entity.SpecialAppBean;
import com.norradex.appmarket.manager.MarketTestSupport;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The home page's featured list (built as TabHomeActivity builds it) and the list rules of
 * BestFragment, against the market server replacement: pages of 20 appended on a pull, the saved
 * first page offline and after a failed request.
 */
@RunWith(RobolectricTestRunner.class)
public class BestFragmentTest {

	/**
	 * One server serves every test in the class; it stops after the last test.
	 */
	@ClassRule
	public static TestRule server = MarketTestSupport.marketServer();

	@Before
	public void setUp() {
		// Without this, singletons built in an earlier test would keep that test's application
		// context and database.
		MarketTestSupport.reset();
	}

	private static BestFragment home(String url) throws Exception {
		// The fragment is hosted in a new activity for each call, so every call gives a separate
		// fragment with its own request.
		BestFragment home = host(BestFragment.newInstance(url, BasicConfig.ROUND_URL, true, null, "SOUYE"));
		// A count above 1 means at least one app followed the header; the failure-view check ends
		// the wait when loading fails, instead of letting it run until the 20-second timeout.
		await(() -> list(home.getView()).getAdapter().getCount() > 1 || home.fullscreenFailLoading.getVisibility() == View.VISIBLE);
		return home;
	}

	@Test
	public void homeListsTheRecommendedAppsUnderTheBannerAndAppendsTheNextPageOnPull() throws Exception {
		BestFragment home = home(BasicConfig.RECOMMOND_URL);
		ListView list = list(home.getView());
		// 21 rows: the banner header plus the first page of 20 apps.
		assertEquals(21, list.getAdapter().getCount());
		assertTrue(names(list).startsWith("极速清理,影视播放器,天气助手,水果消消乐,精选样例01,"));
		// Position 1 is the first app, because position 0 is the header.
		View first = row(list, 1);
		// The count text is the download count and the size, for example "2万次下载 | 3.5M"; the size
		// digits vary, so only their form is checked.
		assertTrue(text(first, R.id.app_downLoadCount).matches("2万次下载 \\| \\d+\\.\\d+M"));
		assertEquals("一键清理手机垃圾，释放内存，让手机更流畅。", text(first, R.id.app_des));
		assertEquals("下载", text(first, R.id.downLoadtxt));
		assertTrue(text(row(list, 5), R.id.app_downLoadCount).startsWith("109次下载"));
		// The banner fills in after the list does, so the test waits for it to be visible with all
		// 3 pages.
		await(() -> home.headView.findViewById(R.id.vPager).getVisibility() == View.VISIBLE
				&& ((ViewPager) home.headView.findViewById(R.id.vPager)).getAdapter().getCount() == 3);

		pullUp(pullList(home.getView()));
		// 22 rows means the pull appended one app, 精选样例17, after the 20 already shown.
		await(() -> list.getAdapter().getCount() == 22);
		assertTrue(names(list).endsWith(",精选样例16,精选样例17"));
		pullUp(pullList(home.getView()));
		// The toast is read only once the refresh has ended, since the pull's answer arrives on a
		// worker thread.
		await(() -> !pullList(home.getView()).isRefreshing());
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		// A pull that finds nothing leaves the list as it was.
		assertEquals(22, list.getAdapter().getCount());
	}

	@Test
	public void bannerOpensTheLinkTheAppOrTheTopic() throws Exception {
		BestFragment home = home(BasicConfig.RECOMMOND_URL);
		await(() -> ((ViewPager) home.headView.findViewById(R.id.vPager)).getChildCount() > 0);
		ViewPager banner = (ViewPager) home.headView.findViewById(R.id.vPager);
		// Each page opens a different kind of screen, and each started intent is taken in turn
		// from the activity's queue.
		Intent[] opened = new Intent[3];
		for (int page = 0; page < 3; page++) {
			banner.setCurrentItem(page, false);
			// The same first child is clicked on every page; only the current item changes, and
			// the asserts show that the screen opened follows it.
			banner.getChildAt(0).performClick();
			opened[page] = shadowOf(home.getActivity()).getNextStartedActivity();
		}
		assertEquals(WebActivity.class.getName(), opened[0].getComponent().getClassName());
		assertEquals(BasicConfig.SERVER_URL + "news-bak_dev/index.html?appId=p5", opened[0].getStringExtra(WebActivity.WEBVIEW_LINK));
		assertEquals(AppDetailActivity.class.getName(), opened[1].getComponent().getClassName());
		assertEquals("水果消消乐", ((AppInfoEntity) opened[1].getSerializableExtra("AppInfoEntity")).getName());
		assertEquals(SpecialInfoActivity.class.getName(), opened[2].getComponent().getClassName());
		assertEquals("s2", ((SpecialAppBean) opened[2].getSerializableExtra(SpecialInfoActivity.SPECIALINFO)).getId());
	}

	@Test
	public void offlineShowsTheSavedFirstPageWhichTheNetworksFirstPageThenReplaces() throws Exception {
		home(BasicConfig.RECOMMOND_URL);
		// The first home() call, made while online, leaves its first page saved for the fragment
		// built next.
		offline(true);
		BestFragment cached = home(BasicConfig.RECOMMOND_URL);
		ListView list = list(cached.getView());
		// Loading is finished once the loading view is gone; only then are the saved rows and the
		// hidden failure view checked.
		await(() -> cached.fullscreLoading.getVisibility() == View.GONE);
		assertEquals(21, list.getAdapter().getCount());
		assertEquals(View.GONE, cached.fullscreenFailLoading.getVisibility());
		assertEquals(View.VISIBLE, cached.headView.findViewById(R.id.vPager).getVisibility());

		offline(false);
		pullUp(pullList(cached.getView()));
		await(() -> !pullList(cached.getView()).isRefreshing());
		// Still 21 rows after going back online: the network's first page takes the place of the
		// saved one rather than being added to it.
		assertEquals(21, list.getAdapter().getCount());
	}

	@Test
	public void failedRequestShowsTheSavedFirstPageWithoutTheFailureView() throws Exception {
		home(BasicConfig.RECOMMOND_URL);
		// Nothing is expected to answer on port 1 of the local host, so this request fails and the
		// saved page is all there is to show.
		BestFragment failed = home("http://127.0.0.1:1/GetRecommend");
		await(() -> failed.fullscreLoading.getVisibility() == View.GONE);
		assertEquals(21, list(failed.getView()).getAdapter().getCount());
		assertEquals(View.GONE, failed.fullscreenFailLoading.getVisibility());
	}
}
