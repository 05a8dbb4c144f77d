/*
 * Embeds a camera preview with a finder overlay and runs a repeating QR decode loop on it.
 * startScan waits for the preview surface, retrying through handler every 200 ms, then opens the
 * camera through the shared CameraManager, starts a DecodeThread and requests one preview frame
 * plus an autofocus cycle. Decode outcomes come back through listenerWrapper, which forwards them
 * to the outer listener and posts messages to handler. A failure asks for another frame; a success
 * moves state out of PREVIEW, so autofocus stops re-arming. stopScan ends the decode thread and
 * preview but leaves the camera open for a rescan, while stopScanWithHome also closes it and
 * clears the surface flags.
 */
package com.jh.zxing.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jh.qrcode.R;
import com.jh.zxing.camera.CameraManager;
import com.jh.zxing.decoding.DecodeThread;
import com.jh.zxing.decoding.IDecodeResult;

import java.io.IOException;
import java.util.Vector;

/**
 * 二维码扫描,view形式的带有扫描框的布局。
 * 需要activity 作生命周期管理
 * 
 * 当包含此view时，在OnCreate中调用target.startScan()，
 * 在onDestroy调用stopScanWithHome()即可完成扫描
 * 如果在其他位置，需要调用target.stopScan()停止扫描，然后需要home或者back，调用stopScanWithHome退出摄像头连接
 */
public class QRCodeScanView extends FrameLayout {
    private static final String TAG = QRCodeScanView.class.getSimpleName();

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private QRCodefinderView viewfinderView;// 带有扫码框的布局
    /**
     * Rebuilt by each initScan and null until the first scan opens the camera, which is why
     * quitSynchronously checks it.
     */
    private DecodeThread decodeThread;
    /**
     * decodeFormats and characterSet are read only when initScan builds the DecodeThread, so
     * changing them takes effect on the next scan start.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private IDecodeResult listener;
    private SurfaceHolder.Callback surfaceCallback;
    /**
     * hasSurface follows the surface lifecycle and drops on surfaceDestroyed, while hasCreate,
     * once set by surfaceCreated, is cleared only by stopScanWithHome; startScan waits on
     * hasCreate.
     */
    private boolean hasSurface = false;
    private boolean hasCreate = false;

    /**
     * PREVIEW means a frame or focus request is outstanding, SUCCESS means a result arrived or
     * initCamera just ran, DONE means scanning was stopped.
     */
    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    // 代理外部设置的监听
    private IDecodeResult listenerWrapper = new IDecodeResult() {
        public void success(String resultString) {
            if (listener != null) {
                listener.success(resultString);
                // Posted only when a listener is set; without one, handler never moves state to
                // SUCCESS on this path.
                handler.sendEmptyMessage(R.id.decode_succeeded);

            }
        };

        public void failed() {
            super.failed();
            // Posted even without a listener, so each failed frame leads handler to request the
            // next one.
            handler.sendEmptyMessage(R.id.decode_failed);
            if (listener != null) {
                listener.failed();
            }
        };

        @Override
        public void handleDecode(Result rawResult, Bitmap barcode) {
            super.handleDecode(rawResult, barcode);
            if (listener != null) {
                Log.d(TAG, "Got decode succeeded message " + rawResult.getText());
                // Set directly, so the autofocus loop stops at its next callback.
                state = State.SUCCESS;
                listener.success(rawResult.getText());
                listener.handleDecode(rawResult, barcode);
            }
        }

        @Override
        public void scanResult(Intent intent) {
            super.scanResult(intent);
            if (listener != null) {
                listener.scanResult(intent);
            }
        }

        @Override
        public void productQuery(String productResult) {
            super.productQuery(productResult);
            if (listener != null) {
                listener.productQuery(productResult);
            }
        }
    };

