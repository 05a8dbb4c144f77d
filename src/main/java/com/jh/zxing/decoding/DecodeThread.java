/*
 * Runs its own Looper so that frames are decoded off the thread that sends them. The constructor
 * builds one MultiFormatReader with format, charset and result-point hints. run makes the thread's
 * Handler and opens a latch that getHandler waits on, then loops. Each decode message goes through
 * a luminance source, a HybridBinarizer and the reader, and the reader is reset after every frame
 * whether or not it found a code.
 */
package com.jh.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.jh.qrcode.R;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程：R.id.decode 消息带来一帧预览数据（arg1、arg2 为宽高），以帧的亮度平面解码，
 * 结果在本线程内交给 IDecodeResult；R.id.quit 结束线程。
 */
public class DecodeThread extends Thread {

	private final IDecodeResult decodeResult;
	/**
	 * Used only on this thread, from decode.
	 */
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	public DecodeThread(IDecodeResult decodeResult, Vector<BarcodeFormat> decodeFormats, String characterSet,
			ResultPointCallback resultPointCallback) {
		this.decodeResult = decodeResult;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// 未指定格式时识别所有格式
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// The reader invokes this callback while decoding, so it runs on this thread.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
		multiFormatReader.setHints(hints);
	}

	/**
	 * 线程的 Handler，线程启动后才有，在此之前等待。
	 */
	public Handler getHandler() {
		try {
			// Blocks until run has made the Handler; if the wait is interrupted, it returns what
			// is set, which is null when run has not got that far.
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			// continue
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		// Made after Looper.prepare, so it is bound to this thread's looper and handles its
		// messages here.
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (message.what == R.id.decode) {
					// Matches the message that CameraManager.requestPreviewFrame sends: obj is the
					// frame, and arg1 and arg2 are its width and height.
					decode((byte[]) message.obj, message.arg1, message.arg2);
				} else if (message.what == R.id.quit) {
					Looper.myLooper().quit();
				}
			}
		};
		// Opened only after the field is set, so getHandler never returns before the Handler
		// exists.
		handlerInitLatch.countDown();
		Looper.loop();
	}

	private void decode(byte[] data, int width, int height) {
		// The crop is the whole frame (left 0, top 0, full width and height), unmirrored; only the
		// first width*height bytes, the luminance, are read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			Result rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
					source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
			decodeResult.handleDecode(rawResult, barcode);
		} catch (ReaderException re) {
			// ReaderException covers a missing code, a bad checksum and a bad format alike, so
			// failed is called for every frame without a readable code.
			decodeResult.failed();
		} finally {
			// Clears the decoding state so the next frame starts fresh.
			multiFormatReader.reset();
		}
	}
}
