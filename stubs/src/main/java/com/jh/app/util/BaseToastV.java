/* Replacement for the maker's SDK (com.jh.app.util): toasts of a given text. */
package com.jh.app.util;

import android.content.Context;
import android.widget.Toast;

public class BaseToastV {

	private final Context context;

	private BaseToastV(Context context) {
		this.context = context;
	}

	public static BaseToastV getInstance(Context context) {
		return new BaseToastV(context);
	}

	public void showToastLong(String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
