/*
 * Splash activity that starts AppMainService from a background thread once initData runs, waits
 * about one second, then opens MainActivity and finishes itself. The worker thread hands off to
 * mHandler, so the activity switch runs on the thread that built the handler.
 */
package com.norradex.appmarket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.Window;

import com.norradex.appmarket.base.BaseActivity;
import com.norradex.appmarket.service.AppMainService;

/**
 * 应用市场入口Activity,做进一些程序初始化操作后，跳转到应用市场首页MainActivity
 * 
 */
public class LoadingActivity extends BaseActivity {
    private static final int MSG_INIT_COMPLETE = 0;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_loading);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {
        InitWork init = new InitWork();
        // The one-second wait runs on this thread rather than blocking the UI thread.
        init.start();

    }

    @Override
	protected void hideDevelopmentVersion() {
		
	}

	private class InitWork extends Thread {

        @Override
        public void run() {
            Intent i = new Intent(LoadingActivity.this, AppMainService.class);
            i.putExtra("exteranl_data", "start");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(i);
            try {
                // An interrupt only shortens the wait; the completion message is still sent.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_INIT_COMPLETE;
            mHandler.sendMessage(msg);
        }

    }

    /**
     * Bound to the creating thread's looper, so startActivity and finish run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case MSG_INIT_COMPLETE:
                try {
                    Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even if startActivity throws, so the loading screen closes regardless.
                finish();
                break;

            default:
                break;
            }

        };
    };
}
