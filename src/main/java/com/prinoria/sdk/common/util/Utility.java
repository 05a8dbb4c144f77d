package com.prinoria.sdk.common.util;

import android.content.Context;

public class Utility {

	/**
	 * Density-independent pixels to pixels on this screen, rounded.
	 */
	public static int dip2pix(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
