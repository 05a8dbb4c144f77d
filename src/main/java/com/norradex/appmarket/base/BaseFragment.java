/*
 * Fragment base that calls the findView hook once the host activity is created, so subclasses
 * override it to bind their views.
 */
package com.norradex.appmarket.base;

import android.os.Bundle;

import com.jh.common.collect.BaseCollectFragment;

public class BaseFragment extends BaseCollectFragment{
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findView();
	}
	protected void findView() {
		
	}
	
}
