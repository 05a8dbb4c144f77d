/*
 * Sends the alarm as a broadcast PendingIntent, lets the main looper deliver it, and checks that
 * AlarmClockReceiver started AppMainService.
 */
package com.norradex.appmarket.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hourly alarm, built as AppMainService builds it, starts AppMainService again. */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockReceiverTest {

	@Test
	public void alarmStartsTheUpdateCheckAgain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent alarm = new Intent(app, AlarmClockReceiver.class).setAction("service_alarm_clock");
		PendingIntent.getBroadcast(app, 0, alarm, PendingIntent.FLAG_UPDATE_CURRENT).send();
		// The broadcast is only delivered once the main looper runs its queued work, so the
		// service check must come after idle().
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("com.norradex.appmarket.service.AppMainService", started.getComponent().getClassName());
	}
}
