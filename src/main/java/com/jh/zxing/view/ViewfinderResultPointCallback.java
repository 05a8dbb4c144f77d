/*
 * Passes ZXing's result-point hints on to the scan frame view; it is called on the decode thread
 * as the reader finds candidate points.
 */
package com.jh.zxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * 把解码时找到的可能的定位点交给扫码框显示。
 */
public final class ViewfinderResultPointCallback implements ResultPointCallback {

	private final QRCodefinderView viewfinderView;

	public ViewfinderResultPointCallback(QRCodefinderView viewfinderView) {
		this.viewfinderView = viewfinderView;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		viewfinderView.addPossibleResultPoint(point);
	}
}
