/*
 * Draws the scan frame, plus dots for candidate points, over the camera preview. The decode thread
 * adds points through addPossibleResultPoint, which locks the list and posts a redraw. onDraw runs
 * on the UI thread: it draws the square, maps each point from preview-frame coordinates to view
 * coordinates, and then empties the list.
 */
package com.jh.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.jh.zxing.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 盖在摄像头预览上的扫码框：居中的方框，以及解码时找到的可能的定位点。
 */
public class QRCodefinderView extends View {

	private static final int FRAME_COLOR = 0xFF00CC00;
	private static final int POINT_COLOR = 0xFFFFCC00;
	private static final float FRAME_WIDTH = 4f;
	private static final float POINT_RADIUS = 6f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// 解码线程添加，界面线程绘制
	private final List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();

	public QRCodefinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(FRAME_WIDTH);
	}

	/**
	 * 重新开始扫描时调用：清掉上次的定位点并重画。
	 */
	public void drawViewfinder() {
		// Locked because the decode thread may be adding points at the same time.
		synchronized (possibleResultPoints) {
			possibleResultPoints.clear();
		}
		invalidate();
	}

	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (possibleResultPoints) {
			possibleResultPoints.add(point);
		}
		// Uses postInvalidate because callers run on the decode thread; invalidate may only be
		// called from the UI thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// A square of two thirds of the shorter side, centred: a 1080x1920 view gives side 720,
		// left 180 and top 600.
		int side = Math.min(width, height) * 2 / 3;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(FRAME_COLOR);
		canvas.drawRect(left, top, left + side, top + side, paint);

		// 定位点是预览帧上的坐标，预览铺满整个视图；每个点只画一次
		Camera.Size frame = CameraManager.get().getPreviewSize();
		if (frame == null) {
			// When the camera is closed there is no frame size to scale by, so only the square is
			// drawn and the points are kept.
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(POINT_COLOR);
		synchronized (possibleResultPoints) {
			for (ResultPoint point : possibleResultPoints) {
				// Each axis is stretched on its own: point (960, 540) on a 1920x1080 frame in a
				// 1080x1920 view lands at (540, 960).
				canvas.drawCircle(point.getX() * width / frame.width, point.getY() * height / frame.height, POINT_RADIUS, paint);
			}
			possibleResultPoints.clear();
		}
	}
}
