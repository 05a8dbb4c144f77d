/*
 * Integer error codes as interface constants; zero means success and the others mark kinds of
 * failure.
 */
package com.prinoria.sdk.common.http;

public interface HttpErrorCode {
	// 成功
	public final int HTTP_OK = 0;
	// 客户端协议错误
	public final int HTTP_CLIENT_PROTOCOL_ERR = 201;
	// 网络错误
	public final int HTTP_NETWORK_DISCONN = 101;
	// IO异常
	public final int HTTP_IO_ERR = 301;
	// 空指针
	public final int HTTP_NULL_POINTER = 404;
}
