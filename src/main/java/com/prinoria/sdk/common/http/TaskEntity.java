/*
 * Carries one request's URL, parameters, parse step, callback and outcome; the runnable reads the
 * URL and post parameters, then fills outObject or errorMsg before calling back.
 */
package com.prinoria.sdk.common.http;

import org.apache.http.entity.StringEntity;

public class TaskEntity {
	
	public static final int REQUEST_POST = 1;
	public static final int REQUEST_GET = 2;

	public String baseUrl;
	public int requestType;
	public int taskId;
	public StringEntity params = null;
	public Object entityObject = null; // input info
	public Object outObject = null;// out info
	public ParseInfo parseInfo = null;
	public OnResultListener resultCallBack;
	public ErrorMsg errorMsg;
	public String jhPostParams;
	

	public interface OnResultListener {

		public void onResult(Object objData);

		public void onError(Object objData);
	}
}
