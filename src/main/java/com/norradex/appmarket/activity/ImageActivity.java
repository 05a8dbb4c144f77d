/*
 * Lists photos grouped by date and lets the user delete the selected ones from storage. initData
 * takes the PhotoSerializable held by ResManagerActivity and groups its photos by date string on a
 * background thread. onPostExecute turns each group into a DateLinePhoto and sends it to
 * DataHandler, which adds it to the adapter, and then sends a sort message. Edit toggles the
 * adapter's edit mode and the footer; delete asks for confirmation, then DelRunnable removes the
 * files and sends removal messages to the same handler. The adapter reports checked and total
 * counts back through ResFindCounter.
 */
package com.norradex.appmarket.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norradex.appmarket.R;
import com.norradex.appmarket.adpter.TextViewImageAdapter;
import com.norradex.appmarket.base.BaseActivity;
import com.norradex.appmarket.bean.DateLine;
import com.norradex.appmarket.bean.DateLinePhoto;
import com.norradex.appmarket.bean.PhotoInfo;
import com.norradex.appmarket.bean.PhotoSerializable;
import com.norradex.appmarket.utils.FileUtils;
import com.norradex.appmarket.utils.ResFindCounter;
import com.norradex.appmarket.utils.ViewTools;
import com.norradex.appmarket.utils.action.ActionMessage;
import com.norradex.appmarket.widget.LoadingView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class ImageActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,ResFindCounter{

    private ListView listView;
    private ImageView back;
    
    //底部按钮
    private Button btnEdit;
    private Button btnDel;
    
    private CheckBox checkBoxAll;

    private RelativeLayout layoutImage;
    private PhotoSerializable photoSerializable;
    /**
     * Created with the activity, so its messages and posted runnables run on the main thread;
     * every adapter change goes through it.
     */
    private DataHandler handler = new DataHandler();
    private LoadingView loadingView;
    private TextViewImageAdapter imageAdapter;

    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
    }
    
    @Override
    protected void findView() {
        TextView title = (TextView)findViewById(R.id.id_title_name);
        title.setText(R.string.image);
        back = (ImageView)findViewById(R.id.id_title_back_image);
        
        listView = (ListView) findViewById(R.id.listView);
        layoutImage = (RelativeLayout) findViewById(R.id.layout_kill);
        // The adapter gets the footer layout and this activity as its ResFindCounter, which
        // receives the count callbacks below.
        imageAdapter = new TextViewImageAdapter(this, layoutImage,this);
        listView.setAdapter(imageAdapter);
        
        btnEdit = (Button) findViewById(R.id.btn_edit);
        btnDel = (Button) findViewById(R.id.btn_kill);
        checkBoxAll = (CheckBox) findViewById(R.id.cb_check);
        
        loadingView =  (LoadingView) findViewById(R.id.id_activity_appdetail_comemnt_fullscreen_loading);
        // Visible until onPostExecute has queued all date groups.
        loadingView.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected void setListener() {
        btnEdit.setOnClickListener(this);
        btnDel.setOnClickListener(this);
        checkBoxAll.setOnCheckedChangeListener(this);
        back.setOnClickListener(this);
    }
    
    @Override
    protected void initData() {
        // If this is null, the task yields a null map, onPostExecute swaps in an empty one, and
        // the result is an empty list with the loading view hidden.
        photoSerializable = ResManagerActivity.getPhotoSerializable();
        new ImageAsyncTask().execute(photoSerializable);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (imageAdapter != null) {
                // Only the top entry of the adapter's delete stack is popped on each resume. If
                // its file no longer exists on disk, the photo is removed through message 291, as
                // in DelRunnable.
                Stack<PhotoInfo> stack = imageAdapter.getDelStack();
                if (stack.size() >= 1) {
                    PhotoInfo photoInfo = stack.pop();
                    File file = new File(photoInfo.getAbsolutePath());
                    if (!file.exists()) {
                        handler.sendMessage(ActionMessage.obtain(291, photoInfo));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void hideDevelopmentVersion() {
    }

    @Override
    public void onClick(View view) {
        
        if(view == btnEdit) {
            // Posted so that it runs after messages already queued. setEditMode returns the new
            // mode, and true slides the footer in.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (imageAdapter.setEditMode()) {
                        show(layoutImage);
                    } else {
                        hide(layoutImage);
                    }
                    imageAdapter.notifyDataSetChanged();
                }
            });
        } else if(view == btnDel) {
            List<PhotoInfo> list =  imageAdapter.getAllChecked();
            // With nothing checked, a toast is shown instead of the dialog.
            if(list.size() == 0) {
                Toast.makeText(this, R.string.select_none, Toast.LENGTH_SHORT).show();
            } else {
                buildDialog(list);
            }    
        } else if (view == back) {
            finish();
        }
    }
    
    /**
     * 删除确认对话框
     * @param list 待删除的图片
     */
    void buildDialog(List<PhotoInfo> list) {

        View view = LayoutInflater.from(this).inflate(R.layout.res_dialog, null);
        // A new dialog is built on each delete and stored in the field, so dialogOnClick always
        // cancels the latest one.
        dialog = new Dialog(this, R.style.dialog);
        
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);

        Button confirm = (Button) view.findViewById(R.id.view_dialog_btn_confirm);
        Button cancel = (Button) view.findViewById(R.id.view_dialog_btn_clean);
        ImageView close = (ImageView) view.findViewById(R.id.iv_dialog_close);
        // Only the confirm button carries the list; cancel and close get null because they only
        // close the dialog.
        confirm.setOnClickListener(new dialogOnClick(list));
        cancel.setOnClickListener(new dialogOnClick(null));
        close.setOnClickListener(new dialogOnClick(null));
        // Enlarges the close icon's touch area by 40 on each side.
        ViewTools.increaseClickRegion(close, 40, 40, 40, 40);
        TextView contentTextView = (TextView) view
                .findViewById(R.id.view_dialog_tv_contentView);
        // The message is formatted with the number of photos to delete.
        contentTextView.setText(getString(R.string.del_dialog,list.size()));

        dialog.show();
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checks or unchecks every item. onFindCheckCount can set this box back, which calls this
        // listener again.
        imageAdapter.setAllItemsChecked(isChecked);
    }
    
    
    class dialogOnClick implements android.view.View.OnClickListener {
 
        List<PhotoInfo> list;

        public dialogOnClick(List<PhotoInfo> list) {
            this.list = list;
        }
        @Override
        public void onClick(View v) {
            // Every button cancels the dialog first, so the later cancel calls for close and
            // cancel repeat it.
            dialog.cancel();
            switch (v.getId()) {
            case R.id.iv_dialog_close:
                dialog.cancel();
                break;
            case R.id.view_dialog_btn_confirm:
                try {
                    // Deletion is queued on the handler and runs on the main thread after the
                    // click returns.
                    handler.post(new DelRunnable(list));
                } catch (Exception e) {
                }
                break;
            case R.id.view_dialog_btn_clean:
                dialog.cancel();
                break;

            default:
                break;
            }
            
        }
        
    }
    
    
    class DelRunnable implements Runnable {

        List<PhotoInfo> list;

        public DelRunnable(List<PhotoInfo> list) {
            this.list = list;
        }

        @Override
        public void run() {
            try {
                // Each photo is handled on its own; an exception while deleting one file is logged
                // and the loop moves on.
                for (PhotoInfo entity : list) {
                    String filePath = entity.getAbsolutePath();
                    File file = new File(filePath);
                    // A photo whose file is already missing is still removed from the list. One
                    // whose deleteRecursive returns false stays listed.
                    if (file.exists()) {
                        try {
                            boolean suc = FileUtils.deleteRecursive(file);
                            if (suc) {
                                handler.sendMessage(ActionMessage.obtain(291, entity));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        handler.sendMessage(ActionMessage.obtain(291, entity));
                    }

                }
            } catch (Throwable e) {
            }

        }

    }
    

    class DataHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Message 275 adds one date group and refreshes the list, 277 sorts it, and 291
            // removes one photo and calls ResManagerActivity.setResidualChange(true).
            switch (msg.what) {
                case 275: {
                    imageAdapter.addItem((DateLinePhoto) msg.obj);
                    imageAdapter.notifyDataSetChanged();
                    break;
                }
                case 277: {
                    if (imageAdapter != null) {
                        // Handled after every 275 message, because onPostExecute sends it last on
                        // the same handler and messages are handled in order.
                        imageAdapter.sortDefault();
                    }
                    break;
                }
                case 291: {
                    PhotoInfo entity = (PhotoInfo) msg.obj;
                    imageAdapter.removePhotoInfo(entity);
                    ResManagerActivity.setResidualChange(true);
                    break;
                }

            }
        }

    }

    void show(View view) {
        // Returns early when the view is already visible, so the appear animation is not replayed.
        if (view.getVisibility() == View.VISIBLE || view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_appear));
    }

    void hide(View view) {
        // Returns early when the view is already gone, so the disappear animation is not replayed.
        if (view.getVisibility() == View.GONE || view.getVisibility() == View.GONE) {
            return;
        }
        view.setVisibility(View.GONE);
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_disappear));
    }
    
    private class ImageAsyncTask extends AsyncTask<PhotoSerializable, Void, Object> {
        
        @Override
        protected Object doInBackground(PhotoSerializable... params) {
            // Groups photos by dateLine.toString(), keeping each group in input order. Example:
            // photos p1, p2, p3 with date strings A, B, A give A to [p1, p3] and B to [p2].
            Map<String, ArrayList<PhotoInfo>> map = new HashMap<String, ArrayList<PhotoInfo>>();
            try {
                if (photoSerializable == null) {
                    // No photo source yields a null map, which onPostExecute treats as empty.
                    map = null;
                } else {
                    ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();
                    // Iterates over a copy, so the source list itself is only read once here.
                    list.addAll(photoSerializable.getList());
                    for (PhotoInfo photoInfo : list) {
                        String dateLine = photoInfo.getDateLine().toString();
                        if (map.containsKey(dateLine)) {
                            ArrayList<PhotoInfo> tempList = map.get(dateLine);
                            tempList.add(photoInfo);
                            map.put(dateLine, tempList);
                        } else {
                            ArrayList<PhotoInfo> tempList = new ArrayList<PhotoInfo>();
                            tempList.add(photoInfo);
                            map.put(dateLine, tempList);
                        }
                    }
                }
            } catch (Throwable e) {
            }
            return map;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                // HashMap key order is unspecified, so groups arrive in arbitrary order until the
                // 277 sort message.
                Map<String, ArrayList<PhotoInfo>> map = (Map<String, ArrayList<PhotoInfo>>) result;
                if (map == null) {
                    map = new HashMap<String, ArrayList<PhotoInfo>>();
                }
                Set<String> keySet = map.keySet();
                for (String string : keySet) {
                    ArrayList<PhotoInfo> tempList = map.get(string);
                    DateLinePhoto dateLinePhoto = new DateLinePhoto();
                    // A group's timestamp comes from its first photo; an empty group gets the
                    // current time.
                    if(tempList.size()!=0){
                        dateLinePhoto.setTimeStamp(tempList.get(0).getDateLine().getTimeStamp());
                    }else{
                        dateLinePhoto.setTimeStamp(System.currentTimeMillis());
                    }
                    dateLinePhoto.setDateLine(new DateLine(string));
                    dateLinePhoto.setList(tempList);
                    handler.sendMessage(ActionMessage.obtain(275,
                            dateLinePhoto));
                }
                loadingView.setVisibility(View.GONE);
                // Sent after every group message, so sorting sees all groups.
                handler.sendEmptyMessage(277);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onFindCheckCount(int checkCount) {
        try {
            // Zero checked clears select-all and all checked sets it; a partial count leaves it as
            // it is. Example: with 5 items, 5 checked sets it, and 3 checked changes nothing.
            if (checkCount == 0) {
                checkBoxAll.setChecked(false);
            } else if (imageAdapter.getAllCounter() == checkCount && checkBoxAll != null) {
                checkBoxAll.setChecked(true);
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onFindAllCount(int count) {
        // Once no photos remain, the edit footer is hidden.
        if(count == 0) {
            hide(layoutImage);
        }
    }
}
