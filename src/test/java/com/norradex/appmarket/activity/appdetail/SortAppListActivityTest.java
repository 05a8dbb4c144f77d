/*
 * Checks the path from the software tab's categories page to a category's app list, and on to
 * search. Clicks on the parts of a category row each start SortAppListActivity with a
 * ChildCategorysEntity. One of those intents is then used to build the list screen, whose title,
 * rows and search icon are checked.
 */
package com.norradex.appmarket.activity.appdetail;

import static com.norradex.appmarket.fragment.BrowseTestSupport.apps;
import static com.norradex.appmarket.fragment.BrowseTestSupport.categories;
import static com.norradex.appmarket.fragment.BrowseTestSupport.names;
import static com.norradex.appmarket.fragment.BrowseTestSupport.page;
import static com.norradex.appmarket.fragment.BrowseTestSupport.row;
import static com.norradex.appmarket.fragment.BrowseTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.activity.TabSoftwareActivity;
import com.norradex.appmarket.activity.search.SearchActivity;
import com.norradex.appmarket.entity.ChildCategorysEntity;
import com.norradex.appmarket.manager.MarketTestSupport;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A category of the software tab's categories page opens its apps; their search icon opens search. */
@RunWith(RobolectricTestRunner.class)
public class SortAppListActivityTest {

	/**
	 * One market server replacement serves every test in the class. reset() before each test keeps
	 * the tests apart.
	 */
	@ClassRule
	public static TestRule server = MarketTestSupport.marketServer();

	@Before
	public void setUp() {
		MarketTestSupport.reset();
	}

	@Test
	public void categoryAndSubCategoryOpenTheirAppsAndSearchOpensFromThere() throws Exception {
		TabSoftwareActivity software = Robolectric.buildActivity(TabSoftwareActivity.class).setup().get();
		// Page 1 of the tab's view pager is the categories page. The 3 is handed to categories()
		// together with it.
		ListView categories = categories(page(software, R.id.id_activity_rank_vPager, 1), 3);
		// The name inside row 0 opens a sub-category, so its intent carries c12 rather than the
		// row's own c1.
		row(categories, 0).findViewById(R.id.app_name2).performClick();
		// getNextStartedActivity removes the intent it returns, so each click's intent must be
		// taken before the next click.
		Intent pinyin = shadowOf(software).getNextStartedActivity();
		row(categories, 0).findViewById(R.id.layout_sort).performClick();
		Intent tools = shadowOf(software).getNextStartedActivity();
		// layout_sort1 in row 2 opens that row's second category, c3, which shows a row holds more
		// than one category.
		row(categories, 2).findViewById(R.id.layout_sort1).performClick();
		Intent life = shadowOf(software).getNextStartedActivity();
		assertEquals(SortAppListActivity.class.getName(), pinyin.getComponent().getClassName());
		assertEquals("c12", ((ChildCategorysEntity) pinyin.getSerializableExtra("ChildCategorysEntity")).getId());
		assertEquals("c1", ((ChildCategorysEntity) tools.getSerializableExtra("ChildCategorysEntity")).getId());
		assertEquals("c3", ((ChildCategorysEntity) life.getSerializableExtra("ChildCategorysEntity")).getId());

		// Reuses the captured "tools" intent, so the list screen gets exactly the extra that the
		// categories page sent.
		Activity sort = Robolectric.buildActivity(SortAppListActivity.class, tools).setup().get();
		assertEquals("系统工具", text(sort.getWindow().getDecorView(), R.id.id_title_name));
		ListView apps = apps(sort.getWindow().getDecorView(), 2);
		// Both apps of c1 must be listed, in the server's order.
		assertEquals("极速清理,拼音输入法", names(apps));
		// The search icon must start SearchActivity.
		sort.findViewById(R.id.search_icon).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(sort).getNextStartedActivity().getComponent().getClassName());
	}
}
