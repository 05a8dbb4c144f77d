package com.norradex.appmarket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The collections grid of MyCollectionActivity, declared in its layout.
 */
public class DragGridView extends GridView {

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
