package com.prinoria.sdk.common.http;

/**
 * Queues JSON POST requests. Each one runs on HttpManager's worker; the listener, if any, gets
 * the TaskEntity back on the main thread through onResult (outObject = the parser's result, or
 * the answer's text without a parser) or onError (errorMsg).
 */
public class HttpUtil {

	/**
	 * Puts the request at the head of the queue, before every request still waiting.
	 */
	public static void AddJHPostTaskToQueueHead(String url, String jsonParams, int taskId,
			ParseInfo parser, TaskEntity.OnResultListener listener) {
		TaskEntity entity = newTask(url, jsonParams, taskId, parser, listener, TaskEntity.REQUEST_POST);
		HttpManager.getHttpClient().addFirst(new JHPostTaskRunnable(entity));
	}

	/**
	 * Puts the request at the tail of the queue; entityObject comes back as
	 * TaskEntity.entityObject. The callers always pass true for the flag, which nothing reads.
	 */
	public static void AddJHPostTaskToQueue(String url, String jsonParams, int taskId,
			ParseInfo parser, TaskEntity.OnResultListener listener, int requestType, boolean flag,
			Object entityObject) {
		TaskEntity entity = newTask(url, jsonParams, taskId, parser, listener, requestType);
		entity.entityObject = entityObject;
		HttpManager.getHttpClient().addLast(new JHPostTaskRunnable(entity));
	}

	private static TaskEntity newTask(String url, String jsonParams, int taskId, ParseInfo parser,
			TaskEntity.OnResultListener listener, int requestType) {
		TaskEntity entity = new TaskEntity();
		entity.baseUrl = url;
		entity.jhPostParams = jsonParams;
		entity.taskId = taskId;
		entity.parseInfo = parser;
		entity.resultCallBack = listener;
		entity.requestType = requestType;
		return entity;
	}
}
