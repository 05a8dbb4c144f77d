package com.norradex.appmarket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.sdksandbox.flags.CustomFeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.norradex.appmarket.manager.MarketTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The program started as its host starts it: the manifest's launcher, each service that a screen
 * starts, and the screen that the launcher opens.
 */
public final class MainScreenSupport {

	private MainScreenSupport() {
	}

	/** Launches the manifest's launcher and runs it until it opens the main screen, which is returned. */
	public static ActivityController<MainActivity> start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The tabs are embedded activities (LocalActivityManager). The platform asks whether each is an
		// SDK sandbox activity, a question Robolectric's package manager does not answer: the app has
		// no SDK sandbox, so the sandbox features are off.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", new CustomFeatureFlags((flag, value) -> false));
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity launcher = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		ShadowActivity shadow = shadowOf(launcher);
		MarketTestSupport.await(() -> {
			runStartedServices();
			return shadow.peekNextStartedActivity() != null;
		});
		Intent main = shadow.getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, main).setup();
	}

	/** Taps a tab of the main screen and answers the screen that it shows. */
	public static Activity tab(MainActivity main, int tab) {
		main.findViewById(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Creates and starts each service that was started since the last call. */
	private static void runStartedServices() throws Exception {
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends android.app.Service> type = Class.forName(started.getComponent().getClassName())
					.asSubclass(android.app.Service.class);
			Robolectric.buildService(type, started).create().startCommand(0, 1);
		}
	}
}
