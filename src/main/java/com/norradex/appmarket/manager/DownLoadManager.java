package com.norradex.appmarket.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norradex.appmarket.AppMarketApplication;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.entity.AppInfoEntity;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理：APK下载队列
 * Fetches each app's mApkUrl into ApkManager.getApkPath()/<packageName>.apk, two at a time, the
 * rest waiting in the queue. A download resumes from the bytes already saved in that file. The entity
 * goes to status 1 while it transfers and 4 when the file is complete, on the main thread, where the
 * callers pause it, so a download paused meanwhile stays paused; pausing, failures and the other
 * statuses are left to the callers. One listener per URL gets the sizes and the end on the main
 * thread.
 */
public class DownLoadManager {

	/**
	 * Sizes are in bytes; id is the one given at registration (0 without one).
	 */
	public interface MutiDownLoadListener {
		void setDownAllSize(float downLoadAllSize, int id);

		void setDownloadedSize(float downloadedSize, int id);

		void success(String srcUrl, String saveLocation, int id);

		void failed(String srcUrl, Exception e, int id);
	}

	private static final int MAX_RUNNING = 2;

	/** Least time between two progress reports of one download, in ms. */
	private static final long NOTIFY_INTERVAL = 200;

	private static DownLoadManager instance;

	private final ExecutorService mExecutor = Executors.newFixedThreadPool(MAX_RUNNING);

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** Queued or running downloads by URL. */
	private final HashMap<String, DownloadTask> mTasks = new HashMap<String, DownloadTask>();

	private final HashMap<String, MutiDownLoadListener> mListeners = new HashMap<String, MutiDownLoadListener>();

	private final HashMap<String, Integer> mListenerIds = new HashMap<String, Integer>();

	public static synchronized DownLoadManager getInstance() {
		if (instance == null) {
			instance = new DownLoadManager();
		}
		return instance;
	}

	/**
	 * Queues the download of entity.mApkUrl. A URL already queued or running is left as it is.
	 */
	public synchronized void startDownload(AppInfoEntity entity) {
		if (entity == null || TextUtils.isEmpty(entity.mApkUrl) || mTasks.containsKey(entity.mApkUrl)) {
			return;
		}
		DownloadTask task = new DownloadTask(entity);
		mTasks.put(entity.mApkUrl, task);
		mExecutor.execute(task);
	}

	/**
	 * Pauses: the task ends after its current block and the saved bytes stay for a resume.
	 */
	public synchronized void stopDownload(String url) {
		DownloadTask task = url == null ? null : mTasks.remove(url);
		if (task != null) {
			task.stopped = true;
		}
	}

	public synchronized void stopAllDownloadTask() {
		for (DownloadTask task : mTasks.values()) {
			task.stopped = true;
		}
		mTasks.clear();
	}

	public synchronized boolean isHasApkDownLoading() {
		return !mTasks.isEmpty();
	}

	public void registerReceivedNotifyListener(String url, MutiDownLoadListener listener) {
		registerReceivedNotifyListener(url, listener, 0);
	}

	/**
	 * Replaces the URL's listener, if any.
	 */
	public synchronized void registerReceivedNotifyListener(String url, MutiDownLoadListener listener, int id) {
		if (url != null) {
			mListeners.put(url, listener);
			mListenerIds.put(url, id);
		}
	}

	public synchronized void unregisterReceivedNotifyListener(String url) {
		mListeners.remove(url);
		mListenerIds.remove(url);
	}

	/**
	 * Drops every listener; the downloads go on.
	 */
	public synchronized void cleanListener() {
		mListeners.clear();
		mListenerIds.clear();
	}

	private synchronized void finished(DownloadTask task) {
		if (mTasks.get(task.url) == task) {
			mTasks.remove(task.url);
		}
	}

