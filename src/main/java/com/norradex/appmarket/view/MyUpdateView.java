/*
 * Subclasses CheckUpdateView, and every constructor calls the inherited initView right after the
 * superclass constructor, so each way of creating the view runs the same setup.
 */
package com.norradex.appmarket.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jh.common.about.view.CheckUpdateView;

public class MyUpdateView extends CheckUpdateView {

	public MyUpdateView(Context context) {
		super(context);
		this.initView();
	}
	
	public MyUpdateView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.initView();
	}
	
	public MyUpdateView(Context context, AttributeSet attributeSet){
		super(context, attributeSet);
		this.initView();
	}
}
