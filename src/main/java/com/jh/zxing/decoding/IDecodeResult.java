/*
 * Declares the result hooks a scanning screen overrides; handleDecode gets both the parsed Result
 * and a thumbnail bitmap of the frame it came from.
 */
package com.jh.zxing.decoding;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.Result;

/**
 * 扫码结果的回调，由解码线程调用：一帧解出码时 handleDecode，解不出时 failed。
 * 除 success 外都是可选的回调，默认什么也不做。
 */
public abstract class IDecodeResult {

	/**
	 * 扫码得到的文本。
	 */
	public abstract void success(String result);

	public void failed() {
	}

	public void handleDecode(Result rawResult, Bitmap barcode) {
	}

	public void scanResult(Intent intent) {
	}

	public void productQuery(String productResult) {
	}
}
