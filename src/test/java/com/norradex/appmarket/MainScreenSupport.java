package com.norradex.appmarket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.sdksandbox.flags.CustomFeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.norradex.appmarket.manager.MarketTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The program started as its host starts it: the manifest's launcher, each service that a screen
 * starts, and the screen that the launcher opens; and what a screen shows.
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

	/** Creates and starts each service that was started since the last call. */
	public static void runStartedServices() throws Exception {
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends android.app.Service> type = Class.forName(started.getComponent().getClassName())
					.asSubclass(android.app.Service.class);
			Robolectric.buildService(type, started).create().startCommand(0, 1);
		}
	}

	/** The texts of the visible views under root, in order; a web view gives the address it loaded. */
	public static List<String> texts(View root) {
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
