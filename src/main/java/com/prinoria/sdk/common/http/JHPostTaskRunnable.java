/*
 * Runs one HTTP request described by a TaskEntity and reports back on the main thread. run checks
 * the URL, sends jhPostParams through the web client, and passes the response to dealResult, which
 * may parse it into outObject. Failures store an ErrorMsg on the entity and post ERROR, while
 * success posts RESULT. The handler then calls onResult or onError with the entity itself, so
 * callers read outObject or errorMsg from it.
 */
package com.prinoria.sdk.common.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prinoria.sdk.common.util.Logg;
import com.prinoria.sdk.common.util.TextUtil;
import com.jh.common.bean.ContextDTO;
import com.jh.net.JHHttpClient;
import com.jh.net.JHNetIOException;
import com.jh.net.JHUnsupportedEncodingException;

public class JHPostTaskRunnable implements Runnable {

	private final String TAG = "Http Connect";

	private TaskEntity taskEntity;
	private HttpManager mHttpMgr = null;

	private final int RESULT = 0;
	private final int ERROR = 1;

	private ErrorMsg errorMsg;

	public JHPostTaskRunnable(TaskEntity taskEntity) {
		super();
		this.taskEntity = taskEntity;
		mHttpMgr = HttpManager.getHttpClient();
	}

	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread whatever thread calls
	 * run; with a null entity or callback the message is dropped.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESULT:
				if (taskEntity != null && taskEntity.resultCallBack != null) {
					taskEntity.resultCallBack.onResult(taskEntity);
				}
				break;
			case ERROR:
				if (taskEntity != null && taskEntity.resultCallBack != null) {
					taskEntity.resultCallBack.onError(taskEntity);
				}
				break;
			default:
				break;
			}
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		//验证参数
		if (taskEntity == null) {
			Logg.d(TAG, "Connect error, taskEntity is null");
			errorMsg = new ErrorMsg();
			errorMsg.errorMessage = "Connect error, taskEntity is null";
			mHandler.sendEmptyMessage(ERROR);
			return;
		}
		// A null or empty URL fails before any network call, and the message is kept on the entity
		// for onError.
		if (taskEntity.baseUrl == null || taskEntity.baseUrl.equals("")) {
			Logg.d(TAG, "Connect error, URL is null");
			errorMsg = new ErrorMsg();
			errorMsg.errorMessage = "Connect error, URL is null";
			taskEntity.errorMsg = errorMsg;
			mHandler.sendEmptyMessage(ERROR);
			return;
		}

	    String sts = "";
		
		try {
			try {
				// Null parameters become an empty string, so the request always gets a non-null
				// parameter string.
				if (taskEntity.jhPostParams == null) {
					taskEntity.jhPostParams = "";
				}
				Logg.d(TAG, "==============" + taskEntity.baseUrl);
				Logg.d(TAG, "==============params is " + taskEntity.jhPostParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			JHHttpClient getWebClient = ContextDTO.getWebClient();
		    // Connect and read timeouts are 30 * 1000 = 30000 milliseconds, set on the client
		    // before each request.
		    getWebClient.setConnectTimeout(30 * 1000);
		    getWebClient.setReadTimeout(30 * 1000);
			sts = getWebClient.request(taskEntity.baseUrl,
					taskEntity.jhPostParams);
			dealResult(sts);
			
		} catch (JHUnsupportedEncodingException e) {
			Logg.d(TAG, "JHUnsupportedEncodingException occurred..\n" + e.getMessage());
			errorMsg = new ErrorMsg();
			errorMsg.errorMessage = e.getMessage();
			taskEntity.errorMsg = errorMsg;
			mHandler.sendEmptyMessage(ERROR);
		} catch (JHNetIOException e) {
			Logg.d(TAG, "JHNetIOException occurred..\n" + e.getMessage());
			errorMsg = new ErrorMsg();
			errorMsg.errorMessage = e.getMessage();
			taskEntity.errorMsg = errorMsg;
			mHandler.sendEmptyMessage(ERROR);
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
			errorMsg = new ErrorMsg();
			errorMsg.errorMessage = e.getMessage();
			taskEntity.errorMsg = errorMsg;
			mHandler.sendEmptyMessage(ERROR);
		} catch (Exception e) {
			errorMsg = new ErrorMsg();
			errorMsg.errorMessage = e.getMessage();
			taskEntity.errorMsg = errorMsg;
			mHandler.sendEmptyMessage(ERROR);
		}
	}

	private void dealResult(String sts) {
		// Only a null response counts as an error; an empty string still succeeds.
		if (sts == null) {
			errorMsg = new ErrorMsg();
			errorMsg.errorMessage = "no data";
			taskEntity.errorMsg = errorMsg;
			mHandler.sendEmptyMessage(ERROR);
			Logg.d(TAG, "no data");
		} else {
			// Special characters are replaced before parsing; without parseInfo the cleaned string
			// itself becomes outObject.
			sts = TextUtil.replaceSpecialChar(sts);
			if (taskEntity.parseInfo != null) {
				taskEntity.outObject = taskEntity.parseInfo
						.parseInBackgroud(sts);
			} else {
				taskEntity.outObject = sts;
			}
			mHandler.sendEmptyMessage(RESULT);
		}
	}

	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;
		if (o != null && o instanceof JHPostTaskRunnable) {
			JHPostTaskRunnable temp = (JHPostTaskRunnable) o;
			// Two runnables are equal when their hashCode values match; hashCode is not overridden
			// in this class.
			if (this.hashCode() == temp.hashCode()) {
				isEquals = true;
			}
		}
		return isEquals;
	}
}
