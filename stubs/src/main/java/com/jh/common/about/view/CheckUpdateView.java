/*
 * Stand-in for the maker's self-update check (com.jh.common.about.view), whose update server is
 * not rebuilt: the update row's view. Its click listener shows the check's loading through the
 * IDialog in the view's tag and then says that this is already the newest version.
 */
package com.jh.common.about.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jh.common.test.R;
import com.jh.dialog.IDialog;

public class CheckUpdateView extends LinearLayout {

	/** The update check; the screen hands it to the row the user taps. Set by initView. */
	public View.OnClickListener onClickListener;

	public CheckUpdateView(Context context) {
		super(context);
	}

	public CheckUpdateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckUpdateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void initView() {
		onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final IDialog dialog = getTag() instanceof IDialog ? (IDialog) getTag() : null;
				if (dialog != null) {
					dialog.showLoading(getContext().getString(R.string.getting_newst_version_info));
				}
				post(() -> {
					if (dialog != null) {
						dialog.hideLoading();
					}
					Toast.makeText(getContext(), R.string.current_is_newest, Toast.LENGTH_SHORT).show();
				});
			}
		};
	}
}
