/*
 * Replacement for the maker's SDK (com.jh.common.image): loads local image files into
 * ImageViews off the main thread, decoded down to the asked size, with a memory cache.
 */
package com.jh.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	private static ImageLoader instance;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The latest key each view was given; touched on the main thread only. */
	private final Map<ImageView, String> targets = new WeakHashMap<ImageView, String>();
	private ExecutorService loads = Executors.newFixedThreadPool(2);

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * Shows placeholderResId, then the file at path decoded to about width x height; called on
	 * the main thread. A view that was given another path meanwhile keeps that one.
	 */
	public void load1(final ImageView view, final String path, int placeholderResId, final int width, final int height) {
		final String key = path + "@" + width + "x" + height;
		targets.put(view, key);
		Bitmap cached = cache.get(key);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageResource(placeholderResId);
		loads.execute(() -> {
			final Bitmap bitmap = decode(path, width, height);
			if (bitmap == null) {
				return;
			}
			cache.put(key, bitmap);
			main.post(() -> {
				if (key.equals(targets.get(view))) {
					view.setImageBitmap(bitmap);
				}
			});
		});
	}

	/** Drops the loads that have not run yet. */
	public void clearLoad() {
		loads.shutdownNow();
		loads = Executors.newFixedThreadPool(2);
	}

	public void clearCache() {
		cache.evictAll();
	}

	private static Bitmap decode(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
