package com.prinoria.sdk.common.imagecache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images by address in ImageViews: from a memory cache at once, else loaded by
 * processBitmap on a small pool of worker threads and set on the main thread, unless the view has
 * been asked for another address since. A failed load leaves the view as it was.
 */
public abstract class ImageWorker {

	/**
	 * Hears where a shown image came from and may change the bitmap before it is shown (kept
	 * unchanged in the cache). Does nothing by default.
	 */
	public static class SimpleProcessCallback {

		/** The image was in the memory cache and is shown. */
		public void onMemoryOver(BitmapDrawable bitmapDrawable) {
		}

		/** The image was loaded in the background and is shown. */
		public void onTaskOver(Drawable drawable) {
		}

		public Bitmap resizerBitmap(Bitmap bitmap) {
			return bitmap;
		}
	}

	private static final SimpleProcessCallback NO_CALLBACK = new SimpleProcessCallback();

	private final Resources resources;
	private final LruCache<String, Bitmap> memoryCache;
	private final ExecutorService loaders = Executors.newFixedThreadPool(3);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The address each view was last asked to show; read and written on the main thread. */
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	protected ImageWorker(Resources resources) {
		this.resources = resources;
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024 + 1;
			}
		};
	}

	/**
	 * The image at url, read from the disk cache or fetched; null when it cannot be had. Runs on a
	 * worker thread.
	 */
	protected abstract Bitmap processBitmap(String url);

	public void loadImage(String url, ImageView imageView) {
		loadImage(url, imageView, NO_CALLBACK);
	}

	/** To be called on the main thread. */
	public void loadImage(final String url, final ImageView imageView, SimpleProcessCallback callback) {
		if (imageView == null) {
			return;
		}
		final SimpleProcessCallback cb = callback == null ? NO_CALLBACK : callback;
		wanted.put(imageView, url);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			BitmapDrawable drawable = new BitmapDrawable(resources, cb.resizerBitmap(cached));
			imageView.setImageDrawable(drawable);
			cb.onMemoryOver(drawable);
			return;
		}
		loaders.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = processBitmap(url);
				if (bitmap == null) {
					return;
				}
				memoryCache.put(url, bitmap);
				final BitmapDrawable drawable = new BitmapDrawable(resources, cb.resizerBitmap(bitmap));
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(wanted.get(imageView))) {
							imageView.setImageDrawable(drawable);
							cb.onTaskOver(drawable);
						}
					}
				});
			}
		});
	}
}
