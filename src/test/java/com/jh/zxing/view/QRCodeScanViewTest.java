package com.jh.zxing.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jh.zxing.camera.CameraManager;
import com.jh.zxing.decoding.IDecodeResult;
import com.norradex.appmarket.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The scan view in the QR screen's layout, started as QRcodeActivity starts it, fed preview
 * frames made with ZXing's writer through the shadow camera. AppMarketApplication is not in the
 * build yet, so a plain Application stands in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QRCodeScanViewTest {

	private static final String FAILED = "<failed>";

	private final BlockingQueue<String> reports = new LinkedBlockingQueue<String>();
	private QRCodeScanView scanView;
	private Camera camera;

	@Before
	public void startScan() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.layout_activity_qrcode);
		scanView = (QRCodeScanView) activity.findViewById(R.id.id_activity_qrcode_scan);
		scanView.setListener(new IDecodeResult() {
			@Override
			public void success(String result) {
				reports.add(result);
			}

			@Override
			public void failed() {
				reports.add(FAILED);
			}
		});
		scanView.startScan();
		SurfaceView preview = (SurfaceView) scanView.findViewById(R.id.preview_view);
		SurfaceHolder holder = preview.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
	}

	/** As QRcodeActivity's onStop: the decode thread ends and the camera is released. */
	@After
	public void stopScanReleasesTheCamera() {
		scanView.stopScanWithHome();
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void frameWithUrlIsDecoded() throws Exception {
		shadowOf(camera).invokePreviewCallback(frame("http://www.example.com/app?id=7"));

		assertEquals("http://www.example.com/app?id=7", nextReport());
	}

	@Test
	public void blankFrameKeepsScanningWithTheNextFrame() throws Exception {
		shadowOf(camera).invokePreviewCallback(frame(null));
		assertEquals(FAILED, nextReport());
		shadowOf(Looper.getMainLooper()).idle();

		shadowOf(camera).invokePreviewCallback(frame("二维码 plain text"));
		assertEquals("二维码 plain text", nextReport());
	}

	private String nextReport() throws InterruptedException {
		return reports.poll(10, TimeUnit.SECONDS);
	}

	/** A preview frame (NV21, the shadow camera's size): a QR code of text on white, or blank. */
	private byte[] frame(String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 0xFF);
		if (text != null) {
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					if (code.get(x, y)) {
						frame[(y + 100) * size.width + x + 100] = 0;
					}
				}
			}
		}
		return frame;
	}
}
