package com.prinoria.sdk.common.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prinoria.sdk.common.util.DeviceUtil;
import com.prinoria.sdk.common.util.DirectoryUtil;
import com.prinoria.sdk.common.util.Logg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * The ImageWorker for web images: each address is fetched once into the disk cache (the
 * "images" folder of DirectoryUtil's cache folder) and decoded from there, scaled down to about
 * the screen's size.
 */
public class ImageFetcher extends ImageWorker {

	private static final String TAG = "ImageFetcher";
	private static final int TIMEOUT = 30 * 1000;

	private static ImageFetcher instance;

	private final Context context;

	private ImageFetcher(Context context) {
		super(context.getResources());
		this.context = context;
	}

	public static synchronized ImageFetcher getInstance(Context context) {
		if (instance == null) {
			instance = new ImageFetcher(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	protected Bitmap processBitmap(String url) {
		try {
			File file = new File(DirectoryUtil.getCacheDir(context, "images"), key(url));
			if (!file.exists()) {
				download(url, file);
			}
			return decode(file);
		} catch (Exception e) {
			Logg.d(TAG, "cannot load " + url + ": " + e);
			return null;
		}
	}

	private static void download(String url, File file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		File part = File.createTempFile(file.getName(), ".part", file.getParentFile());
		try {
			if (conn.getResponseCode() / 100 != 2) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			if (!part.renameTo(file)) {
				throw new Exception("cannot write " + file);
			}
		} finally {
			part.delete();
			conn.disconnect();
		}
	}

	/** A file that is not an image is dropped from the cache. */
	private static Bitmap decode(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int limit = Math.max(DeviceUtil.getScreenWidth(), DeviceUtil.getScreenHeight());
		int sample = 1;
		while (limit > 0 && Math.max(options.outWidth, options.outHeight) / (sample * 2) >= limit) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null) {
			file.delete();
		}
		return bitmap;
	}

	private static String key(String url) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
