/*
 * Shows the signed-in user's collection folders in a grid and lets the user add, rename and delete
 * them against a server. Loading starts in initData, which binds the adapter and queues a fetch of
 * all folders. Every server call is queued through HttpUtil with this activity as listener, a task
 * id and, for edits, the affected CollectionItem. onResult then branches on that task id, updates
 * the shared mCollections list and calls Refresh to redraw. The grid's last entry is always a
 * local "add" pseudo-item, and the tap, long-press and add logic all rely on it being there and
 * being last.
 */
package com.norradex.appmarket.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prinoria.sdk.common.http.HttpUtil;
import com.prinoria.sdk.common.http.TaskEntity;
import com.prinoria.sdk.common.util.ConnectionUtil;
import com.jh.app.util.BaseToastV;
import com.jh.common.login.ILoginService;
import com.norradex.appmarket.R;
import com.norradex.appmarket.base.BaseActivity;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.dialog.DialogUtils;
import com.norradex.appmarket.entity.CollectionItem;
import com.norradex.appmarket.entity.CollectionParseData;
import com.norradex.appmarket.parser.AddCollectionParser;
import com.norradex.appmarket.parser.CollectionParser;
import com.norradex.appmarket.parser.ModifyCollectionParser;
import com.norradex.appmarket.utils.JhUtils;
import com.norradex.appmarket.utils.JsonFactory;
import com.norradex.appmarket.view.DragGridView;

import java.util.ArrayList;

public class MyCollectionActivity extends BaseActivity implements TaskEntity.OnResultListener
{
    /**
     * Overlay states for setViewShowStatus; SUCCESS hides both full-screen overlays so the grid
     * shows through.
     */
    private static final int SUCCESS = 2;
    private static final int FAILLOUDING = 1;
    private static final int LOADING = 0;
    /**
     * Sentinel Id for the local "add" tile appended after every successful load; it is never sent
     * to the server.
     */
    static final String ID_ADD_BUTTON = "-1";
    /**
     * Placeholder Id given to a new folder until the add response supplies the server's Id.
     */
    static final String ID_COLLECTION_ITEM_ADDING = "-2";
    /**
     * Task ids travel with each queued request and come back as taskEntity.taskId, which onResult
     * switches on.
     */
    static final int TASK_ID_MODIFY = 0;
    static final int TASK_ID_ADD = 1;
    static final int TASK_ID_DEL = 2;
    
    static final int TASK_ID_GETALL = 3;
    
    /**
     * Compared with mCollections.size(), which includes the add tile, so the real folder limit is
     * one less than a plain reading suggests.
     */
    static final int MAX_COLLECTION_ITEMS = 50;
    
    private TextView title;
    private GridView mGridView;
    private DragGridView mDragGridView;
    private View fullscreLoading;
    private View fullscreenFailLoading;
    private ProgressBar mProgressBar;
    
    private CollectionListAdapter mAdapter;
    /**
     * Holds the folders plus the trailing add tile; a successful full load replaces this list
     * object rather than filling it.
     */
    private ArrayList<CollectionItem> mCollections = new ArrayList<CollectionItem>();
    
    private View mDialogCustomView;
    private EditText mDialogEdit;
    /**
     * Created lazily on the first add tap and then reused; its edit field lives in
     * mDialogCustomView.
     */
    private Dialog mAddCollectFolderDialog = null;
    
    private View mModifyDialogCustomView;
    private EditText mModifyDialogEdit;
    /**
     * Rename dialog, reused like the add dialog but with its own inflated view so the two edit
     * fields never share text.
     */
    private Dialog mModifyCollectFolderDialog = null;
    
    private PopupWindow mPopUpView;
    /**
     * Grid index of the last long-pressed folder, read later by modifyCollectName; stays -1 until
     * the first long-press.
     */
    private int mSelectorPosition = -1;
    
