/* Replacement for the maker's SDK (com.jh.exception): a failed SDK call; its message is shown to the user. */
package com.jh.exception;

public class JHException extends Exception {

	private static final long serialVersionUID = 1L;

	public JHException() {
	}

	public JHException(String message) {
		super(message);
	}
}
