/* Replacement for the maker's SDK (com.jh.common.bean): hands out the shared HTTP client. */
package com.jh.common.bean;

import com.jh.net.JHHttpClient;

public class ContextDTO {

	/** Thrown where the SDK's context is asked for before it is set up. */
	public static class UnInitiateException extends Exception {

		private static final long serialVersionUID = 1L;

		public UnInitiateException(String message) {
			super(message);
		}
	}

	/** A new client each call: callers set its timeouts before each request. */
	public static JHHttpClient getWebClient() throws UnInitiateException {
		return new JHHttpClient();
	}
}
