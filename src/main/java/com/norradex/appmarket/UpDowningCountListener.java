/*
 * Single-method callback that delivers an integer count to its implementer.
 */
package com.norradex.appmarket;

/**
 * 给个监听咯
 */
public interface UpDowningCountListener {
	public void upDowningCount(int count);
}
