/*
 * Replacement for the maker's SDK (com.jh.common.download): downloads a file that a web page
 * offers into the app's download folder on a background thread, and says by a toast when it
 * starts and how it ended.
 */
package com.jh.common.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.jh.common.test.R;
import com.jh.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppDownLoader {

	private final Context context;

	public AppDownLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	/** The app's download folder: Download under its external files, or under its own files. */
	private File getDownloadDir() {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
		}
		dir.mkdirs();
		return dir;
	}

	public void downLoadAppOnNotify(final String url, String mimeType) {
		final File target = new File(getDownloadDir(), URLUtil.guessFileName(url, null, mimeType));
		final Handler main = new Handler(Looper.getMainLooper());
		Toast.makeText(context, R.string.download_holdon, Toast.LENGTH_SHORT).show();
		new Thread(() -> {
			boolean done = download(url, target);
			main.post(() -> Toast.makeText(context, done ? context.getString(R.string.down_success) + " " + target.getName()
					: context.getString(R.string.down_fail), Toast.LENGTH_SHORT).show());
		}).start();
	}

	private static boolean download(String url, File target) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() / 100 != 2) {
				LogUtil.println("download of " + url + " answered " + conn.getResponseCode());
				return false;
			}
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			}
			return true;
		} catch (IOException e) {
			LogUtil.println("download of " + url + " failed: " + e);
			target.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
