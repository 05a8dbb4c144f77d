/* Replacement for the maker's SDK (com.jh.net): a request that failed on the network. */
package com.jh.net;

public class JHNetIOException extends Exception {

	private static final long serialVersionUID = 1L;

	public JHNetIOException(String message) {
		super(message);
	}
}
