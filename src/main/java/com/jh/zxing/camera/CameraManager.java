/*
 * Wraps one android.hardware.Camera behind a process-wide instance made by init and read by get.
 * openDriver opens the camera and binds it to the surface, and startPreview starts frames. Each
 * requestPreviewFrame or requestAutoFocus call then arms one callback object with a handler and
 * message code, and the camera's callback later sends at most one message to that handler.
 * stopPreview disarms both callbacks and closeDriver releases the camera; both reset the
 * previewing flag that every request checks.
 */
package com.jh.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 摄像头管理：打开后置摄像头、开关预览、按请求取一帧预览数据、自动对焦。
 * 每次请求只回送一条消息，下一帧或下一次对焦要重新请求。
 */
public final class CameraManager {

	// 对焦完成后，隔这么久才通知下一次对焦
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	/**
	 * Null until init runs, so get returns null before that.
	 */
	private static CameraManager cameraManager;

	private Camera camera;
	private Camera.Size previewSize;
	/**
	 * True between startPreview and stopPreview or closeDriver; requests are ignored while it is
	 * false.
	 */
	private boolean previewing;
	/**
	 * Both callback objects live as long as the manager and are re-armed on each request, so each
	 * holds at most one pending target.
	 */
	private final OneShotCallback previewCallback = new OneShotCallback();
	private final OneShotCallback autoFocusCallback = new OneShotCallback();

	private CameraManager() {
	}

	/**
	 * The context is not used, and a second call keeps the first instance.
	 */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open with no id opens the first back-facing camera and returns null when
			// there is none.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("没有后置摄像头");
			}
			camera.setPreviewDisplay(holder);
			// Read once at open and kept for every frame message and for getPreviewSize.
			previewSize = camera.getParameters().getPreviewSize();
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			// Release also ends the preview, so the flag is reset here; otherwise startPreview on
			// a reopened camera would be skipped.
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			// Disarming clears the stored handler, so a frame or focus callback the camera still
			// delivers after stopping sends nothing.
			previewCallback.request(null, 0);
			autoFocusCallback.request(null, 0);
			previewing = false;
		}
	}

	/**
	 * 下一帧预览数据以消息 what 送给 handler：arg1、arg2 为帧的宽高，obj 为帧数据（YUV，亮度在前）。
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		if (camera != null && previewing) {
			previewCallback.request(handler, what);
			// The one-shot callback fires for a single frame only, so the caller must ask again
			// for the next one.
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * 对焦完成后隔一会儿以消息 what 通知 handler。
	 */
	public void requestAutoFocus(Handler handler, int what) {
		if (camera != null && previewing) {
			autoFocusCallback.request(handler, what);
			// If this is called again before the last focus has finished, the newer handler and
			// code replace the older ones.
			camera.autoFocus(autoFocusCallback);
		}
	}

	/**
	 * 预览帧的大小，摄像头未打开时为 null。
	 */
	public Camera.Size getPreviewSize() {
		// previewSize keeps its last value after closeDriver, so the open check decides what is
		// returned.
		return camera == null ? null : previewSize;
	}

	private final class OneShotCallback implements Camera.PreviewCallback, Camera.AutoFocusCallback {
		private Handler handler;
		private int what;

		void request(Handler handler, int what) {
			this.handler = handler;
			this.what = what;
		}

		/**
		 * Clears the handler while returning it, so one request yields at most one message even if
		 * the camera calls back twice.
		 */
		private Handler take() {
			Handler target = handler;
			handler = null;
			return target;
		}

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Handler target = take();
			if (target != null) {
				// previewSize is the manager's field, read at the moment the frame arrives.
				target.obtainMessage(what, previewSize.width, previewSize.height, data).sendToTarget();
			}
		}

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			Handler target = take();
			if (target != null) {
				target.sendEmptyMessageDelayed(what, AUTO_FOCUS_INTERVAL_MS);
			}
		}
	}
}
