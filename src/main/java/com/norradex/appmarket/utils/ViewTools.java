package com.norradex.appmarket.utils;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class ViewTools {

	/**
	 * Widens the touch area of a small view by the given pixels on each side, through a
	 * TouchDelegate on its parent once both are laid out. A null view is left alone.
	 */
	public static void increaseClickRegion(final View view, final int left, final int top,
			final int right, final int bottom) {
		if (view == null) {
			return;
		}
		view.post(new Runnable() {
			@Override
			public void run() {
				if (!(view.getParent() instanceof View)) {
					return;
				}
				Rect bounds = new Rect();
				view.getHitRect(bounds);
				bounds.left -= left;
				bounds.top -= top;
				bounds.right += right;
				bounds.bottom += bottom;
				((View) view.getParent()).setTouchDelegate(new TouchDelegate(bounds, view));
			}
		});
	}
}
