/*
 * Converts raw response data into the object delivered as the task's output.
 */
package com.prinoria.sdk.common.http;

public interface ParseInfo {

	public Object parseInBackgroud(Object data);
}
