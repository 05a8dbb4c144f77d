/*
 * Robolectric tests of the app detail activity. Each test starts its own MarketServer on the fixed
 * port in setUp, and tearDown stops it and logs out so that no signed-in user carries over. A test
 * that stops the server to reach the failure views starts it again before returning, so that
 * tearDown has a server to stop. open passes the app as the "AppInfoEntity" extra and keeps the
 * controller for later lifecycle steps. Tests prepare server data by posting straight to its URLs
 * with JsonFactory parameters, drive the screen through clicks and dialogs, and check toasts,
 * views or fresh server queries.
 */
package com.norradex.appmarket.activity.appdetail;

import static com.norradex.appmarket.activity.appdetail.DetailTestSupport.post;
import static com.norradex.appmarket.activity.appdetail.DetailTestSupport.pullUp;
import static com.norradex.appmarket.activity.appdetail.DetailTestSupport.tap;
import static com.norradex.appmarket.manager.MarketTestSupport.apkFile;
import static com.norradex.appmarket.manager.MarketTestSupport.await;
import static com.norradex.appmarket.manager.MarketTestSupport.catalogApp;
import static com.norradex.appmarket.manager.MarketTestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.login.ILoginService;
import com.norradex.appmarket.R;
import com.norradex.appmarket.activity.SelectCollectionActivity;
import com.norradex.appmarket.activity.WebReviewActivity;
import com.norradex.appmarket.broadcast.InstallReceiver;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.manager.MarketTestSupport;
import com.norradex.appmarket.utils.JsonFactory;
import com.norradex.appmarket.view.MyProgressBar;
import com.norradex.appmarket.widget.JHShareDialog;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import marketserver.MarketServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app detail screen on catalog apps of the market server replacement: description,
 * comments, the download bar, collecting, sharing and the preview page.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {

	/**
	 * The folder id the tests query to find an app collected with no folder picked.
	 */
	private static final String DEFAULT_FOLDER = "00000000-0000-0000-0000-000000000000";

	private MarketServer server;
	private ActivityController<AppDetailActivity> controller;
	private AppDetailActivity activity;

	@Before
	public void setUp() {
		MarketTestSupport.reset();
		server = MarketServer.start(MarketServer.PORT);
	}

	@After
	public void tearDown() {
		server.stop();
		ILoginService.getIntance().logout();
	}

	/** A catalog app as a list row hands it to the detail screen. */
	private static AppInfoEntity app(String id, String packageName) {
		AppInfoEntity app = catalogApp(id, packageName, 1);
		// The download count is a string; one test replaces it with "null".
		app.setDownLoadCount("0");
		return app;
	}

	private void open(AppInfoEntity app) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class).putExtra("AppInfoEntity", app);
		controller = Robolectric.buildActivity(AppDetailActivity.class, intent).setup();
		activity = controller.get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private PullToRefreshListView comments() throws Exception {
		// The comment list is read only after its loading view has gone.
		await(() -> !shown(R.id.id_activity_appdetail_comemnt_fullscreen_loading));
		return (PullToRefreshListView) activity.findViewById(R.id.id_activity_appdetail_comemnt_pull_refresh_list);
	}

	private static int rows(ListView list) {
		// The adapter count includes header views, so they are subtracted to count comments alone.
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/**
	 * Depth-first walk of the view tree that clicks every TextView whose text equals the given
	 * string; with several matches, each one is clicked.
	 */
	private static void clickText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			view.performClick();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			clickText(((ViewGroup) view).getChildAt(i), text);
		}
	}

	/** Opens the "收藏到" dialog and presses its OK button ("添加"). */
	private void collect(String folderField) throws Exception {
		activity.findViewById(R.id.id_activity_appdetail_bottom_colloct).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (folderField != null) {
			((EditText) dialog.findViewById(R.id.id_dialog_appdetail_collect_classes)).setText(folderField);
		}
		// Clearing old toasts keeps an earlier success toast from ending the wait below too early.
		ShadowToast.reset();
		clickText(dialog.findViewById(R.id.buttonVG), "添加");
		await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static JSONArray appsIn(String folderId) throws Exception {
		// Asks the server for the first 20 apps, starting at offset 0, in one folder, and returns
		// its "Data" array.
		return post(BasicConfig.APP_COLLECT_CATEGORYS_URL, JsonFactory.getAppsByCollectionIdUrlParam(0, 20, folderId)).getJSONArray("Data");
	}

	@Test
	public void descriptionShowsTheDetailAndItsScreenshotsOnceAfterAReturn() throws Exception {
		open(app("2", "com.sample.pinyin"));
		await(() -> !shown(R.id.fullscreen_loading));
		assertEquals("输入法", text(R.id.id_view_appdetail_descript_type));
		// The expected date is formatted the same way as the screen in the default time zone,
		// rather than written as fixed text.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1698000000000L)), text(R.id.id_view_appdetail_descript_update_time));
		assertEquals("4.0", text(R.id.id_view_appdetail_descript_version));
		assertEquals("键盘科技", text(R.id.id_view_appdetail_descript_from));
		assertTrue(text(R.id.id_view_appdetail_descript_update_content).contains("智能联想的拼音输入法"));
		LinearLayout gallery = (LinearLayout) activity.findViewById(R.id.id_view_appdetail_descript_gallery);
		assertEquals(3, gallery.getChildCount());

		((TextView) activity.findViewById(R.id.id_view_appdetail_descript_version)).setText("");
		// Driving the lifecycle through restart makes the activity reload its detail while it is
		// still the same instance.
		controller.pause().stop().restart().start().resume();
		await(() -> "4.0".equals(text(R.id.id_view_appdetail_descript_version)));
		assertEquals(3, gallery.getChildCount());
	}

	@Test
	public void descriptionShowsTheFailedViewWhenTheServerIsDown() throws Exception {
		// Stopping the server before open makes the detail request fail, and it is restarted at
		// the end for tearDown.
		server.stop();
		open(app("2", "com.sample.pinyin"));
		await(() -> shown(R.id.fullscreen_failloading));
		assertEquals(View.GONE, activity.findViewById(R.id.fullscreen_loading).getVisibility());
		server = MarketServer.start(MarketServer.PORT);
	}

	@Test
	public void commentsShowTheFailedViewWhenTheServerIsDown() throws Exception {
		server.stop();
		open(app("3", "com.sample.player"));
		await(() -> shown(R.id.id_activity_appdetail_comemnt_fullscreen_failloading));
		assertEquals(View.GONE, activity.findViewById(R.id.id_activity_appdetail_comemnt_fullscreen_loading).getVisibility());
		server = MarketServer.start(MarketServer.PORT);
	}

	@Test
	public void commentsComeTenAtATimeAndTheNextTenOnAPull() throws Exception {
		// Twelve comments are posted for the player app. The first load shows 10, and pulling up
		// loads the remaining 2.
		for (int i = 1; i <= 12; i++) {
			post(BasicConfig.COMMENT_APP_PACKAGE_URL, JsonFactory.getAppDetailCommentUpParam("a3", "p3", "读者", "", "第" + i + "条", "Pixel"));
		}
		open(app("3", "com.sample.player"));
		PullToRefreshListView pull = comments();
		assertEquals(10, rows(pull.getRefreshableView()));
		pullUp(pull);
		await(() -> rows(pull.getRefreshableView()) == 12);
	}

	@Test
	public void aSignedInUserCommentsOnAnInstalledAppAndEmptyTextIsRefused() throws Exception {
		// The test installs the app and signs in before opening, since commenting here goes
		// through an installed app and a signed-in user.
		install("com.sample.player", 30, "3.0");
		ILoginService.getIntance().login(RuntimeEnvironment.getApplication(), "reader", "secret1");
		open(app("3", "com.sample.player"));
		ListView list = comments().getRefreshableView();
		tap(list.findViewById(R.id.id_view_appdetail_comment_header_feedback_layout));
		assertTrue(shown(R.id.id_view_appdetail_comment_header_feedback));
		View commit = list.findViewById(R.id.id_view_appdetail_comment_header_feedback_commit);
		// Committing empty text is refused with a toast and adds no row.
		tap(commit);
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) list.findViewById(R.id.id_view_appdetail_comment_header_feedback_content)).setText("画质清晰");
		// After four characters the tip reports 496 left, so the limit works out to 500.
		assertEquals("还可以输入496字", ((TextView) list.findViewById(R.id.id_view_appdetail_comment_header_feedback_content_tips)).getText().toString());
		tap(commit);
		await(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		await(() -> rows(list) == 1);
		// Position 0 is the header view, so the first comment is item 1.
		assertEquals("画质清晰", ((com.norradex.appmarket.entity.AppCommentComment) list.getAdapter().getItem(1)).mContent);
	}

	@Test
	public void theBarDownloadsThenInstallsThenOpens() throws Exception {
		open(app("4", "com.sample.music"));
		MyProgressBar bar = (MyProgressBar) activity.findViewById(R.id.id_activity_appdetail_bottom_download);
		assertEquals("下载", bar.getText());
		// The bar reads download, then install once the APK file exists.
		tap(bar);
		await(() -> "安装".equals(bar.getText()));
		assertTrue(apkFile("com.sample.music").isFile());

		install("com.sample.music", 10, "1.0");
		// Calling the receiver directly delivers the package-added event for this package, after
		// which the bar reads open.
		new InstallReceiver().onReceive(activity, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.sample.music")));
		await(() -> "打开".equals(bar.getText()));
	}

	@Test
	public void anAppWithoutADownloadCountDownloadsToo() throws Exception {
		AppInfoEntity app = app("4", "com.sample.music");
		// Even with the text "null" as its download count, the app downloads, and the count shown
		// afterwards is 1.
		app.setDownLoadCount("null");
		open(app);
		MyProgressBar bar = (MyProgressBar) activity.findViewById(R.id.id_activity_appdetail_bottom_download);
		tap(bar);
		await(() -> "安装".equals(bar.getText()));
		assertEquals("1次下载", text(R.id.id_activity_appdetail_app_downloads));
	}

	@Test
	public void aRefusedDownloadAddressPutsTheBarBackToDownload() throws Exception {
		AppInfoEntity app = app("4", "com.sample.music");
		// The server refuses an address for this package id. Its message shows as a toast and the
		// bar goes back to the download text.
		app.setPackageId("p404");
		open(app);
		MyProgressBar bar = (MyProgressBar) activity.findViewById(R.id.id_activity_appdetail_bottom_download);
		tap(bar);
		await(() -> "应用不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("下载", bar.getText());
	}

	@Test
	public void collectsIntoTheDefaultFolderAndIntoAPickedOne() throws Exception {
		ILoginService.getIntance().login(RuntimeEnvironment.getApplication(), "collector", "secret1");
		// Creates a folder named 常用 for the signed-in user; the reply's "Data" is its id.
		String folder = post(BasicConfig.ADD_OR_UPDATE_COLLECT_CATEGORYS_URL,
				JsonFactory.getAddCollectionItemUrlParam(ILoginService.getIntance().getLoginUserId(), "常用")).getString("Data");
		open(app("1", "com.sample.cleaner"));
		// With no folder picked, the app lands in the default folder.
		collect(null);
		assertEquals("a1", appsIn(DEFAULT_FOLDER).getJSONObject(0).getString("Id"));

		activity.findViewById(R.id.id_activity_appdetail_bottom_colloct).performClick();
		// Tapping the folder field starts the picker for a result. The test builds the picker from
		// that intent, picks position 1 and hands its result back with receiveResult.
		ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_appdetail_collect_classes).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The collect button is pressed again before the picker's result is delivered.
		activity.findViewById(R.id.id_activity_appdetail_bottom_colloct).performClick();
		SelectCollectionActivity picker = Robolectric.buildActivity(SelectCollectionActivity.class, pick).setup().get();
		ListView folders = (ListView) picker.findViewById(R.id.listView);
		await(() -> folders.getAdapter() != null);
		// The created folder is listed at position 1 of the picker.
		assertEquals("常用", folders.getAdapter().getItem(1));
		folders.performItemClick(null, 1, 1);
		shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		collect(null);
		assertEquals("a1", appsIn(folder).getJSONObject(0).getString("Id"));
	}

	@Test
	public void collectsIntoANewFolderThatItCreates() throws Exception {
		ILoginService.getIntance().login(RuntimeEnvironment.getApplication(), "collector", "secret1");
		open(app("1", "com.sample.cleaner"));
		activity.findViewById(R.id.id_activity_appdetail_bottom_colloct).performClick();
		// The add button, then reopening the dialog and typing 新建 into the folder field, makes
		// collecting create that folder. The server then lists it second with the app in it.
		ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_appdetail_collect_classes_add).performClick();
		activity.findViewById(R.id.id_activity_appdetail_bottom_colloct).performClick();
		collect("新建");
		JSONArray folders = post(BasicConfig.COLLECT_CATEGORYS_URL,
				JsonFactory.getCollectionListUrlParam(ILoginService.getIntance().getLoginUserId())).getJSONArray("Data");
		assertEquals("新建", folders.getJSONObject(1).getString("Name"));
		assertEquals("a1", appsIn(folders.getJSONObject(1).getString("Id")).getJSONObject(0).getString("Id"));
	}

	@Test
	public void sharesOnlyOnceTheDetailHasLoaded() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class).putExtra("AppInfoEntity", app("2", "com.sample.pinyin"));
		// Only create has run, so the detail has not loaded and sharing is refused with a toast.
		// After start, resume and visible and a finished load, sharing shows a JHShareDialog.
		controller = Robolectric.buildActivity(AppDetailActivity.class, intent).create();
		activity = controller.get();
		activity.findViewById(R.id.id_activity_appdetail_bottom_share).performClick();
		assertEquals(activity.getString(R.string.app_invalid_share_tips), ShadowToast.getTextOfLatestToast());

		controller.start().resume().visible();
		await(() -> !shown(R.id.fullscreen_loading));
		activity.findViewById(R.id.id_activity_appdetail_bottom_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof JHShareDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void thePreviewLinkOfATemplateOneAppLoadsItsPreviewPage() throws Exception {
		AppInfoEntity app = app("1", "com.sample.cleaner");
		// Template type 1 shows the preview link. Its intent opens WebReviewActivity, which loads
		// the review URL with appId=p1. App 2, left with its default template, hides the link.
		app.setTemplateType(1);
		open(app);
		assertTrue(shown(R.id.id_activity_appdetail_app_review));
		activity.findViewById(R.id.id_activity_appdetail_app_review).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		WebReviewActivity review = Robolectric.buildActivity(WebReviewActivity.class, intent).setup().get();
		assertEquals(BasicConfig.APP_REVIEW_URL + "appId=p1", shadowOf((WebView) review.findViewById(R.id.webview)).getLastLoadedUrl());

		open(app("2", "com.sample.pinyin"));
		assertEquals(View.GONE, activity.findViewById(R.id.id_activity_appdetail_app_review).getVisibility());
	}
}