    /**
     * Null until initCamera first runs.
     */
    private State state;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the view, and every state change in handleMessage happens there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == R.id.auto_focus) {
                // 当消息来自自动对焦,且只有在预览状态下才对焦
				if (state == State.PREVIEW) {
					CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
				}
            } else if (msg.what == R.id.decode_failed) {
                // Back to PREVIEW so autofocus keeps re-arming while the next frame is decoded.
                state = State.PREVIEW;
                // 当解码失败时,重新扫码
                CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            } else if (msg.what == R.id.decode_succeeded) {
                Log.d(TAG, "Got decode succeeded message");
                // 当解码成功时,设置解码状态为成功即可,结果在代理类的实现中返回.
                state = State.SUCCESS;
            } else if (msg.what == R.id.init_scan) {
                // Retry path scheduled by startScan while the surface is not yet created.
                startScan();
            }

        }

    };

    public QRCodeScanView(Context context) {
        super(context);
        initView();
    }

    public QRCodeScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public IDecodeResult getListener() {
        return listener;
    }

    public void setListener(IDecodeResult listener) {
        this.listener = listener;
    }

    public String getCharacterSet() {
        return characterSet;
    }

    public void setCharacterSet(String characterSet) {
        this.characterSet = characterSet;
    }

    public Vector<BarcodeFormat> getDecodeFormats() {
        return decodeFormats;
    }

    public void setDecodeFormats(Vector<BarcodeFormat> decodeFormats) {
        this.decodeFormats = decodeFormats;
    }

    public void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.qrcodescan, this);
        surfaceView = (SurfaceView) view.findViewById(R.id.preview_view);
        viewfinderView = (QRCodefinderView) view.findViewById(R.id.viewfinder_view);
        // Stays hidden until initScan has opened the camera.
        viewfinderView.setVisibility(View.GONE);
        initCamera();
    }

    private void initCamera() {
        // Because this method ends by setting SUCCESS, a second call, such as the one from
        // startScan after construction, returns here at once.
        if (state == State.SUCCESS) {// 如果已经解码成功,不再连接摄像头
            return;
        }
        // Initialises the shared CameraManager that every CameraManager.get() call in this class
        // uses.
        CameraManager.init(getContext().getApplicationContext());
        surfaceHolder = surfaceView.getHolder();

        if (hasSurface) {
            // The activity was paused but not stopped, so the
            // surface already exists and
            // surfaceCreated() won't be called. Therefore, the camera
            // should be initialized here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to
            // init the camera.
            surfaceCallback = new SurfaceHolder.Callback() {

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // The guard limits initCamera(holder) to one call per surface.
                    if (!hasSurface) {
                        hasSurface = true;
                        initCamera(holder);
                    }
                    // Set on every creation; this is the flag the startScan retry loop waits for.
                    hasCreate = true;
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // hasCreate is deliberately left set here.
                    hasSurface = false;
                }
            };
            surfaceHolder.addCallback(surfaceCallback);
            // Push-buffer type is needed for camera preview surfaces on older Android versions;
            // newer ones set it automatically and ignore this call.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Marking SUCCESS is what lets restartPreviewAndDecode, which acts only from SUCCESS,
        // start the first frame and focus requests.
        state = State.SUCCESS;
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
    }

    /**
     * 开始扫描。需要在activity OnCreate中调用
     */
    public void startScan() {
        initCamera();
        // Example: if the surface is created 350 ms after the call, startScan runs at 0, 200 and
        // 400 ms, and initScan starts on the third pass.
        if(hasCreate){
            initScan();
        }else{
            // surface尚未创建，延迟后重试
            handler.sendEmptyMessageDelayed(R.id.init_scan, 200);
        }
    }

    public void stopScanWithHome() {
        // Preview and decode thread are stopped before the driver releases the camera.
        stopScan();
        // Clearing both flags makes the next startScan wait for a fresh surfaceCreated before
        // opening the camera.
        hasSurface = false;
        hasCreate = false;
        CameraManager.get().closeDriver();
    }

    private void initScan() {
        try {
            // Any open failure aborts silently: the viewfinder stays hidden and no decode thread
            // is started.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
        viewfinderView.setVisibility(View.VISIBLE);
        CameraManager.get().startPreview();
        // listenerWrapper rather than listener goes to the thread, so every result both reaches
        // the caller and drives handler's retry and stop logic; result points are drawn on the
        // finder view.
        decodeThread = new DecodeThread(listenerWrapper, decodeFormats, characterSet, new ViewfinderResultPointCallback(viewfinderView));

        decodeThread.start();

        // Relies on state still being SUCCESS from initCamera; otherwise no frame or focus is
        // requested.
        restartPreviewAndDecode();
    }

    private void restartPreviewAndDecode() {
        // Acting only from SUCCESS means a call during an active PREVIEW cycle issues no duplicate
        // requests.
        if (state == State.SUCCESS) {
            // Continue capturing camera frames
            state = State.PREVIEW;
            // 连接cameramanager 的getpreviewCallback,获取扫码结果
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            // 连接cameramanaer的getAutoFocusCallback
            CameraManager.get().requestAutoFocus(handler, R.id.auto_focus);

            viewfinderView.drawViewfinder();
        }
    }

    public void stopScan() {
        viewfinderView.setVisibility(View.GONE);
        // Removing the callback stops surfaceCreated from reinitialising the camera after the view
        // is stopped.
        surfaceHolder.removeCallback(surfaceCallback);
        quitSynchronously();
    }

    public void quitSynchronously() {
        // DONE is set first, so an autofocus callback arriving during shutdown is not re-armed.
        state = State.DONE;
        CameraManager.get().stopPreview();// 不应该关闭camera,否则不能进行重复扫描
        if (decodeThread != null) {
            Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
            quit.sendToTarget();
            try {
                // Blocks the caller until the decode thread handles quit; an interrupt only ends
                // the wait, and the rest of the shutdown still runs.
                decodeThread.join();
            } catch (InterruptedException e) {
                // continue
            }
        }

        // Be absolutely sure we don't send any queued up messages
        handler.removeMessages(R.id.init_scan);
        // auto_focus messages are not removed; they do nothing once state is DONE.
        handler.removeMessages(R.id.decode_succeeded);
        handler.removeMessages(R.id.decode_failed);
    }

}
