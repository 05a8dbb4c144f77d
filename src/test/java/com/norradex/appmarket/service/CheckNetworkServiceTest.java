/*
 * Checks that CheckNetworkService shows a toast when the network is lost, and only while the
 * service is running. Each change is a connectivity broadcast followed by idling the main looper.
 * With the network present nothing is shown; with no active network the unavailable-network
 * message appears; after the service is destroyed, the same broadcast shows nothing.
 */
package com.norradex.appmarket.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.norradex.appmarket.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** While it runs, the network watch tells of a lost network, and only then. */
@RunWith(RobolectricTestRunner.class)
public class CheckNetworkServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void lostNetworkIsToldWhileTheServiceRuns() {
		ServiceController<CheckNetworkService> service = Robolectric.buildService(CheckNetworkService.class).create();
		networkChanged();
		// No toast while the shadow still reports an active network.
		assertNull(ShadowToast.getLatestToast());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		networkChanged();
		assertEquals(app.getString(R.string.current_network_is_unavilable), ShadowToast.getTextOfLatestToast());

		service.destroy();
		// Clearing the earlier toast lets the last assert tell whether a new one was shown.
		ShadowToast.reset();
		networkChanged();
		assertNull(ShadowToast.getLatestToast());
	}

	/**
	 * Idling the main looper delivers the broadcast before the caller checks for a toast.
	 */
	private void networkChanged() {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
