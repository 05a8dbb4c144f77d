package com.norradex.appmarket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.norradex.appmarket.R;
import com.norradex.appmarket.adpter.ProcessExpandableListAdapter;
import com.norradex.appmarket.bean.AppInfo;
import com.norradex.appmarket.bean.ProcessEntity;
import com.norradex.appmarket.bean.ProcessType;
import com.norradex.appmarket.bean.WhiteProcessInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import marketserver.MarketServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneDevice.ShadowProcessActivityManager.class, qualifiers = "h1024dp")
public class PhoneSpeedUpActivityTest {

	private PhoneDevice phone;

	@Before
	public void setUp() throws Exception {
		phone = new PhoneDevice();
		phone.install("com.example.music", "音乐", false, 0);
		phone.install("com.example.news", "新闻", false, 0);
		phone.install("com.example.chat", "聊天", false, 0);
		phone.install("com.example.settings", "设置", true, 0);
		phone.run("com.example.music", 101, 30 * 1024);
		phone.run("com.example.news", 102, 20 * 1024);
		phone.run("com.example.chat", 103, 50 * 1024);
		phone.run("com.example.settings", 104, 10 * 1024);
	}

	private static ProcessExpandableListAdapter adapter(PhoneSpeedUpActivity activity) {
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.pinnedHeaderExpandableListView);
		return (ProcessExpandableListAdapter) list.getExpandableListAdapter();
	}

	private static List<String> labels(ProcessExpandableListAdapter adapter, int group) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < adapter.getChildrenCount(group); i++) {
			labels.add(((ProcessEntity) adapter.getChild(group, i)).getAppInfo().getLabel());
		}
		return labels;
	}

	private static PhoneSpeedUpActivity open(final List<String> users) throws Exception {
		ActivityController<PhoneSpeedUpActivity> controller = Robolectric.buildActivity(PhoneSpeedUpActivity.class).setup();
		final ProcessExpandableListAdapter adapter = adapter(controller.get());
		PhoneDevice.waitFor(() -> labels(adapter, 0).equals(users));
		return controller.get();
	}

	@Test
	public void listsRunningAppsLargestFirstWithTheWhitelistedLastAndKillsTheTicked() throws Exception {
		phone.whitelist("com.example.chat", true);
		PhoneSpeedUpActivity activity = open(Arrays.asList("音乐", "新闻", "聊天"));
		ProcessExpandableListAdapter adapter = adapter(activity);

		assertEquals("用户进程", ((ProcessType) adapter.getGroup(0)).getProcessType());
		assertEquals(3, ((ProcessType) adapter.getGroup(0)).getCount());
		assertEquals(Arrays.asList("设置"), labels(adapter, 1));
		assertFalse(((ProcessEntity) adapter.getChild(0, 2)).isChecked());
		PhoneDevice.waitFor(() -> ((Button) activity.findViewById(R.id.btn_kill)).getText().toString().equals("一键加速60MB"));
		assertFalse(((TextView) activity.findViewById(R.id.tv_total_mem)).getText().toString().isEmpty());
		assertNotNull(((View) activity.findViewById(R.id.iv_btn_back).getParent()).getTouchDelegate());

		activity.findViewById(R.id.btn_kill).performClick();
		PhoneDevice.waitFor(() -> adapter.getAllItems().size() == 1);

		assertEquals(Arrays.asList("com.example.settings", "com.example.music", "com.example.news"), phone.killed());
		assertEquals(Arrays.asList("聊天"), labels(adapter, 0));
		assertEquals("共结束3个进程\n释放60MB内存", ((TextView) activity.findViewById(R.id.tv_finish_des)).getText().toString());
	}

	@Test
	public void addedToTheWhitelistARowGoesLastUntickedAndIsListedUntilRemoved() throws Exception {
		PhoneSpeedUpActivity activity = open(Arrays.asList("聊天", "音乐", "新闻"));
		ProcessExpandableListAdapter adapter = adapter(activity);
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.pinnedHeaderExpandableListView);
		PhoneDevice.waitFor(() -> list.getChildCount() > 4);

		Button add = (Button) PhoneDevice.row(list, "聊天").findViewById(R.id.btn_add_white);
		add.performClick();
		assertEquals(Arrays.asList("音乐", "新闻", "聊天"), labels(adapter, 0));
		assertFalse(((ProcessEntity) adapter.getChild(0, 2)).isChecked());
		PhoneDevice.waitFor(() -> ((Button) PhoneDevice.row(list, "聊天").findViewById(R.id.btn_add_white)).getText().toString().equals("白名单进程"));

		activity.findViewById(R.id.btn_white_list).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		WhiteListActivity whiteList = Robolectric.buildActivity(WhiteListActivity.class, next).setup().get();
		ExpandableListView whites = (ExpandableListView) whiteList.findViewById(R.id.pinnedHeaderExpandableListView);
		PhoneDevice.waitFor(() -> whites.getChildCount() > 2);
		assertEquals("我的列表", ((ProcessType) whites.getExpandableListAdapter().getGroup(0)).getProcessType());
		assertEquals(1, whites.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(0, whites.getExpandableListAdapter().getChildrenCount(1));

		PhoneDevice.row(whites, "聊天").findViewById(R.id.btn_remove).performClick();
		assertEquals(0, whites.getExpandableListAdapter().getChildrenCount(0));
		assertTrue(phone.db().findAll(WhiteProcessInfo.class).isEmpty());
	}

	@Test
	public void rulesSyncedFromTheMarketServerApplyOnTheNextOpen() throws Exception {
		phone.syncDays().edit().clear().commit();
		phone.install("com.android.systemui", "系统界面", false, 0);
		phone.install("com.sample.pinyin", "拼音输入", false, 0);
		phone.run("com.android.systemui", 105, 5 * 1024);
		phone.run("com.sample.pinyin", 106, 40 * 1024);
		MarketServer server = MarketServer.start(MarketServer.PORT);
		try {
			Robolectric.buildActivity(PhoneSpeedUpActivity.class).setup();
			PhoneDevice.waitFor(() -> phone.syncDays().getAll().size() == 3);
		} finally {
			server.stop();
		}
		WhiteProcessInfo white = phone.db().findFirst(Selector.from(WhiteProcessInfo.class));
		assertEquals("com.sample.pinyin", white.getAppInfo().getPkgName());
		AppInfo music = phone.db().findFirst(Selector.from(AppInfo.class).where("pkgName", "=", "com.sample.music"));
		assertEquals("音乐后台播放服务", music.getProcessDescription());

		PhoneSpeedUpActivity again = open(Arrays.asList("聊天", "音乐", "新闻", "拼音输入"));
		assertTrue(((ProcessEntity) adapter(again).getChild(0, 3)).isWhiteProcess());
	}
}
