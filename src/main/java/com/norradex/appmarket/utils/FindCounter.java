package com.norradex.appmarket.utils;

/**
 * Callback for a process scan: counts are pushed in and can be read back.
 */
public interface FindCounter {
	public void onFindUserProcess(int count);

	public void onFindSystemProcess(int count);

	public void onFindShouldCleanMemory(int size, long availablmemsize);

	public int getUserProcessCount();

	public int getSystemProcessCount();
}
