/*
 * Checks the home page's topic cards and the screen of apps that a card opens. setUp resets the
 * singletons, hosts a new SpecialFragment and waits for its two cards, which both tests then use.
 * One test opens the second topic from its intent and checks its header and three apps, then
 * checks that a pull adds nothing. The other pulls while offline and checks that a toast reports
 * the failure while the cards stay in place.
 */
package com.norradex.appmarket.fragment;

import static com.norradex.appmarket.activity.appdetail.DetailTestSupport.pullUp;
import static com.norradex.appmarket.fragment.BrowseTestSupport.apps;
import static com.norradex.appmarket.fragment.BrowseTestSupport.host;
import static com.norradex.appmarket.fragment.BrowseTestSupport.names;
import static com.norradex.appmarket.fragment.BrowseTestSupport.offline;
import static com.norradex.appmarket.fragment.BrowseTestSupport.pullList;
import static com.norradex.appmarket.fragment.BrowseTestSupport.row;
import static com.norradex.appmarket.fragment.BrowseTestSupport.text;
import static com.norradex.appmarket.manager.MarketTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.activity.appdetail.SpecialInfoActivity;
import com.norradex.appmarket.manager.MarketTestSupport;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home page's topics (SpecialFragment) and a topic's apps (SpecialInfoActivity). */
@RunWith(RobolectricTestRunner.class)
public class SpecialFragmentTest {

	@ClassRule
	public static TestRule server = MarketTestSupport.marketServer();

	/**
	 * Set up anew for each test in setUp.
	 */
	private SpecialFragment topics;

	/**
	 * The topics' list; it has no header row, so positions 0 and 1 are the two cards.
	 */
	private ListView cards;

	@Before
	public void setUp() throws Exception {
		MarketTestSupport.reset();
		topics = host(SpecialFragment.newInstance());
		// Waits until exactly 2 rows exist, so the tests can read both cards.
		cards = apps(topics.getView(), 2);
	}

	@Test
	public void topicCardOpensTheTopicsAppsAndAPullFindsNoMore() throws Exception {
		assertEquals("清理必备", text(row(cards, 0), R.id.app_title));
		assertEquals("闲暇时刻的轻松游戏和音乐", text(row(cards, 1), R.id.app_des));
		// Position and id 1 select the second card, the topic with the games and music apps.
		cards.performItemClick(row(cards, 1), 1, 1);
		Intent opened = shadowOf(topics.getActivity()).getNextStartedActivity();
		assertEquals(SpecialInfoActivity.class.getName(), opened.getComponent().getClassName());

		// The started intent is passed on to the activity, so it gets the topic that was chosen.
		Activity topic = Robolectric.buildActivity(SpecialInfoActivity.class, opened).setup().get();
		// 4 rows: a header with the topic's title, followed by its three apps.
		ListView apps = apps(topic.getWindow().getDecorView(), 4);
		assertEquals("休闲时光", text(topic.getWindow().getDecorView(), R.id.id_title_name));
		assertEquals("休闲时光", text(row(apps, 0), R.id.app_title));
		assertEquals("水果消消乐,欢乐斗地主,轻音乐", names(apps));
		pullUp(pullList(topic.getWindow().getDecorView()));
		// The toast comes only after the pull's request returns, so the test waits for its text.
		await(() -> "没有更多的应用！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, apps.getAdapter().getCount());
	}

	@Test
	public void offlinePullKeepsTheTopicsShown() throws Exception {
		offline(true);
		pullUp(pullList(topics.getView()));
		await(() -> !pullList(topics.getView()).isRefreshing());
		// A failed pull reports through a toast and does not switch to the full-screen failure
		// view.
		assertEquals(topics.getString(R.string.getDataFailure), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, topics.getView().findViewById(R.id.fullscreen_failloading).getVisibility());
		assertEquals(2, cards.getAdapter().getCount());
	}
}