    /**
     * Created on first use by showWaitingView and then only shown or dismissed.
     */
    private ProgressDialog mWaitDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or the platform rejects
        // it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_collection);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        // Returning false means no options menu is ever shown.
        return false;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean ret = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }
    
    @Override
    protected void findView()
    {
        title = (TextView) findViewById(R.id.id_title_name);
        title.setText(R.string.title_activity_my_collection);
        
        mGridView = (GridView) findViewById(R.id.dragGridView);
        fullscreLoading = findViewById(R.id.fullscreen_loading);
        fullscreenFailLoading = findViewById(R.id.fullscreen_failloading);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // Stays hidden; showWaitingView only checks that it is non-null before driving
        // mWaitDialog.
        mProgressBar.setVisibility(View.GONE);
        
        mDialogCustomView = LayoutInflater.from(this).inflate(R.layout.dialog_collection_customview, null);
        mDialogEdit = (EditText) mDialogCustomView.findViewById(R.id.edit_content);
        
        // Inflated separately from the add dialog's view, because one view cannot be the content
        // of two dialogs at once.
        mModifyDialogCustomView = LayoutInflater.from(this).inflate(R.layout.dialog_collection_customview, null);
        mModifyDialogEdit = (EditText) mModifyDialogCustomView.findViewById(R.id.edit_content);
        
        mGridView.setHorizontalSpacing(22);
        mGridView.setVerticalSpacing(24);
        
        mAdapter = new CollectionListAdapter(this);
    }
    
    @Override
    protected void hideDevelopmentVersion()
    {

    }
    
    @Override
    protected void setListener()
    {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener () 
            {
                @Override
                public void onItemClick (AdapterView<?> parent, View view, int position, long id) 
                {
                    // The size check guards against a tap that arrives while the list is being
                    // replaced or is still empty.
                    if (mCollections != null && mCollections.size() > position) 
                    {
                        CollectionItem item = mCollections.get(position);
                        if (item.Id!=null && item.Id.equals(ID_ADD_BUTTON))
                        {
                            onAddButtonClicked();
                        }
                        else if (item.Id!=null && item.Id.equals(ID_COLLECTION_ITEM_ADDING))
                        {
                            // A folder still carrying the placeholder Id has no server Id yet, so
                            // a hint is shown instead of opening it.
                            Toast.makeText(MyCollectionActivity.this, "目前该分类下没有应用", 0).show();
                        }
                        else
                        {
                            // Any real folder opens CollectionRead, with the whole item passed as
                            // an extra.
                            Intent intent = new Intent(MyCollectionActivity.this,CollectionRead.class);
                            intent.putExtra("collectionItem",item);
                            startActivity(intent);  
                        }
                    }    
                }    
            }
        );
        
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener () 
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) 
            {
                // Position 0 never gets the popup, and neither does the add tile, which is checked
                // below; any other folder records its index and shows delete/rename.
                if (mCollections != null && mCollections.size() > position && position>0) 
                {
                    mSelectorPosition = position;
                    CollectionItem item = mCollections.get(position);
                    if (item.Id!=null && item.Id.equals(ID_ADD_BUTTON))
                    {
                    }
                    else
                    {
                        showPopUpWindow(view,position);
                    }
                }
                // Returning true consumes the long-press so no ordinary click fires after it.
                return true;
            }
        });
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) 
    {
        // Any touch-down anywhere in the window closes an open popup before the touch is
        // dispatched normally, so tapping outside dismisses it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            int screenY = (int) ev.getY();
            if (mPopUpView != null && mPopUpView.isShowing())
            {
                mPopUpView.dismiss();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = true;
        // Back first closes whichever collection dialog is open; only when neither is showing does
        // it reach the default handling and leave.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (mAddCollectFolderDialog != null && mAddCollectFolderDialog.isShowing())
            {
                mAddCollectFolderDialog.dismiss();
            }
            else if (mModifyCollectFolderDialog != null && mModifyCollectFolderDialog.isShowing())
            {
                mModifyCollectFolderDialog.dismiss();
            }
            else
            {
                ret = super.onKeyDown(keyCode, event);
            }
        }
        else
        {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    
    private void onAddButtonClicked()
    {
        OnClickListener DialogOkClick = new OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
                // Empty input only shows a toast and leaves the dialog open so the user can type a
                // name.
                if (!TextUtils.isEmpty(mDialogEdit.getText()))
                {
                    String editContent = mDialogEdit.getText().toString();
                    CollectionItem item = new CollectionItem();
                    item.Name = editContent;
                    // add collection 默认为 -2,指正在添加的那个收藏夹
                    item.Id = ID_COLLECTION_ITEM_ADDING;
                    addCollectionItem(item);
                    if (mAddCollectFolderDialog != null && mAddCollectFolderDialog.isShowing())
                    {
                        mAddCollectFolderDialog.dismiss();
                    }
                }
                else
                {
                    BaseToastV.getInstance(MyCollectionActivity.this).showToastLong(MyCollectionActivity.this.getString(R.string.typename_notnull)); 
                }
            }
        };
        
        OnClickListener DialogCancelClick = new OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
                if (mAddCollectFolderDialog != null && mAddCollectFolderDialog.isShowing())
                {
                    mAddCollectFolderDialog.dismiss();
                }
            }
        };

        if ( mAddCollectFolderDialog == null)
        {
            // The first call builds the dialog through DialogUtils; later calls reuse it below.
            mAddCollectFolderDialog = DialogUtils.showCustomViewOkCancelDialog(this, "添加", "确认", DialogOkClick, "取消", DialogCancelClick, mDialogCustomView, false);
        }
        else if (mAddCollectFolderDialog.isShowing())
        {
            mAddCollectFolderDialog.dismiss();
        }
        else
        {
            mAddCollectFolderDialog.setTitle("添加");
            // Clears the previous entry so a reopened dialog starts empty.
            mDialogEdit.setText("");
            mAddCollectFolderDialog.show();
        }
        // Closes the rename dialog so both dialogs are never up together.
        setDialogDismis(mModifyCollectFolderDialog);
    }
    
    private void setDialogDismis(Dialog dialog)
    {
        if ( dialog != null)
        {
            dialog.dismiss();
        }
    }
    
    private void modifyCollectName()
    {
        if (mModifyDialogEdit.getText() != null)
        {
            String editContent = mModifyDialogEdit.getText().toString();
            // Uses the same bounds as the long-press handler, so position 0 and an unset -1 are
            // both ignored.
            if (mCollections != null && mCollections.size() > mSelectorPosition && mSelectorPosition > 0) 
            {
                CollectionItem item = mCollections.get(mSelectorPosition);
                // A fresh item carries the new name and the old Id; the list entry is only
                // replaced once the server accepts the change.
                CollectionItem newItem = new CollectionItem();
                newItem.Name = editContent;
                newItem.Id = item.Id;
                
                // The duplicate check runs over every entry, the selected one included.
                if (checkDuplicate(newItem))
                {
                    Toast.makeText(this, "命名重复了，请重新修改", 0).show();
                }
                else
                {
                    modifyCollectionItem(newItem);
                }
            }
        }
    }
    
    private void OnModifyCollectionItemClicked(final int index) 
    {
        final CollectionItem item = mCollections.get(index);
        OnClickListener DialogOkClick = new OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
                modifyCollectName();
            }
        };
        
        OnClickListener DialogCancelClick = new OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
            }
        };
        
        if (mModifyCollectFolderDialog == null)
        {
            // The text has to be set each time the dialog opens, because the dialog and its edit
            // field are reused across folders.
            mModifyDialogEdit.setText(item.Name);
            mModifyCollectFolderDialog = DialogUtils.showCustomViewOkCancelDialog(this, "修改", "确认", DialogOkClick, "取消", DialogCancelClick, mModifyDialogCustomView);
        }
        else if (mModifyCollectFolderDialog.isShowing())
        {
            mModifyCollectFolderDialog.dismiss();
        }
        else
        {
            mModifyCollectFolderDialog.setTitle("修改");
            mModifyDialogEdit.setText(item.Name);
            mModifyCollectFolderDialog.show();
            
        }
        
        // Closes the add dialog so the two never show together.
        setDialogDismis(mAddCollectFolderDialog);
    }

    private void addCollectionItem(CollectionItem item) 
    {
        if (item != null)
        {
            // Size includes the add tile: 50 folders plus the tile gives 51 > 50 and the add is
            // refused, while 49 folders plus the tile gives 50 and one more is allowed.
            if (mCollections != null && mCollections.size() > MAX_COLLECTION_ITEMS)// 收藏夹已满
            {
                Toast.makeText(this, 
                        "您的收藏数已经达到收藏最大值", 0).show();
            }
            else if (checkDuplicate(item))// 存在相同的收藏夹
            {
                Toast.makeText(this, "命名重复了，请重新添加收藏夹", 0).show();
            }
            else
            {
                showWaitingView(true);
                String urlLink = BasicConfig.ADD_OR_UPDATE_COLLECT_CATEGORYS_URL;
                String userId = ILoginService.getIntance().getLoginUserId();
                // The item rides along as the task's entity object, so onResult can update it with
                // the Id the server returns.
                HttpUtil.AddJHPostTaskToQueue(urlLink, 
                        JsonFactory.getAddCollectionItemUrlParam(userId, item.Name), TASK_ID_ADD, new AddCollectionParser(),this,
                        1, true, item);
            }
        }
    }
    
    private boolean checkDuplicate(CollectionItem item)
    {
        // 收藏夹名称重复性判断
        boolean isExist = false;
        if ((mCollections != null))
        {
            for (CollectionItem entity : mCollections)
            {
                if (entity.Name.equals(item.Name))
                {
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }
    
    private  void delCollectionItem(int index)
    {
        // The caller passes the index captured when the popup was opened; the item itself is
        // attached to the request so the result handler can remove that object.
        if (index >= 0 && (mCollections != null) && (mCollections.size() > 0))
        {
            CollectionItem item = mCollections.get(index);
            showWaitingView(true);
            String urlLink =  BasicConfig.DELETE_COLLECT_CATEGORYS_URL;
            String userId = ILoginService.getIntance().getLoginUserId();
            
            // The response is read with CollectionParser, the same parser the full-list load uses.
            HttpUtil.AddJHPostTaskToQueue(urlLink, 
                    JsonFactory.getDelCollectionItemUrlParam(userId, item.Id), TASK_ID_DEL, new CollectionParser(),this,
                    1, true, item);

        }
    }
    
    private void modifyCollectionItem(CollectionItem item)
    {
        if (item != null)
        {
            showWaitingView(true);
            String urlLink =  BasicConfig.ADD_OR_UPDATE_COLLECT_CATEGORYS_URL;
            String userId = ILoginService.getIntance().getLoginUserId();
            HttpUtil.AddJHPostTaskToQueue(urlLink, 
                    JsonFactory.getModifyCollectionItemUrlParam(userId,item), TASK_ID_MODIFY, new ModifyCollectionParser(),this,
                    1, true, item);

        }
    }
    
    private void getCollectionsFromServer()
    {
        String urlLink = BasicConfig.COLLECT_CATEGORYS_URL;
        String userId = ILoginService.getIntance().getLoginUserId();
        // Queued at the head, unlike the edit requests, so the initial load goes ahead of anything
        // else already waiting in the queue.
        HttpUtil.AddJHPostTaskToQueueHead(urlLink, 
                JsonFactory.getCollectionListUrlParam(userId), TASK_ID_GETALL,new CollectionParser(),this);

        
    }
    /**
     * Grid adapter that reads whatever list setData was last given; it does not copy it.
     */
    private class CollectionListAdapter extends BaseAdapter 
    {
        Context mContext;
        ArrayList<CollectionItem> mData;
        
        public CollectionListAdapter(Context context)
        {
            mContext = context;
        }
        
        public void setData(ArrayList<CollectionItem> data)
        {
            mData = data;
        }
        
        @Override
        public int getCount() 
        {
            // A null or empty list both report zero cells.
            return (mData != null && (mData.size() > 0)) ? mData.size() : 0;
        }
        
        @Override
        public Object getItem(int position) 
        {
            return (mData != null && mData.size() > 0) ? mData.get(position) : null;
        }
        
        @Override
        public long getItemId(int position) 
        {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            // Reads mData directly, which is safe only because getCount returns zero when mData is
            // null.
            CollectionItem dataItem = mData.get(position);
            ViewHolder holder = null;
            // Standard view recycling: a new cell is inflated only when the grid has none to
            // reuse, and the holder saves repeated findViewById calls.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.collection_item_view, null);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(dataItem.Name);
            
            // The add tile gets the confirm-button background and white text; every other folder
            // gets the selector background and black text.
            if (dataItem.Id != null && dataItem.Id.equals(ID_ADD_BUTTON))//ID=-1为添加按钮
            {
                holder.name.setBackgroundResource(R.drawable.btn_sure);
                holder.name.setTextColor(getResources().getColor(R.color.white));
            }
            else
            {
                holder.name.setBackgroundResource(R.drawable.btn_hot_words_selector);
                holder.name.setTextColor(getResources().getColor(R.color.black));
            }
            return convertView;
        }
        
        
        private  class ViewHolder 
        {
            TextView name;
        }
    }
    
    private void showWaitingView(boolean show)
    {
        if (mWaitDialog == null)
        {
            // Creating it also shows it, so a first call with false, as when a result arrives
            // before any edit, briefly creates the dialog and then dismisses it.
            mWaitDialog = ProgressDialog.show(this, "Loading...", "Please wait...", true, true);
        }

        if (mProgressBar != null)
        {
            if (show)
            {
                mWaitDialog.show();
            }
            else
            {
                mWaitDialog.dismiss();
            }
        }
    }
    
    private void showPopUpWindow(View attachView,final int index)
    {
        View viewDel = null;
        View viewModifye = null;
        // 用于PopupWindow的View
        if (mPopUpView == null)
        {
            View contentView = getLayoutInflater().inflate(R.layout.collection_item_popup_layout, null);
            // 创建PopupWindow对象，指定宽度和高度
            mPopUpView = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewDel =  contentView.findViewById(R.id.tv_del);
            viewModifye = contentView.findViewById(R.id.tv_modify);
        }
        else
        {
           View contentView = mPopUpView.getContentView();
           viewDel =  contentView.findViewById(R.id.tv_del);
           viewModifye = contentView.findViewById(R.id.tv_modify);
        }
        
        // 设置按钮的点击事件
        viewDel.setOnClickListener(new OnClickListener()
        {
                @Override
                public void onClick(View v) 
                {
                    // Calling back in while the popup is showing simply dismisses it before the
                    // action runs.
                    showPopUpWindow(null,-1);
                    delCollectionItem(index);
                }
            }
        );
        
        viewModifye.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
                showPopUpWindow(null,-1);
                OnModifyCollectionItemClicked(index);
            }
        }
    );

        if (mPopUpView.isShowing())
            {
                mPopUpView.dismiss();
            } 
            else if (attachView != null)
            {
                attachView.getParent();
                int popWidth = mPopUpView.getContentView().getWidth();
                int popHight = mPopUpView.getContentView().getHeight();
                // Before the popup has ever been laid out its size reads as 0, so the pressed
                // cell's size is used instead.
                if (popHight == 0)
                {
                    int btnHight = attachView.getHeight();
                    popHight = btnHight;
                }
                if (popWidth == 0)
                {
                    int btnWidth = attachView.getWidth();
                    popWidth = btnWidth;
                }

                int[] location = new int[2];
                attachView.getLocationOnScreen(location);
                // This second call overwrites the array, so the coordinates used are the ones
                // relative to the window.
                attachView.getLocationInWindow(location);
                int attchViewX = location[0];
                int attchViewY = location[1];
                
                // Centres the popup horizontally over the cell and puts its bottom edge at the
                // cell's vertical middle: a cell at (100,400) sized 200x80, with the popup taking
                // that size, gives popX = 100+100-100 = 100 and popY = 400+40-80 = 360.
                int popX = attchViewX + attachView.getWidth()/2 - popWidth/2;
                int popY = attchViewY + attachView.getHeight()/2 - popHight;
                mPopUpView.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, popX, popY);
        }
    }

    @Override
    protected void initData()
    {
        // The adapter starts out sharing the empty mCollections list; the real data arrives later
        // through onResult.
        mGridView.setAdapter(mAdapter);
        mAdapter.setData(mCollections);
        
        LoadData();
    }
    
    private void LoadData()
    {
        setViewShowStatus(LOADING);
        getCollectionsFromServer();
    }
    
    private void Refresh()
    {
        setViewShowStatus(SUCCESS);
        mAdapter.setData(mCollections);
        mAdapter.notifyDataSetChanged();
    }
    
    private void setViewShowStatus(int status)
    {
        switch (status)
        {
            case LOADING:
                fullscreLoading.setVisibility(View.VISIBLE);
                fullscreenFailLoading.setVisibility(View.GONE);
            break;
            
            case FAILLOUDING:
                fullscreLoading.setVisibility(View.GONE);
                fullscreenFailLoading.setVisibility(View.VISIBLE);
            break;
            
            case SUCCESS:
                fullscreLoading.setVisibility(View.GONE);
                fullscreenFailLoading.setVisibility(View.GONE);
            break;
            
            default:
            break;
        }
    }
    
    /**
     * Runs Refresh on the main thread when it receives MSG_REFRESH; any other message is ignored.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_REFRESH:
                    Refresh();
                break;

                default:
                break;
            }
        }
    };
    
    static final int MSG_REFRESH = 0;
    
    @Override
    public void onError(Object error)
    {
        if(!isFinishing())
        {
        showWaitingView(false);
        // Shows the server's error text when the failed task carries one.
        TaskEntity data = (TaskEntity) error;
        if( data != null && data.errorMsg != null)
            JhUtils.showToastTips(getApplicationContext(),data.errorMsg.errorMessage, 1);
        // With no network the retry overlay is shown; otherwise a generic server-failure toast
        // appears and whatever content is already there stays visible.
        if (!ConnectionUtil.isConnected(getApplicationContext()))
        {
            setViewShowStatus(FAILLOUDING);
        }
        else
        {
            JhUtils.showToastTips(getApplicationContext(),"服务器连接失败", 0);
            setViewShowStatus(SUCCESS);
        }
        }
    }
    
    @Override
    public void onResult(Object result)
    {
        if(!isFinishing())
        {
        showWaitingView(false);
        
        if (result != null)
        {
            TaskEntity taskEntity = (TaskEntity) result;
            switch (taskEntity.taskId)
            {

                case TASK_ID_MODIFY:
                {
                    CollectionParseData modifyResultData = (CollectionParseData)taskEntity.outObject;
                    // Code 0 means success; otherwise the server's message, if any, is shown as a
                    // toast.
                    if (modifyResultData != null && modifyResultData.code ==0)
                    {
                        CollectionItem item = (CollectionItem) taskEntity.entityObject;
                        int index = 0;
                        // Walks the list with a running index to find the entry for the renamed
                        // item and replace it in place.
                        for (CollectionItem obj : mCollections)
                        {
                            if (obj.Id == item.Id)
                            {
                               mCollections.set(index, item);
                               break;
                            }
                            index++;
                        }
                        Refresh();
                    }
                    else 
                    {
                        if ( modifyResultData != null)
                        {
                            JhUtils.showToastTips(getApplicationContext(),modifyResultData.message,0);
                        }
                    }
                }
                break;
                
                case TASK_ID_ADD:
                {
                    CollectionParseData addResultData = (CollectionParseData)taskEntity.outObject;
                    if (addResultData != null && addResultData.code ==0 && addResultData.data != null)
                    {
                        CollectionItem item = (CollectionItem) taskEntity.entityObject;
                        // Takes the new Id from the first element of the returned data.
                        item.Id = addResultData.data.get(0).Id;
                        // Inserts just before the add tile so the tile stays last; with two
                        // folders plus the tile (size 3) the new folder goes in at index 2. The
                        // tile is only reachable after a successful load, so the list is never
                        // empty here.
                        mCollections.add(mCollections.size()-1, item);    
                        Refresh();
                    }
                    else 
                    {
                        if ( addResultData != null)
                        {
                            JhUtils.showToastTips(getApplicationContext(),addResultData.message,0);
                        }
                    }
                }
                break;

                case TASK_ID_DEL:
                {
                    CollectionParseData delResultData = (CollectionParseData)taskEntity.outObject;
                    if (delResultData != null && delResultData.code ==0)
                    {
                        CollectionItem item = (CollectionItem) taskEntity.entityObject;
                        // Removes the same item that was sent, and only if it is still in the
                        // list, so a late or repeated response does nothing.
                        if (mCollections.contains(item))
                        {
                            mCollections.remove(item);
                            Refresh();
                        }
                    }
                    else 
                    {
                        if ( delResultData != null)
                        {
                            JhUtils.showToastTips(getApplicationContext(),delResultData.message,0);
                        }
                    }
                }
                break;
                
                case TASK_ID_GETALL:
                {      
                    CollectionParseData data = (CollectionParseData)taskEntity.outObject;
                    if (data != null && data.code ==0)
                    {
                        ArrayList<CollectionItem> listData = data.data;
                        // A successful response with no data is treated as zero folders, so the
                        // add tile still appears alone.
                        listData = listData==null?new ArrayList<CollectionItem>():listData;
                     // add add button
                        CollectionItem itemAddCollect = new CollectionItem();
                        itemAddCollect.Name = "添加";
                        itemAddCollect.Id = ID_ADD_BUTTON;
                        // The add tile is marked as neither deletable nor movable.
                        itemAddCollect.bDel = false;
                        itemAddCollect.bMove = false;
                        listData.add(itemAddCollect);
                        // Replaces the list object; Refresh then hands this new list to the
                        // adapter.
                        mCollections = listData;
                        Refresh();
                    }
                    else 
                    {
                        if ( data != null)
                        {
                            JhUtils.showToastTips(getApplicationContext(),data.message,0);
                        }
                    }
                }
                break;
                
                default:
                break;
            }
        }
        // Runs after every result, failures included, so the loading overlay from LoadData is
        // always cleared.
        setViewShowStatus(SUCCESS);
        }
    }
}