	/**
	 * Hands a report to the URL's listener on the main thread, as registered when it arrives.
	 */
	private void notifyListener(final String url, final Report report) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				MutiDownLoadListener listener;
				int id;
				synchronized (DownLoadManager.this) {
					listener = mListeners.get(url);
					id = listener == null ? 0 : mListenerIds.get(url);
				}
				if (listener != null) {
					report.deliver(listener, id);
				}
			}
		});
	}

	private interface Report {
		void deliver(MutiDownLoadListener listener, int id);
	}

	private class DownloadTask implements Runnable {

		final AppInfoEntity entity;

		final String url;

		volatile boolean stopped;

		DownloadTask(AppInfoEntity entity) {
			this.entity = entity;
			this.url = entity.mApkUrl;
		}

		@Override
		public void run() {
			final File file = new File(ApkManager.getInstance().getApkPath(), entity.getPackageName() + ".apk");
			// A paused task may still be writing the same file; wait for it to end.
			synchronized (file.getAbsolutePath().intern()) {
				try {
					if (!stopped) {
						download(file);
					}
				} catch (final Exception e) {
					if (!stopped) {
						notifyListener(url, new Report() {
							public void deliver(MutiDownLoadListener l, int id) {
								l.failed(url, e, id);
							}
						});
					}
				} finally {
					finished(this);
				}
			}
		}

		private void download(final File file) throws Exception {
			final BaseDbAdapter db = BaseDbAdapter.getInstance(AppMarketApplication.getInstance());
			// Only bytes that this download has recorded count, so an older file of the package
			// is fetched again.
			long saved = file.exists() ? Math.min(file.length(), (long) entity.getdownloadProgress()) : 0;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			if (saved > 0) {
				conn.setRequestProperty("Range", "bytes=" + saved + "-");
			}
			try {
				int code = conn.getResponseCode();
				if (code == 416) {
					// Nothing left to fetch: the file is already complete.
					complete(file, db);
					return;
				}
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
					throw new Exception("HTTP " + code + " " + url);
				}
				if (code == HttpURLConnection.HTTP_OK) {
					saved = 0;
				}
				final float total = saved + conn.getContentLength();
				entity.setdownloadProgress(saved);
				mHandler.post(new Runnable() {
					public void run() {
						if (!stopped) {
							entity.setAppStatus(1);
							db.updateDownloadAppStatusAndPro(entity.getPackageName(), 1, entity.getdownloadProgress());
						}
					}
				});
				notifyListener(url, new Report() {
					public void deliver(MutiDownLoadListener l, int id) {
						l.setDownAllSize(total, id);
					}
				});
				InputStream in = conn.getInputStream();
				RandomAccessFile out = new RandomAccessFile(file, "rw");
				try {
					out.setLength(saved);
					out.seek(saved);
					byte[] buffer = new byte[8192];
					long lastTime = System.currentTimeMillis();
					long lastBytes = saved;
					int n;
					while (!stopped && (n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						saved += n;
						entity.setdownloadProgress(saved);
						long now = System.currentTimeMillis();
						if (now - lastTime >= NOTIFY_INTERVAL) {
							// MB/s, two decimals.
							entity.setSpeed(Math.round((saved - lastBytes) * 1000f / (now - lastTime) / 10485.76f) / 100f);
							lastTime = now;
							lastBytes = saved;
							db.updateDownloadProgressAppInfo(entity.getId(), saved);
							reportProgress(saved);
						}
					}
				} finally {
					out.close();
					in.close();
				}
				if (!stopped) {
					reportProgress(saved);
					complete(file, db);
				}
			} finally {
				conn.disconnect();
			}
		}

		private void reportProgress(final float bytes) {
			notifyListener(url, new Report() {
				public void deliver(MutiDownLoadListener l, int id) {
					l.setDownloadedSize(bytes, id);
				}
			});
		}

		private void complete(final File file, final BaseDbAdapter db) {
			final long length = file.length();
			mHandler.post(new Runnable() {
				public void run() {
					if (stopped) {
						return;
					}
					entity.setAppStatus(4);
					entity.setdownloadProgress(length);
					entity.setSpeed(0);
					db.updateDownloadAppStatusAndPro(entity.getPackageName(), 4, length);
					notifyListener(url, new Report() {
						public void deliver(MutiDownLoadListener l, int id) {
							l.success(url, file.getAbsolutePath(), id);
						}
					});
				}
			});
		}
	}
}
