package com.norradex.appmarket.utils;

/**
 * Callback of the special-trash scan: counts per group are pushed in and can be read back, and the
 * checked items with their total size.
 */
public interface SpecialFindCounter {
	public void onFindShouldCleanMemory(int checkCount, long size);

	public void onFindBigFile(int count);

	public int getBigFileCount();

	public void onFindPhoto(int count);

	public int getPhotoCount();

	public void onFindDownload(int count);

	public int getDownloadCount();

	public void onFindMusic(int count);

	public int getMusicCount();

	public void onFindVideo(int count);

	public int getVideoCount();

	public void onFindCache(int count);

	public int getCacheCount();
}
