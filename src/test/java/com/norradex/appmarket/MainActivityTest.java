/*
 * Drives the app's main screen under Robolectric, from the manifest's launcher onward, against one
 * market server shared by the whole class. Each test gets the screen from MainScreenSupport.start,
 * which keeps running started services until the launcher opens MainActivity. The tests then click
 * views and check started intents, toasts, notifications, alarms, preferences and the database.
 * setUp and signOut clear static and login state around every test, so one test's upgrades or
 * sign-in never reach the next. The private helpers stand in for system events the host does not
 * deliver: the install broadcast, the QR screen's answer and key presses.
 */
package com.norradex.appmarket;

import static com.norradex.appmarket.MainScreenSupport.start;
import static com.norradex.appmarket.manager.MarketTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jh.accountmanager.AccountManagerActivity;
import com.jh.common.about.activity.FeedBackActivityNew;
import com.jh.common.about.activity.ShareToFriendActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.norradex.appmarket.activity.AppUninstallActivity;
import com.norradex.appmarket.activity.AppUpdateActivity;
import com.norradex.appmarket.activity.MyCollectionActivity;
import com.norradex.appmarket.activity.PhoneClearActivity;
import com.norradex.appmarket.activity.PhoneSpeedUpActivity;
import com.norradex.appmarket.activity.QRcodeActivity;
import com.norradex.appmarket.activity.ResManagerActivity;
import com.norradex.appmarket.activity.SettingActiviy;
import com.norradex.appmarket.activity.SoftwareMoveActivity;
import com.norradex.appmarket.activity.TabDownloadMgrActivity;
import com.norradex.appmarket.activity.TabGameActivity;
import com.norradex.appmarket.activity.TabHomeActivity;
import com.norradex.appmarket.activity.TabSoftwareActivity;
import com.norradex.appmarket.activity.WebActivity;
import com.norradex.appmarket.broadcast.AlarmClockReceiver;
import com.norradex.appmarket.broadcast.InstallReceiver;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.cfg.PersonalPreference;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.fragment.BrowseTestSupport;
import com.norradex.appmarket.manager.DownLoadManager;
import com.norradex.appmarket.manager.MarketTestSupport;
import com.norradex.appmarket.service.CheckNetworkService;
import com.norradex.appmarket.utils.JhUtils;
import com.norradex.appmarket.view.SlideMenu;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The main screen as the launcher opens it: start-up check, tabs, slide menu, sign-in, settings, exit, install events, QR result. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * A class rule must be static; JUnit starts it once before the first test of the class and
	 * stops it after the last.
	 */
	@ClassRule
	public static TestRule server = MarketTestSupport.marketServer();

	/**
	 * JUnit makes a new instance for each test, so this reads Robolectric's application afresh for
	 * every test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * mUpgrageApps is a static set, so it outlives a test; the install test adds to it and relies
	 * on it starting empty.
	 */
	@Before
	public void setUp() {
		MarketTestSupport.reset();
		AppMarketApplication.mUpgrageApps.clear();
	}

	@After
	public void signOut() {
		// Tests sign in both through the service and through the sign-in screen, so logging out
		// here keeps a signed-in user from changing what later tests see.
		ILoginService.getIntance().logout();
	}

	/**
	 * Installs version code 20 of one package, which the start-up check is expected to report as
	 * the single upgradable app.
	 */
	@Test
	public void startChecksUpdatesThenOpensTheMainScreenWithBadgesNotificationAndHourlyAlarm() throws Exception {
		MarketTestSupport.install("com.sample.weather", 20, "3.1");
		MainActivity main = start().get();

		TextView tip = (TextView) main.findViewById(R.id.app_update_count_tip);
		// The update check answers asynchronously, so the badge is polled until it shows rather
		// than read at once.
		await(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals("1", tip.getText().toString());
		assertEquals("1", text(main, R.id.app_update_slidemenu_count_tip));
		// Besides the two badges, the check stores the upgradable list in the database.
		List<AppInfoEntity> saved = BaseDbAdapter.getInstance(app).getUpgradeApps(0);
		assertEquals("com.sample.weather", saved.get(0).getPackageName());
		assertEquals(1, saved.size());

		// Exactly one notification is expected; tapping it reopens MainActivity.
		List<Notification> notes = shadowOf(notifications()).getAllNotifications();
		assertEquals(1, notes.size());
		assertEquals(app.getString(R.string.soft_upgrade_notify_ticker), notes.get(0).tickerText);
		assertEquals(MainActivity.class.getName(),
				shadowOf(notes.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

		// The alarm repeats every 60 * 60 * 1000 = 3,600,000 ms, one hour, and fires
		// AlarmClockReceiver with the action "service_alarm_clock".
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(60 * 60 * 1000, alarm.interval);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmClockReceiver.class.getName(), fired.getComponent().getClassName());
		assertEquals("service_alarm_clock", fired.getAction());
	}

	/**
	 * assertTab taps a tab, idles the looper and reads the embedded activity that
	 * LocalActivityManager now shows.
	 */
	@Test
	public void eachTabShowsItsScreen() throws Exception {
		MainActivity main = start().get();
		assertTab(main, R.id.tab_home, TabHomeActivity.class);
		assertTab(main, R.id.tab_sort, TabGameActivity.class);
		assertTab(main, R.id.tab_rank, TabSoftwareActivity.class);
		assertTab(main, R.id.tab_down, TabDownloadMgrActivity.class);
		// The management tab is a WebActivity whose web view must have loaded APP_TOOL_URL.
		Activity web = assertTab(main, R.id.tab_mgr, WebActivity.class);
		assertEquals(BasicConfig.APP_TOOL_URL, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void slideMenuOpensShowsStorageAndEachEntryOpensItsScreen() throws Exception {
		// External storage is mounted so that the SD card line gets a used/total figure and the
		// resource manager entry is shown.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = start().get();
		SlideMenu menu = (SlideMenu) main.findViewById(R.id.slidemenu);
		main.findViewById(R.id.slide_menu_switch).performClick();
		assertTrue(menu.isDisplayMenuView());
		// The phone memory figure is filled in asynchronously; the "/" between its two parts marks
		// it as done.
		await(() -> text(main, R.id.phone_mem).contains("/"));
		assertTrue(text(main, R.id.sdcard_mem).contains("/"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.res_mgr).getVisibility());

		assertOpens(main, R.id.speed_up, PhoneSpeedUpActivity.class);
		assertOpens(main, R.id.phone_clear, PhoneClearActivity.class);
		assertOpens(main, R.id.res_mgr, ResManagerActivity.class);
		assertOpens(main, R.id.soft_move, SoftwareMoveActivity.class);
		assertOpens(main, R.id.app_update, AppUpdateActivity.class);
		assertOpens(main, R.id.app_uninstall, AppUninstallActivity.class);
		assertOpens(main, R.id.share_to_friend, ShareToFriendActivity.class);
		assertOpens(main, R.id.setting, SettingActiviy.class);
		// Favourites and feedback need a signed-in user: without one they open LoginActivity, and
		// after signing in through the service they open their own screens.
		assertOpens(main, R.id.my_favorties, LoginActivity.class);
		assertOpens(main, R.id.feedback, LoginActivity.class);
		ILoginService.getIntance().login(main, "user01", "secret12");
		assertOpens(main, R.id.my_favorties, MyCollectionActivity.class);
		assertOpens(main, R.id.feedback, FeedBackActivityNew.class);

		// The self-service entry opens the browser; only the prefix up to "spreadId=" is checked,
		// not the id that follows it.
		main.findViewById(R.id.self_factory).performClick();
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith(BasicConfig.APP_TOOL_URL + "?spreadFlag=1&spreadId="));

		main.findViewById(R.id.check_update).performClick();
		// The toast is posted to the main looper, so the looper is idled before the latest toast
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.current_is_newest), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void headerSignsInThroughTheSignInScreenAndOutThroughTheAccountScreen() throws Exception {
		MainActivity main = start().get();
		assertEquals(app.getString(R.string.text_login_userCenter), text(main, R.id.login_desc));

		main.findViewById(R.id.head_login).performClick();
		// Robolectric only records the request, so the test builds LoginActivity from that same
		// intent, fills in the form and submits it.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), request.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
		((TextView) login.findViewById(R.id.load_account)).setText("user01");
		((TextView) login.findViewById(R.id.load_password)).setText("secret12");
		login.findViewById(R.id.load_buttong).performClick();
		// Sign-in completes asynchronously; the screen finishing marks the end.
		await(login::isFinishing);
		// The sign-in screen's result is handed back to the main screen by hand, which then shows
		// the user name and "已登录".
		shadowOf(main).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals("user01", text(main, R.id.login_desc));
		assertEquals("已登录", text(main, R.id.login_state_desc));

		main.findViewById(R.id.head_login).performClick();
		request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(AccountManagerActivity.class.getName(), request.getComponent().getClassName());
		Activity account = Robolectric.buildActivity(AccountManagerActivity.class, request).setup().get();
		// The logout button is found by its label among the touchable views.
		button(account.getWindow().getDecorView(), app.getString(R.string.logout)).performClick();
		shadowOf(main).receiveResult(request, shadowOf(account).getResultCode(), null);
		assertFalse(ILoginService.getIntance().isUserLogin());
		assertEquals(app.getString(R.string.text_login_userCenter), text(main, R.id.login_desc));
		assertEquals(app.getString(R.string.text_login_userCenter2), text(main, R.id.login_state_desc));
	}

	@Test
	public void settingsChangedOnTheSettingsScreenAreFollowed() throws Exception {
		MainActivity main = start().get();
		main.findViewById(R.id.setting).performClick();
		Activity settings = Robolectric.buildActivity(SettingActiviy.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// Each of the four switches is toggled once; the data-saving switch ends up checked, so it
		// started unchecked.
		settings.findViewById(R.id.update_notify_switcher).performClick();
		settings.findViewById(R.id.apk_del_switcher).performClick();
		settings.findViewById(R.id.flow_switcher).performClick();
		settings.findViewById(R.id.auto_install_switcher).performClick();
		assertTrue(((CompoundButton) settings.findViewById(R.id.flow_switcher)).isChecked());

		// data-saving mode: no images on a mobile network, images on Wi-Fi
		BrowseTestSupport.offline(false);
		// On the default network images still show; only a mobile connection hides them.
		assertTrue(JhUtils.isImageVisiable(app));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertFalse(JhUtils.isImageVisiable(app));

		// no update notification
		MarketTestSupport.install("com.sample.weather", 20, "3.1");
		// A second start runs the update check again; the count is stored, but with update
		// notifications switched off no notification is posted.
		MainActivity second = start().get();
		await(() -> PersonalPreference.getInstance(app).getUpdateNum() == 1);
		assertEquals(0, shadowOf(notifications()).getAllNotifications().size());

		// the APK stays after its install
		MarketTestSupport.install("com.sample.music", 3, "1.0.3");
		// The APK file is created so that its survival can be observed once apk deletion is
		// switched off.
		File apk = MarketTestSupport.apkFile("com.sample.music");
		apk.createNewFile();
		installed(second, "com.sample.music");
		assertTrue(apk.exists());

		// a downloaded update waits for a tap on its row instead of opening the installer
		AppUpdateActivity updates = Robolectric.buildActivity(AppUpdateActivity.class).setup().get();
		// Takes the first row of the update list.
		View row = BrowseTestSupport.row(BrowseTestSupport.apps(updates.getWindow().getDecorView(), 1), 0);
		row.findViewById(R.id.imgStatus).performClick();
		// The row's status turns to "安装" once the download completes; with auto-install off, no
		// installer activity is started.
		await(() -> "安装".equals(BrowseTestSupport.text(row, R.id.textstatus)));
		assertNull(shadowOf(updates).getNextStartedActivity());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		MainActivity main = start().get();
		// The first press only shows "再按一次退出" followed by the app name, and the screen stays open.
		back(main);
		assertEquals("再按一次退出" + app.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		Thread.sleep(2100); // the rule reads the wall clock
		// After 2.1 s the two-second window has passed, so this press counts as a first press
		// again, and only the next one exits and stops CheckNetworkService.
		back(main);
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
		assertEquals(CheckNetworkService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void exitWithDownloadsRunningGoesOnInTheBackgroundOrStopsThemAll() throws Exception {
		// Port 0 picks a free port, and the socket never accepts, so a download aimed at it stays
		// in progress; try-with-resources closes it after both rounds.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Round true confirms the dialog and keeps downloading in the background; round false
			// cancels and stops every download.
			for (boolean goOn : new boolean[] {true, false}) {
				// This local variable hides the field, which is why the field is reached as
				// this.app below.
				AppInfoEntity app = MarketTestSupport.catalogApp("5", "com.sample.weather", 21);
				app.setmApkUrl("http://127.0.0.1:" + silent.getLocalPort() + "/apk/weather.apk");
				DownLoadManager.getInstance().startDownload(app);
				MainActivity main = start().get();
				// Two quick presses reach exit, and with a download running, exit shows the dialog
				// before finishing.
				back(main);
				back(main);
				View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
				assertEquals(this.app.getString(R.string.isdownloadapkbackground), BrowseTestSupport.text(dialog, R.id.message));
				dialog.findViewById(goOn ? R.id.okbut : R.id.cancelbut).performClick();
				assertTrue(main.isFinishing());
				assertEquals(CheckNetworkService.class.getName(),
						shadowOf(this.app).getNextStoppedService().getComponent().getClassName());
				// Whether any APK is still downloading must match the choice made in the dialog.
				assertEquals(goOn, DownLoadManager.getInstance().isHasApkDownLoading());
			}
		}
	}

	@Test
	public void installOfAnAppDeletesItsApkAndLowersTheUpdateCountOfAnAppUpdatedThroughTheMarket() throws Exception {
		MarketTestSupport.install("com.sample.weather", 20, "3.1");
		MainActivity main = start().get();
		TextView tip = (TextView) main.findViewById(R.id.app_update_count_tip);
		await(() -> "1".equals(tip.getText().toString()));

		// The music app has no APK file and is not in mUpgrageApps, so its install must post no
		// toast at all.
		MarketTestSupport.install("com.sample.music", 3, "1.0.3");
		installed(main, "com.sample.music");
		assertNull("no APK, nothing deleted", ShadowToast.getTextOfLatestToast());

		File apk = MarketTestSupport.apkFile("com.sample.weather");
		apk.createNewFile();
		// Marking the package as upgraded through the market, with the settings at their defaults,
		// makes its install delete the APK, toast, hide the badge, zero the count and empty the
		// stored list.
		AppMarketApplication.mUpgrageApps.add("com.sample.weather");
		MarketTestSupport.install("com.sample.weather", 21, "3.2");
		installed(main, "com.sample.weather");
		assertFalse(apk.exists());
		assertEquals("com.sample.weather 安装包已删除.", ShadowToast.getTextOfLatestToast());
		await(() -> tip.getVisibility() == View.GONE);
		assertEquals(0, PersonalPreference.getInstance(app).getUpdateNum());
		await(() -> BaseDbAdapter.getInstance(app).getUpgradeApps(0).isEmpty());
	}

	@Test
	public void qrResultOffersToVisitAUrlOrCopyText() throws Exception {
		MainActivity main = start().get();
		View overlay = main.findViewById(R.id.id_activity_qrcode_result_layout);

		// A URL result shows the overlay with "访问"; confirming opens the address in the browser
		// and hides the overlay.
		scan(main, "http://127.0.0.1:18080/bac/");
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals("访问", text(main, R.id.id_activity_qrcode_result_confirm));
		main.findViewById(R.id.id_activity_qrcode_result_confirm).performClick();
		Intent visit = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, visit.getAction());
		assertEquals(Uri.parse("http://127.0.0.1:18080/bac/"), visit.getData());
		assertEquals(View.GONE, overlay.getVisibility());

		// Text that is not a URL turns the button to "复制"; confirming copies the text to the
		// clipboard and toasts "复制成功".
		scan(main, "二维码 plain text");
		assertEquals("复制", text(main, R.id.id_activity_qrcode_result_confirm));
		main.findViewById(R.id.id_activity_qrcode_result_confirm).performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("二维码 plain text", clipboard.getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

		scan(main, "more text");
		main.findViewById(R.id.id_activity_qrcode_result_cancle).performClick();
		assertEquals(View.GONE, overlay.getVisibility());

		// A null result means the QR screen returned no intent; the overlay stays hidden and
		// "取消二维码扫描" is toasted.
		scan(main, null);
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals("取消二维码扫描", ShadowToast.getTextOfLatestToast());
	}

	/** Taps the QR button and answers as the QR screen does: the text read, or back without one. */
	private void scan(MainActivity main, String result) {
		main.findViewById(R.id.id_activity_main_banner_code_imageview).performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(QRcodeActivity.class.getName(), request.getComponent().getClassName());
		// The result code is 0 in both cases, so only whether an intent with the "qrcodeResult"
		// extra is present tells a scan from a cancel.
		shadowOf(main).receiveResult(request, 0, result == null ? null : new Intent().putExtra("qrcodeResult", result));
	}

	/**
	 * Also checks that the embedded screen's window is visible, and returns it so callers can
	 * inspect its views.
	 */
	private Activity assertTab(MainActivity main, int tab, Class<? extends Activity> screen) {
		Activity shown = MainScreenSupport.tab(main, tab);
		assertEquals(screen, shown.getClass());
		assertEquals(View.VISIBLE, shown.getWindow().getDecorView().getVisibility());
		return shown;
	}

	private void assertOpens(MainActivity main, int entry, Class<? extends Activity> screen) {
		main.findViewById(entry).performClick();
		// getNextStartedActivity removes the intent it returns, so each call checks only the
		// activity started by this one click.
		assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** The system's report of an installed package, as the manifest's receiver gets it. */
	private void installed(MainActivity main, String packageName) {
		// Clears earlier toasts so a later null check sees only what this delivery posted.
		ShadowToast.reset();
		new InstallReceiver().onReceive(main, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
		// The receiver's work is posted to the main looper, so it runs here before the caller's
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends a full press, key down then key up, to the activity.
	 */
	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Button button(View root, String label) {
		// Only touchable views are searched; without a button carrying the label, the test fails
		// with an AssertionError.
		for (View view : root.getTouchables()) {
			if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
				return (Button) view;
			}
		}
		throw new AssertionError("no button " + label);
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
