/*
 * Tests the QR screen by feeding camera preview frames to it. openScreen builds the activity,
 * fires each surface callback, idles, and then takes the camera held by the CameraManager
 * singleton. Each test pushes frames through that camera's preview callback. frame draws a code
 * into the luma plane of an otherwise white frame, awaitMain waits for the decode result on the
 * main looper, and closeScreen stops the screen and checks that the camera was released.
 */
package com.norradex.appmarket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jh.zxing.camera.CameraManager;
import com.norradex.appmarket.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * The QR screen as the program runs it: its scan view opens the camera once the preview surface
 * exists, and preview frames made with ZXing's writer reach it through the shadow camera.
 */
@RunWith(RobolectricTestRunner.class)
public class QRcodeActivityTest {

	private ActivityController<QRcodeActivity> controller;
	private QRcodeActivity activity;
	private Camera camera;

	@Before
	public void openScreen() {
		controller = Robolectric.buildActivity(QRcodeActivity.class).setup();
		activity = controller.get();
		SurfaceView preview = (SurfaceView) activity.findViewById(R.id.preview_view);
		SurfaceHolder holder = preview.getHolder();
		// The test itself calls surfaceCreated on every registered callback, which is the step
		// after which the scan view opens the camera.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// The camera is read only after the 200 ms idle, so its opening has already run.
		camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
	}

	/** onStop ends the scan and releases the camera. */
	@After
	public void closeScreen() {
		controller.pause().stop();
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void frameWithUrlIsReturnedToTheCaller() throws Exception {
		shadowOf(camera).invokePreviewCallback(frame("http://www.example.com/app?id=7"));

		assertReturned("http://www.example.com/app?id=7");
	}

	@Test
	public void blankFrameKeepsScanningUntilAFrameWithText() throws Exception {
		final View resultView = activity.findViewById(R.id.id_activity_qrcode_result_view);
		shadowOf(camera).invokePreviewCallback(frame(null));
		// A frame with no code must not end the screen, and the tag on the result view is taken as
		// the sign that the failed decode reached the main thread.
		awaitMain(() -> resultView.getTag() != null);
		assertFalse(activity.isFinishing());

		shadowOf(camera).invokePreviewCallback(frame("二维码 plain text"));
		assertReturned("二维码 plain text");
	}

	private void assertReturned(String text) throws InterruptedException {
		awaitMain(activity::isFinishing);
		// A scanned text comes back with result code 0 and the text in the qrcodeResult extra.
		assertEquals(0, shadowOf(activity).getResultCode());
		assertEquals(text, shadowOf(activity).getResultIntent().getStringExtra("qrcodeResult"));
	}

	/** Runs the main looper until the decode thread's report has done its work there. */
	private void awaitMain(BooleanSupplier done) throws InterruptedException {
		// The condition is polled up to 1000 times at 10 ms, about ten seconds. A final idle then
		// runs whatever was posted, and the assert fails if the condition still does not hold.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	/** A preview frame (NV21, the shadow camera's size): a QR code of text on white, or blank. */
	private byte[] frame(String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds a full-size luma plane and a half-size chroma block, so a frame is width *
		// height * 3 / 2 bytes. A 640x480 preview, for example, would give 460,800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 0xFF);
		if (text != null) {
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					if (code.get(x, y)) {
						// Only the luma plane is touched. Each dark module sets one byte at (x +
						// 100, y + 100), so the 240 by 240 code needs a preview at least 340
						// pixels wide and tall.
						frame[(y + 100) * size.width + x + 100] = 0;
					}
				}
			}
		}
		return frame;
	}
}
