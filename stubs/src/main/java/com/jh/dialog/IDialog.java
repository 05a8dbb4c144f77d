/* Replacement for the maker's SDK (com.jh.dialog): a screen that shows loading and message dialogs. */
package com.jh.dialog;

import android.content.DialogInterface;

public interface IDialog {

	void showLoading();

	void showLoading(int resId);

	void showLoading(String message);

	void showLoading(String title, String message);

	void showLoading(String message, boolean cancelable);

	void showLoading(String title, String message, boolean cancelable);

	void hideLoading();

	void showDialog(int id, String title, String message, DialogInterface.OnClickListener listener);

	void dismissDialog1(int id);
}
