/*
 * Replacement for the maker's SDK (com.jh.common.login): the base of the sign-in screen, an
 * Activity that shows loading and message dialogs and runs BaseActivityTasks.
 */
package com.jh.common.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.jh.app.util.BaseActivityTask;
import com.jh.dialog.IDialog;

/**
 * Keeps at most one loading dialog and one message dialog open, since each show call first
 * dismisses the one before it. Every showLoading overload ends in the three-argument form, and
 * dismissDialog1 ignores its id.
 */
public class ILoginSuccessActivity extends Activity implements IDialog {

	private ProgressDialog loading;
	private AlertDialog message;

	/** Looks up the screen's views; the sign-in screen overrides it. */
	public void init() {
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void excuteTask(BaseActivityTask task) {
		task.execute();
	}

	@Override
	public void showLoading() {
		showLoading(null, null, false);
	}

	@Override
	public void showLoading(int resId) {
		showLoading(null, getString(resId), false);
	}

	@Override
	public void showLoading(String msg) {
		showLoading(null, msg, false);
	}

	@Override
	public void showLoading(String title, String msg) {
		showLoading(title, msg, false);
	}

	@Override
	public void showLoading(String msg, boolean cancelable) {
		showLoading(null, msg, cancelable);
	}

	@Override
	public void showLoading(String title, String msg, boolean cancelable) {
		hideLoading();
		loading = ProgressDialog.show(this, title, msg, true, cancelable);
	}

	@Override
	public void hideLoading() {
		if (loading != null) {
			loading.dismiss();
			loading = null;
		}
	}

	@Override
	public void showDialog(int id, String title, String msg, DialogInterface.OnClickListener listener) {
		dismissDialog1(id);
		message = new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
				.setPositiveButton(android.R.string.ok, listener).show();
	}

	@Override
	public void dismissDialog1(int id) {
		if (message != null) {
			message.dismiss();
			message = null;
		}
	}
}
