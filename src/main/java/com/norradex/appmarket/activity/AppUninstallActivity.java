/*
 * Lists the apps installed on the device in a pull-to-refresh list, with a button on each row that
 * asks ApkManager to delete that row's package. The installed apps are scanned on a background
 * thread, and the result is handed to mHandler as message 0, so mData and the adapter are only
 * changed on the handler's thread. While registered with InstallReceiver, a package-removed
 * broadcast drops the matching row and posts message 1 to rebind. handleMessage and
 * onInstallReceive both use mListAdapter, so findView must have run before either is reached. The
 * listener registered in initData is unregistered in onDestroy.
 */
package com.norradex.appmarket.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.base.BaseActivity;
import com.norradex.appmarket.broadcast.InstallReceiver;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.manager.ApkManager;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

public class AppUninstallActivity extends BaseActivity implements Handler.Callback, InstallReceiver.AppInstallListener {

    /**
     * Built in a field initializer, so it uses the looper of the thread that constructs the
     * activity, the main thread. It routes every message to handleMessage.
     */
    private Handler mHandler = new Handler(this);

    private PullToRefreshListView refreshView;
    private ListView mListView;
    private AppUninstallAdapter mListAdapter;
    /**
     * Starts empty, so the list shows no rows until the scan result arrives. The adapter holds
     * this same object, so removing from it changes the adapter's rows too.
     */
    private ArrayList<AppInfoEntity> mData = new ArrayList<AppInfoEntity>();
    private TextView title;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to be called before setContentView, which is why it comes first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_app_uninstall);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }
    

    @Override
    protected void hideDevelopmentVersion() {
    }

    @Override
    protected void findView() {
    	
    	title = (TextView) findViewById(R.id.id_title_name);
		title.setText(R.string.title_activity_app_uninstall);
    	
        refreshView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mListView = refreshView.getRefreshableView();
        mListAdapter = new AppUninstallAdapter(this);
        // Binds the adapter to the initial empty list; message 0 replaces it later.
        mListAdapter.setData(mData);
        mListView.setAdapter(mListAdapter);
        mListAdapter.notifyDataSetChanged();
        
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {
        // Registered before the scan finishes, so a removal can arrive while mData is still the
        // empty list; the size check in onInstallReceive then skips it.
        InstallReceiver.registAppInstallListener(this);
        
        scanInstalledAppThread();
    }
    
    @Override
    protected void onDestroy() {
    	InstallReceiver.unregistAppInstallListener(this);
    	super.onDestroy();
    }
    
    private void scanInstalledAppThread(){
        new Thread(new Runnable() {

            
            @Override
            public void run() {
                // Runs off the main thread; the list is passed on only inside the message, never
                // assigned to mData here.
                ArrayList<AppInfoEntity> list = scanInstalledApp();
                Message msg = mHandler.obtainMessage();
                msg.what = 0;
                msg.obj = list;
                // Delivered after 100 ms and handled as case 0.
                mHandler.sendMessageDelayed(msg, 100);
            }
        }).start();
    }
    
    
    private ArrayList<AppInfoEntity> scanInstalledApp(){
        return ApkManager.getInstance().getLocalInstalledApkInfo(true);
    }
    

    @Override
    public boolean handleMessage(Message msg) {
        // Case 0 swaps in a freshly scanned list; case 1 rebinds the current list after a removal.
        // Returning false lets the Handler run its own handleMessage as well.
        switch(msg.what){
        case 0:
            mData = (ArrayList<AppInfoEntity>)msg.obj;
            mListAdapter.setData(mData);
            mListAdapter.notifyDataSetChanged();
            break;
        case 1:
            mListAdapter.setData(mData);
            mListAdapter.notifyDataSetChanged();
            break;
        }
        return false;
    }
    
    
    @Override
    public void onInstallReceive(Intent intent) {
        // Package broadcasts carry a URI such as "package:com.example.app", whose scheme-specific
        // part is the bare package name.
        String actionString = intent.getAction();
        String packageName = null;
        Uri uri = intent.getData();
        if (null != uri) {
            packageName = uri.getSchemeSpecificPart();
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(actionString)) {
            //新安装
        } else if (Intent.ACTION_UNINSTALL_PACKAGE.equals(actionString)
                || Intent.ACTION_PACKAGE_REMOVED.equals(actionString)) {
            // Linear search by package name; only the first match is removed because of the break.
            if (null != packageName && null != mData && mData.size() > 0) {
                for(int i=0;i<mData.size();i++){
                    AppInfoEntity entity = mData.get(i);
                    if(packageName.equals(entity.getPackageName())){
                        // The adapter holds this same list, so it is notified right after the
                        // removal; message 1 rebinds the rows again.
                        mData.remove(i);
                        mListAdapter.notifyDataSetChanged();
                        //发送消息刷新
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        mHandler.sendMessageDelayed(msg, 100);
                        break;
                    }
                }
            }
        }

    }

    private class AppUninstallAdapter extends BaseAdapter {

        /**
         * Shadows the activity's field; after setData both point at the same list.
         */
        ArrayList<AppInfoEntity> mData;
        private Context mContext;

        public AppUninstallAdapter(Context context) {
            mContext = context;
        }

        public void setData(ArrayList<AppInfoEntity> data) {
            mData = data;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows rather than an exception.
            return mData != null ? mData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Positions at or past the end return null instead of throwing.
            return mData != null && position < mData.size() ? mData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }
        
        /**
         * One listener is shared by every row; it reads the package name from the clicked button's
         * tag, which getView rewrites whenever a row is bound.
         */
        View.OnClickListener uninstallListener = new View.OnClickListener() {

            
            @Override
            public void onClick(View v) {
                String packagName = (String) v.getTag();
                ApkManager.getInstance().deleteApk(AppUninstallActivity.this, packagName);
                
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            AppInfoEntity appInfo = mData.get(position);
            Holder viewHolder;
            // A view is inflated only when none is recycled; its Holder is kept in the view's tag
            // so later binds skip the findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.app_uninstall_item_view, null);
                viewHolder = new Holder();
                viewHolder.appName = (TextView) convertView.findViewById(R.id.appName);
                viewHolder.version = (TextView) convertView.findViewById(R.id.viersion);
                viewHolder.appSize = (TextView) convertView.findViewById(R.id.size);
                viewHolder.appIcon = (ImageView) convertView.findViewById(R.id.imgAppicon);
                viewHolder.uninstallButton = (TextView) convertView.findViewById(R.id.bt_uninstall);
                viewHolder.uninstallButton.setOnClickListener(uninstallListener);
                // Setting a listener makes the whole row clickable; its handler does nothing.
                convertView.setOnClickListener(new View.OnClickListener() {

                    
                    @Override
                    public void onClick(View v) {
                    }
                });
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (Holder) convertView.getTag();
            }
            // Set on every bind, recycled rows included, so the button always deletes the package
            // now shown in that row.
            viewHolder.uninstallButton.setTag(appInfo.getPackageName());
            applyData(mData.get(position), viewHolder);
            return convertView;
        }

        private class Holder {
            TextView appName;
            TextView version;
            TextView appSize;
            TextView uninstallButton;
            ImageView appIcon;
        }

        /**
         * Fills name, version, size and icon from the entity; a null entity leaves the holder's
         * views as they were.
         */
        public void applyData(Object itemBean, Holder viewHolder) {
            AppInfoEntity appInfoBean = (AppInfoEntity) itemBean;
            if (appInfoBean != null) {
                viewHolder.appName.setText(appInfoBean.getName());
                viewHolder.version.setText(appInfoBean.getVersionName());
                try {
                    // getTotalBytes is a string, so a non-numeric value throws
                    // NumberFormatException and lands in the catch below.
                    long size = Long.parseLong(appInfoBean.getTotalBytes());
                    // Bytes to megabytes with two decimals, e.g. 5242880 gives "5.00M". If parsing
                    // fails, the size text is cleared.
                    String strSize = String.format("%.2f", size * 1.0d / 1024.0d / 1024.0d) + "M";
                    viewHolder.appSize.setText(strSize);
                } catch (Exception e) {
                    viewHolder.appSize.setText("");
                }

                // The icon is set when the entity has one, and cleared otherwise.
                if (appInfoBean.getDefaultDrawableIcon() != null)
                    viewHolder.appIcon.setImageDrawable(appInfoBean.getDefaultDrawableIcon());
                else
                    viewHolder.appIcon.setImageDrawable(null);
            }
        }
    }

   
}
