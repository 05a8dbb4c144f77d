/* A small replacement of xUtils 2's database part (com.lidroid.xutils): closes streams and cursors. */
package com.lidroid.xutils.util;

import java.io.Closeable;

public class IOUtils {

	/** Closes closeable unless it is null; a failure to close is ignored. */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Throwable ignored) {
			}
		}
	}
}
