/*
 * Replacement for the maker's SDK (com.jh.app.util): runs doTask() on a background thread while
 * the screen it was given shows a loading dialog, then success() or fail(message) on the main
 * thread.
 */
package com.jh.app.util;

import android.os.Handler;
import android.os.Looper;

import com.jh.dialog.IDialog;
import com.jh.exception.JHException;

public abstract class BaseActivityTask {

	private final IDialog dialog;
	private final String loadingMessage;

	public BaseActivityTask(IDialog dialog, String loadingMessage) {
		this.dialog = dialog;
		this.loadingMessage = loadingMessage;
	}

	/** The work; runs off the main thread. Its JHException's message goes to fail. */
	public abstract void doTask() throws JHException;

	public void success() {
	}

	/** Shows the message through the screen's dialog. */
	public void fail(String errorMessage) {
		dialog.showDialog(0, null, errorMessage, null);
	}

	public void execute() {
		dialog.showLoading(loadingMessage);
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			JHException failure = null;
			try {
				doTask();
			} catch (JHException e) {
				failure = e;
			}
			final JHException result = failure;
			main.post(() -> {
				dialog.hideLoading();
				if (result == null) {
					success();
				} else {
					fail(result.getMessage());
				}
			});
		}).start();
	}
}
