/*
 * Robolectric tests of the games tab and the software tab. Each test builds its activity and reads
 * three pager pages through BrowseTestSupport: page 0 is the recommended list, page 1 the
 * categories and page 2 the rank. The number passed with each list is the row count it is expected
 * to reach. badge turns a rank row's medal or number into one string, so a single assertion covers
 * both kinds of row.
 */
package com.norradex.appmarket.activity;

import static com.norradex.appmarket.fragment.BrowseTestSupport.apps;
import static com.norradex.appmarket.fragment.BrowseTestSupport.categories;
import static com.norradex.appmarket.fragment.BrowseTestSupport.names;
import static com.norradex.appmarket.fragment.BrowseTestSupport.page;
import static com.norradex.appmarket.fragment.BrowseTestSupport.row;
import static com.norradex.appmarket.fragment.BrowseTestSupport.text;
import static com.norradex.appmarket.manager.MarketTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.itemview.SortMoreItemView;
import com.norradex.appmarket.itemview.SortSingleItemview;
import com.norradex.appmarket.manager.MarketTestSupport;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The games and software tabs: recommended, categories and rank pages. */
@RunWith(RobolectricTestRunner.class)
public class TabGameActivityTest {

	@ClassRule
	public static TestRule server = MarketTestSupport.marketServer();

	@Before
	public void setUp() {
		MarketTestSupport.reset();
	}

	/** The rank badge of a rank row: its medal's art, or its number. */
	private static String badge(ListView list, int position) {
		View row = row(list, position);
		if (row.findViewById(R.id.order_img).getVisibility() == View.VISIBLE) {
			return "medal " + shadowOf(row.findViewById(R.id.order_img).getBackground()).getCreatedFromResId();
		}
		return text(row, R.id.order_txt);
	}

	@Test
	public void gamesTabShowsRecommendedGamesCategoriesAndTheRankWithBadges() throws Exception {
		TabGameActivity games = Robolectric.buildActivity(TabGameActivity.class).setup().get();
		assertEquals("水果消消乐,欢乐斗地主", names(apps(page(games, R.id.id_activity_game_vPager, 0), 2)));

		ListView categories = categories(page(games, R.id.id_activity_game_vPager, 1), 2);
		View more = row(categories, 0);
		assertEquals(SortMoreItemView.class, more.getClass());
		assertEquals("休闲益智", text(more, R.id.app_name));
		assertEquals("消除", text(more, R.id.app_name1));
		assertEquals("棋牌", text(more, R.id.app_name2));
		assertEquals(SortSingleItemview.class, row(categories, 1).getClass());
		assertEquals("动作冒险", text(row(categories, 1), R.id.app_name));

		// The rank order differs from the recommended order. Positions 0 and 2 carry the first and
		// third medal art.
		ListView rank = apps(page(games, R.id.id_activity_game_vPager, 2), 3);
		assertEquals("欢乐斗地主,水果消消乐,勇者冒险", names(rank));
		assertEquals("medal " + R.drawable.order_1, badge(rank, 0));
		assertEquals("medal " + R.drawable.order_3, badge(rank, 2));
	}

	@Test
	public void softwareTabShowsRecommendedAppsCategoriesAndTheRankWithBadges() throws Exception {
		// The software tab uses a different pager id but the same page order as the games tab.
		TabSoftwareActivity software = Robolectric.buildActivity(TabSoftwareActivity.class).setup().get();
		assertEquals("极速清理,拼音输入法", names(apps(page(software, R.id.id_activity_rank_vPager, 0), 2)));

		ListView categories = categories(page(software, R.id.id_activity_rank_vPager, 1), 3);
		assertEquals("输入法", text(row(categories, 0), R.id.app_name2));
		assertEquals("生活服务", text(row(categories, 2), R.id.app_name));

		// The software rank is expected to fill to 20 rows. Row 1 shows the second medal, and row
		// 3, past the medals, shows its number.
		ListView rank = apps(page(software, R.id.id_activity_rank_vPager, 2), 20);
		assertEquals("拼音输入法", names(rank).split(",")[0]);
		assertEquals("medal " + R.drawable.order_2, badge(rank, 1));
		assertEquals("4", badge(rank, 3));
	}
}
