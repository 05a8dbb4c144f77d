/*
 * Robolectric tests for LoginActivity. Each test opens the screen fresh, fills the account and
 * password fields and clicks the sign-in button. It then checks the toast, the login service's
 * state and whether the screen finished. The after-hook signs out so that a successful sign-in
 * does not carry into the next test.
 */
package com.jh.common.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.norradex.appmarket.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The sign-in screen: its input checks, and a good sign-in through the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private LoginActivity activity;

	@Before
	public void openScreen() {
		// setup() takes the activity through create, start and resume, so its views exist for
		// findViewById.
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@After
	public void signOut() {
		ILoginService.getIntance().logout();
	}

	@Test
	public void emptyAccountAndPasswordsOutside6To16AreRefused() {
		// Each case hits a different check: an empty account, a 5-character password and a
		// 17-character one, just outside the 6 to 16 range.
		assertRefused("", "secret12", R.string.input_account_first_please);
		assertRefused("user01", "12345", R.string.passlenth_less_6);
		assertRefused("user01", "12345678901234567", R.string.pass_lenth_morethan_16);
	}

	@Test
	public void goodAccountSignsInAndTellsTheApp() throws InterruptedException {
		// A one-element array lets the anonymous receiver hand the intent back to the test.
		final Intent[] received = new Intent[1];
		LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received[0] = intent;
			}
		}, new IntentFilter(LoginActivity.LOGIN_BROADCAST));

		signIn("user01", "secret12");
		// Waits up to about five seconds (500 rounds of 10 ms) for the broadcast, running queued
		// main-looper work each round.
		for (int i = 0; i < 500 && received[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertNotNull(received[0]);
		// 1 marks success; the default 0 would show that the extra is missing.
		assertEquals(1, received[0].getIntExtra(LoginActivity.LOGIN_BROADCAST_CONTENT, 0));
		assertTrue(ILoginService.getIntance().isUserLogin());
		assertEquals("user01", ILoginService.getIntance().getLoginUserName());
		assertEquals("user01", SharedPreferencesUtil.getInstance().getAccount());
		assertEquals(activity.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.RESULT_CODE.intValue(), shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	private void assertRefused(String account, String password, int message) {
		signIn(account, password);
		assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
		assertFalse(ILoginService.getIntance().isUserLogin());
		assertFalse(activity.isFinishing());
	}

	/** The account first: changing it clears the password field. */
	private void signIn(String account, String password) {
		((EditText) activity.findViewById(R.id.load_account)).setText(account);
		((EditText) activity.findViewById(R.id.load_password)).setText(password);
		activity.findViewById(R.id.load_buttong).performClick();
		// Runs the work that the click posted to the main looper, so the toast and state are there
		// to check.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
