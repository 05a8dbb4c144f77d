/*
 * Holds a numeric error code and message, printed together by toString.
 */
package com.prinoria.sdk.common.http;

public class ErrorMsg {
	public int errorCode;
	public String errorMessage;

	@Override
	public String toString() {
		return "errorCode : " + errorCode + " || errorMsg : " + errorMessage;
	}
}
