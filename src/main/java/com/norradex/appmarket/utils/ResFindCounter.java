package com.norradex.appmarket.utils;

/**
 * Callback of the resource lists (photos, music, videos, documents): how many items are checked
 * and how many are listed.
 */
public interface ResFindCounter {
	public void onFindCheckCount(int checkCount);

	public void onFindAllCount(int count);
}
