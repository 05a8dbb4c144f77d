/*
 * Callback the share dialog invokes when its "more" entry is tapped.
 */
package com.norradex.appmarket.widget;

public interface IShareMoreCallback {
	/**
	 * 点击更多按钮回调点击事件
	 */
	public void onShareMoreCallback() ;
}
