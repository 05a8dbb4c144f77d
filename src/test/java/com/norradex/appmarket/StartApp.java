package com.norradex.appmarket;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.norradex.appmarket.manager.MarketTestSupport;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README's "Start"): the market server replacement and the program in its host,
 * Robolectric, from the manifest's launcher to the main screen, whose content it prints. Not a
 * test (surefire leaves it out); `mvn -B test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private static final int[] TABS = { R.id.tab_home, R.id.tab_sort, R.id.tab_rank, R.id.tab_mgr, R.id.tab_down };
	private static final int[] SELECTED = { R.id.image_tab_home, R.id.image_tab_sort, R.id.image_tab_rank,
			R.id.image_tab_mgr, R.id.image_tab_down };

	@Rule
	public TestRule server = MarketTestSupport.marketServer();

	@Test
	public void run() throws Exception {
		MainActivity main = MainScreenSupport.start().get();
		// a second for the update check's answer and the tab's first page
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		StringBuilder tabs = new StringBuilder();
		String shown = "";
		for (int i = 0; i < TABS.length; i++) {
			String label = texts(main.findViewById(TABS[i])).get(0);
			boolean selected = main.findViewById(SELECTED[i]).getVisibility() == View.VISIBLE;
			tabs.append(selected ? " [" + label + "]" : " " + label);
			shown = selected ? label : shown;
		}
		TextView updates = (TextView) main.findViewById(R.id.app_update_count_tip);
		System.out.println("\n== " + main.getString(R.string.app_name) + ": the main screen ==");
		System.out.println("title bar: search box \"" + ((TextView) main.findViewById(R.id.search_edit)).getHint()
				+ "\", updates " + (updates.getVisibility() == View.VISIBLE ? updates.getText() : "none"));
		System.out.println("tab shown: " + shown + " (" + main.getLocalActivityManager().getCurrentActivity()
				.getClass().getSimpleName() + ")");
		for (String text : texts(main.findViewById(R.id.containerBody))) {
			System.out.println("  " + text);
			if (text.startsWith("web page ")) {
				// Robolectric's web view draws nothing: the page's text as the server gives it
				String html = new String(MarketTestSupport.fetch(text.substring(9)), StandardCharsets.UTF_8);
				System.out.println("  page text: " + html.replaceAll("(?s)<head>.*</head>|<[^>]+>", " ").replaceAll("\\s+", " ").trim());
			}
		}
		System.out.println("tab bar:" + tabs);
		System.out.println("slide menu (closed): " + String.join(" | ", texts(main.findViewById(R.id.menu))) + "\n");
	}

	/** The texts of the visible views under root, in order; a web view gives the address it loaded. */
	private static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			texts.add("web page " + shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0) {
				texts.add(text.toString());
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
