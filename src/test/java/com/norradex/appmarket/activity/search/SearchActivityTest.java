/*
 * Exercises SearchActivity against the market server replacement, with each test opening the
 * screen fresh through open(). search() types a keyword and taps the search image. words() and
 * rows() read the hot word grid and the result list's adapter, and await polls until the
 * asynchronous loads land. The tests cover hot word and keyword searches, empty and unmatched
 * keywords, paging by a pull, a failed further page, hot words kept for offline use, and a row's
 * update counted once on the server.
 */
package com.norradex.appmarket.activity.search;

import static com.norradex.appmarket.activity.appdetail.DetailTestSupport.post;
import static com.norradex.appmarket.activity.appdetail.DetailTestSupport.pullUp;
import static com.norradex.appmarket.manager.MarketTestSupport.apkFile;
import static com.norradex.appmarket.manager.MarketTestSupport.await;
import static com.norradex.appmarket.manager.MarketTestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.cfg.PersonalPreference;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.entity.HotwordsEntity;
import com.norradex.appmarket.fragment.BrowseTestSupport;
import com.norradex.appmarket.manager.MarketTestSupport;
import com.norradex.appmarket.utils.JsonFactory;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The search screen against the market server replacement: hot words, keywords, paging, the
 * offline hot words and a row's update.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@ClassRule
	public static TestRule server = MarketTestSupport.marketServer();

	/**
	 * These three fields are reassigned on every open(), so a test that opens twice reads the
	 * newest screen.
	 */
	private SearchActivity activity;
	private GridView hotWords;
	private PullToRefreshListView results;

	@Before
	public void setUp() {
		MarketTestSupport.reset();
	}

	private void open() throws Exception {
		activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		hotWords = (GridView) activity.findViewById(R.id.id_activity_search_hotwords);
		results = (PullToRefreshListView) activity.findViewById(R.id.id_activity_search_pull_refresh_list);
		// The screen loads its hot words in the background, and the grid is only filled once the
		// full-screen loading view hides.
		await(() -> !shown(R.id.id_activity_search_fullscreen_loading));
		// the keyword box has the focus (Robolectric's activity reports only the focus that it is told)
		shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.id_activity_search_title_back_edittext));
	}

	private boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void search(String keyword) throws Exception {
		((EditText) activity.findViewById(R.id.id_activity_search_title_back_edittext)).setText(keyword);
		activity.findViewById(R.id.id_activity_search_title_image).performClick();
		// A search hides the result list behind the same loading view, so its end marks the
		// search's end.
		await(() -> !shown(R.id.id_activity_search_fullscreen_loading));
	}

	private List<String> words() {
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < hotWords.getAdapter().getCount(); i++) {
			// Hot words are read from the adapter rather than from drawn cells, so words that
			// scroll out of view still count.
			words.add(((HotwordsEntity) hotWords.getAdapter().getItem(i)).mHotword);
		}
		return words;
	}

	private List<String> rows() {
		ListView list = results.getRefreshableView();
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are identified by app id, which lets the paging test check for duplicates.
			ids.add(((AppInfoEntity) list.getAdapter().getItem(i)).getId());
		}
		return ids;
	}

	@Test
	public void aHotWordOrAKeywordListsTheMatchingApps() throws Exception {
		open();
		assertEquals(Arrays.asList("清理", "输入法", "播放器", "天气", "消除", "斗地主"), words());
		// Position 3 of the grid is "天气". The item click must copy it into the keyword box and
		// search it, giving only a5.
		hotWords.performItemClick(hotWords.getAdapter().getView(3, null, hotWords), 3, 3);
		await(() -> shown(R.id.id_activity_search_pull_refresh_list));
		assertEquals("天气", ((EditText) activity.findViewById(R.id.id_activity_search_title_back_edittext)).getText().toString());
		assertEquals(Arrays.asList("a5"), rows());

		search("播放");
		// A new keyword replaces the rows rather than adding to them, so the list must become
		// exactly [a3].
		await(() -> rows().equals(Arrays.asList("a3")));
	}

	@Test
	public void anEmptyKeywordIsRefusedAndNoMatchShowsTheFailedView() throws Exception {
		open();
		search("");
		// An empty keyword sends no request and shows the search hint as a toast instead.
		assertEquals(activity.getString(R.string.search_hint), ShadowToast.getTextOfLatestToast());
		search("没有这个应用");
		// A keyword with no match swaps the list for the failed view.
		await(() -> shown(R.id.id_activity_search_failed_view));
	}

	@Test
	public void aPullAppendsTheNextTen() throws Exception {
		open();
		search("精选样例");
		// The first page holds 10 rows.
		await(() -> rows().size() == 10);
		pullUp(results);
		// The pull loads the next page. This keyword has 17 matches, so the second page adds 7,
		// reaching 17.
		await(() -> rows().size() == 17);
		// 17 distinct ids show that the second page did not repeat rows of the first.
		assertEquals(17, new HashSet<String>(rows()).size());
	}

	@Test
	public void aFurtherPageThatFailsLeavesTheRowsShown() throws Exception {
		open();
		search("精选样例");
		await(() -> rows().size() == 10);
		// The pull and its wait both happen inside the Outage block, which closes before the
		// checks, so only that further page meets the outage.
		try (MarketTestSupport.Outage outage = new MarketTestSupport.Outage()) {
			pullUp(results);
			// The row count must not change here, so the test waits for the refresh to end
			// instead.
			await(() -> !results.isRefreshing());
		}
		assertTrue(shown(R.id.id_activity_search_pull_refresh_list));
		assertFalse(shown(R.id.id_activity_search_failed_view));
		// The failed page must keep the 10 rows already shown and must not swap in the failed
		// view.
		assertEquals(10, rows().size());
	}

	@Test
	public void hotWordsAreKeptForUseOffline() throws Exception {
		open();
		// The first open has stored the hot words. Reopening offline must show the same six words
		// from that store.
		BrowseTestSupport.offline(true);
		open();
		assertEquals(Arrays.asList("清理", "输入法", "播放器", "天气", "消除", "斗地主"), words());

		// Once setSearchHotWord("") overwrites what was stored, an offline open has no words to
		// show and reports "网络未连接".
		PersonalPreference.getInstance(activity).setSearchHotWord("");
		open();
		assertEquals(0, hotWords.getAdapter().getCount());
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updatingFromARowAsksForTheAddressOnce() throws Exception {
		install("com.sample.cleaner", 10, "1.0");
		// Takes the server's download count for this app before the update, asking for page 0 of
		// 10 rows with the same parameters the screen uses.
		int before = post(BasicConfig.SEARCH_APP_URL, JsonFactory.getSearchParam("极速清理", 0, 10)).getJSONArray("Data").getJSONObject(0).getInt("DownLoadCount");
		open();
		search("极速清理");
		await(() -> rows().size() == 1);
		// The row's install button starts the update for the older installed version 10.
		results.getRefreshableView().getChildAt(0).findViewById(R.id.install_progress).performClick();
		// The test waits both for bytes on disk and for the row's entity to reach status 4.
		await(() -> apkFile("com.sample.cleaner").length() > 0 && ((AppInfoEntity) results.getRefreshableView().getAdapter().getItem(0)).getAppStatus() == 4);
		int after = post(BasicConfig.SEARCH_APP_URL, JsonFactory.getSearchParam("极速清理", 0, 10)).getJSONArray("Data").getJSONObject(0).getInt("DownLoadCount");
		// The update must have asked the server for its address once, raising the count by exactly
		// one.
		assertEquals(before + 1, after);
	}
}
