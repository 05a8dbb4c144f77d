/* Replacement for the maker's SDK (com.jh.net): a request body that could not be encoded. */
package com.jh.net;

public class JHUnsupportedEncodingException extends Exception {

	private static final long serialVersionUID = 1L;

	public JHUnsupportedEncodingException(String message) {
		super(message);
	}
}
