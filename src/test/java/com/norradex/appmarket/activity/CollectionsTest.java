package com.norradex.appmarket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jh.common.login.ILoginService;
import com.jh.net.JHHttpClient;
import com.norradex.appmarket.R;
import com.norradex.appmarket.activity.appdetail.AppDetailActivity;
import com.norradex.appmarket.activity.appdetail.DetailTestSupport;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.entity.CollectionItem;
import com.norradex.appmarket.utils.JsonFactory;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshGridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import marketserver.MarketServer;

/**
 * The collection screens against the market server replacement, for a user signed in through
 * the sign-in stand-in: MyCollectionActivity's folders and CollectionRead's apps of a folder.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {

	private static final String DEFAULT_FOLDER = "00000000-0000-0000-0000-000000000000";

	private MarketServer server;
	private String userId;
	private android.app.Activity activity;
	private GridView grid;

	@Before
	public void signIn() throws Exception {
		server = MarketServer.start(18080);
		ILoginService.getIntance().login(RuntimeEnvironment.getApplication(), "collector", "secret1");
		userId = ILoginService.getIntance().getLoginUserId();
	}

	@After
	public void signOut() {
		server.stop();
		ILoginService.getIntance().logout();
	}

	/** One operation sent straight to the server, as the app's screens send it. */
	private static JSONObject post(String url, String body) throws Exception {
		return new JSONObject(new JHHttpClient().request(url, body));
	}

	private String addFolderOnServer(String name) throws Exception {
		return post(BasicConfig.ADD_OR_UPDATE_COLLECT_CATEGORYS_URL, JsonFactory.getAddCollectionItemUrlParam(userId, name)).getString("Data");
	}

	private void addAppsOnServer(String folderId, String... appIds) throws Exception {
		for (String appId : appIds) {
			post(BasicConfig.ADD_APP_COLLECT_URL, JsonFactory.getAddAppCollectParam(folderId, appId));
		}
	}

	private List<String> serverFolderNames() throws Exception {
		JSONArray data = post(BasicConfig.COLLECT_CATEGORYS_URL, JsonFactory.getCollectionListUrlParam(userId)).getJSONArray("Data");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < data.length(); i++) {
			names.add(data.getJSONObject(i).getString("Name"));
		}
		return names;
	}

	private void openFolders() throws InterruptedException {
		activity = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		grid = (GridView) activity.findViewById(R.id.dragGridView);
		settle();
	}

	private void openFolder(String id, String name) throws InterruptedException {
		CollectionItem folder = new CollectionItem();
		folder.Id = id;
		folder.Name = name;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectionRead.class).putExtra("collectionItem", folder);
		activity = Robolectric.buildActivity(CollectionRead.class, intent).setup().get();
		grid = ((PullToRefreshGridView) activity.findViewById(R.id.gridView)).getRefreshableView();
		settle();
	}

	/** Runs the main looper until the screen waits for no answer: no loading panel, pull or wait dialog. */
	private void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		boolean waiting = true;
		while (waiting && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			View pull = activity.findViewById(R.id.gridView);
			waiting = activity.findViewById(R.id.fullscreen_loading).getVisibility() == View.VISIBLE
					|| pull instanceof PullToRefreshGridView && ((PullToRefreshGridView) pull).isRefreshing();
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				waiting |= dialog instanceof ProgressDialog && dialog.isShowing();
			}
		}
	}

	private List<String> cells() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			names.add(item instanceof CollectionItem ? ((CollectionItem) item).Name : ((AppInfoEntity) item).getId());
		}
		return names;
	}

	/** Types the name into the open add or rename dialog and confirms it. */
	private void enterName(String name) throws InterruptedException {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_content)).setText(name);
		clickText(dialog.getWindow().getDecorView(), "确认");
		settle();
	}

	private static boolean clickText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view.performClick();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (clickText(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private void tapAddCell() {
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
	}

	/** Long-presses a cell and taps a button of the popup that it opens. */
	private void longPress(int position, int popupButton) throws InterruptedException {
		View cell = grid.getAdapter().getView(position, null, grid);
		grid.getOnItemLongClickListener().onItemLongClick(grid, cell, position, position);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(popupButton).performClick();
		settle();
	}

	@Test
	public void showsTheFoldersWithTheDefaultFirstAndAnAddCellLast() throws Exception {
		addFolderOnServer("游戏");
		openFolders();
		assertEquals(Arrays.asList("默认", "游戏", "添加"), cells());
	}

	@Test
	public void addsAFolderUnderTheIdThatTheServerGave() throws Exception {
		openFolders();
		tapAddCell();
		enterName("工具");
		assertEquals(Arrays.asList("默认", "工具", "添加"), cells());
		JSONArray onServer = post(BasicConfig.COLLECT_CATEGORYS_URL, JsonFactory.getCollectionListUrlParam(userId)).getJSONArray("Data");
		assertEquals(onServer.getJSONObject(1).getString("Id"), ((CollectionItem) grid.getAdapter().getItem(1)).Id);
	}

	@Test
	public void refusesAnEmptyNameAndANameInUse() throws Exception {
		openFolders();
		tapAddCell();
		enterName("");
		assertEquals(activity.getString(R.string.typename_notnull), ShadowToast.getTextOfLatestToast());
		enterName("默认");
		assertEquals("命名重复了，请重新添加收藏夹", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("默认", "添加"), cells());
		assertEquals(Arrays.asList("默认"), serverFolderNames());
	}

	@Test
	public void refusesAFolderPastFifty() throws Exception {
		for (int i = 1; i < MyCollectionActivity.MAX_COLLECTION_ITEMS; i++) {
			addFolderOnServer("收藏" + i);
		}
		openFolders();
		tapAddCell();
		enterName("多一个");
		assertEquals("您的收藏数已经达到收藏最大值", ShadowToast.getTextOfLatestToast());
		assertEquals(MyCollectionActivity.MAX_COLLECTION_ITEMS, serverFolderNames().size());
	}

	@Test
	public void renamesAFolderButNotTheDefaultOrToANameInUse() throws Exception {
		addFolderOnServer("游戏");
		addFolderOnServer("工具");
		openFolders();
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		longPress(1, R.id.tv_modify);
		enterName("工具");
		assertEquals("命名重复了，请重新修改", ShadowToast.getTextOfLatestToast());
		longPress(1, R.id.tv_modify);
		enterName("软件");
		assertEquals(Arrays.asList("默认", "软件", "工具", "添加"), cells());
		assertEquals(Arrays.asList("默认", "软件", "工具"), serverFolderNames());
	}

	@Test
	public void deletesAFolder() throws Exception {
		addFolderOnServer("游戏");
		openFolders();
		longPress(1, R.id.tv_del);
		assertEquals(Arrays.asList("默认", "添加"), cells());
		assertEquals(Arrays.asList("默认"), serverFolderNames());
	}

	@Test
	public void opensAFolderWithItsAppsAndTheNextPageOnPull() throws Exception {
		String folder = addFolderOnServer("游戏");
		addAppsOnServer(folder, "a1", "a2", "a3");
		openFolders();
		grid.performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(folder, ((CollectionItem) intent.getSerializableExtra("collectionItem")).Id);

		openFolder(folder, "游戏");
		assertEquals("游戏", ((TextView) activity.findViewById(R.id.id_title_name)).getText().toString());
		assertEquals(Arrays.asList("a1", "a2", "a3"), cells());
		addAppsOnServer(folder, "a4", "a5");
		DetailTestSupport.pullUp((PullToRefreshGridView) activity.findViewById(R.id.gridView));
		settle();
		assertEquals(Arrays.asList("a1", "a2", "a3", "a4", "a5"), cells());
	}

	@Test
	public void saysSoWhenAFolderIsEmpty() throws Exception {
		openFolder(DEFAULT_FOLDER, "默认");
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals("目前该分类下没有应用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void opensWithoutAFolderUnderMyFavourites() throws Exception {
		activity = Robolectric.buildActivity(CollectionRead.class).setup().get();
		settle();
		assertEquals("我的收藏", ((TextView) activity.findViewById(R.id.id_title_name)).getText().toString());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void removesAnAppFromAFolder() throws Exception {
		addAppsOnServer(DEFAULT_FOLDER, "a1", "a2", "a3");
		openFolder(DEFAULT_FOLDER, "默认");
		longPress(1, R.id.tv_del);
		assertEquals(Arrays.asList("a1", "a3"), cells());
		openFolder(DEFAULT_FOLDER, "默认");
		assertEquals(Arrays.asList("a1", "a3"), cells());
	}

	@Test
	public void aRemovalThatFailsPutsTheWaitAway() throws Exception {
		addAppsOnServer(DEFAULT_FOLDER, "a1", "a2");
		openFolder(DEFAULT_FOLDER, "默认");
		server.stop();
		longPress(1, R.id.tv_del);
		server = MarketServer.start(18080);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
	}

	@Test
	public void tapOnAnAppOpensItsDetail() throws Exception {
		addAppsOnServer(DEFAULT_FOLDER, "a1", "a2");
		openFolder(DEFAULT_FOLDER, "默认");
		grid.performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("a2", ((AppInfoEntity) intent.getSerializableExtra("AppInfoEntity")).getId());
	}
}
