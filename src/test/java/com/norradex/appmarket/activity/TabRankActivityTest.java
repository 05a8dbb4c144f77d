/*
 * Robolectric tests of the rank activity and the category activity. The rank test reads three
 * pager pages through BrowseTestSupport. Its downloads page starts with ten rows, and pulling the
 * list up appends ten more. The category test waits for the pager adapter to be set, checks the
 * tab labels and a hidden fourth tab, then clicks the second tab and reads that page's app list.
 */
package com.norradex.appmarket.activity;

import static com.norradex.appmarket.activity.appdetail.DetailTestSupport.pullUp;
import static com.norradex.appmarket.fragment.BrowseTestSupport.apps;
import static com.norradex.appmarket.fragment.BrowseTestSupport.categories;
import static com.norradex.appmarket.fragment.BrowseTestSupport.names;
import static com.norradex.appmarket.fragment.BrowseTestSupport.page;
import static com.norradex.appmarket.fragment.BrowseTestSupport.pullList;
import static com.norradex.appmarket.fragment.BrowseTestSupport.text;
import static com.norradex.appmarket.manager.MarketTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.manager.MarketTestSupport;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rank tabs and the category tabs, started by their intents. */
@RunWith(RobolectricTestRunner.class)
public class TabRankActivityTest {

	@ClassRule
	public static TestRule server = MarketTestSupport.marketServer();

	@Before
	public void setUp() {
		MarketTestSupport.reset();
	}

	@Test
	public void rankTabsListRisingAppsDownloadsTenAPageAndInstalls() throws Exception {
		TabRankActivity rank = Robolectric.buildActivity(TabRankActivity.class).setup().get();
		// Only the start of page 0's names is checked, after its list reaches 20 rows.
		assertTrue(names(apps(page(rank, R.id.id_activity_rank_vPager, 0), 20)).startsWith("水果消消乐,影视播放器,天气助手,"));

		View downloadsPage = page(rank, R.id.id_activity_rank_vPager, 1);
		ListView downloads = apps(downloadsPage, 10);
		// The first load of the downloads rank stops at ten rows, the last being sample 16.
		assertTrue(names(downloads).endsWith(",轻音乐,精选样例17,精选样例16"));
		// pullUp asks for the next page. The count rising from 10 to 20 shows the rows were
		// appended, and the tail continues the descending sample numbers from 15 to 06.
		pullUp(pullList(downloadsPage));
		await(() -> downloads.getAdapter().getCount() == 20);
		assertTrue(names(downloads).endsWith(",精选样例16,精选样例15,精选样例14,精选样例13,精选样例12,精选样例11,精选样例10,精选样例09,精选样例08,精选样例07,精选样例06"));

		// Page 2 is the third rank list and has its own order, starting with the input method app.
		assertTrue(names(apps(page(rank, R.id.id_activity_rank_vPager, 2), 20)).startsWith("拼音输入法,极速清理,天气助手,"));
	}

	@Test
	public void categoryTabsShowAllCategoriesAndTheFirstOnesApps() throws Exception {
		TabSortActivity sort = Robolectric.buildActivity(TabSortActivity.class).setup().get();
		// The pager's adapter is set only after the categories arrive, so this wait marks the end
		// of loading; the loading view is then expected gone.
		await(() -> ((ViewPager) sort.findViewById(R.id.vPager)).getAdapter() != null);
		assertEquals(View.GONE, sort.findViewById(R.id.fullscreen_loading).getVisibility());
		assertEquals("全部", text(sort.findViewById(android.R.id.content), R.id.all_tab));
		assertEquals("系统工具", text(sort.findViewById(android.R.id.content), R.id.baozi_tab));
		assertEquals("生活服务", text(sort.findViewById(android.R.id.content), R.id.zimeiti_tab));
		// With three labels shown, the fourth tab view is expected to stay hidden.
		assertEquals(View.GONE, sort.findViewById(R.id.dushibao_tab).getVisibility());

		ListView all = categories(page(sort, R.id.vPager, 0), 3);
		// Clicking the second tab moves the pager to item 1, whose list holds the two system tool
		// apps.
		sort.findViewById(R.id.baozi_tab).performClick();
		assertEquals(1, ((ViewPager) sort.findViewById(R.id.vPager)).getCurrentItem());
		assertEquals("极速清理,拼音输入法", names(apps(page(sort, R.id.vPager, 1), 2)));
	}
}
