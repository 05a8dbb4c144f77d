package com.norradex.appmarket.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.prinoria.sdk.common.http.HttpUtil;
import com.prinoria.sdk.common.http.TaskEntity;
import com.prinoria.sdk.common.imagecache.ImageFetcher;
import com.prinoria.sdk.common.util.ConnectionUtil;
import com.norradex.appmarket.R;
import com.norradex.appmarket.activity.appdetail.AppDetailActivity;
import com.norradex.appmarket.base.BaseActivity;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.entity.AppInfoData;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.entity.CollectionItem;
import com.norradex.appmarket.entity.DelAppCollectResultEntity;
import com.norradex.appmarket.parser.AppInfoParser;
import com.norradex.appmarket.parser.DeleteAppCollectParser;
import com.norradex.appmarket.utils.JhUtils;
import com.norradex.appmarket.utils.JsonFactory;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshBase;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 我的收藏
 */
public class CollectionRead extends BaseActivity implements TaskEntity.OnResultListener {

  /**
   * View states understood by setViewShowStatus; any other value leaves both overlays unchanged.
   */
  private static final int LOADING = 0;
  private static final int FAILLOUDING = 1;
  private static final int SUCCESS = 2;

  private TextView title;

  private View fullscreLoading;
  private View fullscreenFailLoading;

  private PopupWindow mPopUpView;
  private PullToRefreshGridView mPullRefreshGridView;
  private GridView mGridView; // we need to retrieve the actual inner view
  private CollectionItem collectionItem;// 前一页面传过来的 收藏实体

  private CollectionAppsAdapter mAdapter;

  // 获取数据
  private ArrayList<AppInfoEntity> mData = new ArrayList<AppInfoEntity>();
  /**
   * Paging uses an item offset, not a page number: mIndex is the offset of the next request and
   * grows by the count actually received, so after pages of 20 and 7 it is 27.
   */
  private final int page_size = 20;
  private int mIndex = 0;

  /**
   * Stops a second pull from queuing another load while one is outstanding; only the
   * TASK_ID_GETALL branches of onResult and onError clear it.
   */
  private boolean isPullRefreshWorking = false;

  /**
   * Task ids tell onResult and onError which request a callback belongs to.
   */
  private static final int TASK_ID_DEL = 0;
  private static final int TASK_ID_GETALL = 1;

  private ProgressDialog mWaitDialog;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // requestFeature must run before setContentView; Android throws if the window feature is
    // requested after content is set.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_collection_read);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Returning false keeps the options menu from being shown.
    return false;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Any touch-down anywhere closes the delete popup before normal dispatch, so tapping outside
    // it dismisses it.
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      if (mPopUpView != null && mPopUpView.isShowing()) {
        mPopUpView.dismiss();
      }
    }
    return super.dispatchTouchEvent(ev);
  }

  @Override
  protected void findView() {
    title = (TextView) findViewById(R.id.id_title_name);
    title.setText(R.string.title_activity_collection_read);

    fullscreLoading = findViewById(R.id.fullscreen_loading);
    fullscreenFailLoading = findViewById(R.id.fullscreen_failloading);

    // 列表视图
    mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gridView);
    // Pulling at the end of the grid loads the next page at offset mIndex; there is no
    // pull-to-refresh from the top.
    mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

    mGridView = mPullRefreshGridView.getRefreshableView();
    mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        // The position is checked against mData because the list can shrink after a deletion.
        if (mData != null && mData.size() > position && position >= 0) {
          AppDetailActivity.startAppdetailActivity(CollectionRead.this,
              mData.get(position));
        }
      }
    });

    mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view,
          int position, long id) {
        if (mData != null && mData.size() > position) {
          showPopUpWindow(view, position);
        }

        // Returning true consumes the long press so a normal item click does not also open the
        // detail page.
        return true;
      }
    });

    mPullRefreshGridView
        .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
          @Override
          public void onRefresh(PullToRefreshBase<GridView> refreshView) {
            if (!isPullRefreshWorking) {
              getDataFromServer();
              isPullRefreshWorking = true;
            }
          }
        });

    mAdapter = new CollectionAppsAdapter(this);
    mAdapter.setData(mData);
    mAdapter.notifyDataSetChanged();

    mGridView.setAdapter(mAdapter);
  }

  @Override
  protected void setListener() {

  }

  @Override
  protected void initData() {
    Intent intent = getIntent();
    if (intent != null) {
      this.collectionItem = (CollectionItem) intent
          .getSerializableExtra("collectionItem");

    }
    if (collectionItem != null
        && !TextUtils.isEmpty(collectionItem.Name)) {
      title.setText(this.collectionItem.Name);
    } else {
      title.setText(R.string.text_myFav);
    }

    setViewShowStatus(LOADING);
    getDataFromServer();
  }

  // 获取数据
  private void getDataFromServer() {
    String urlLink = BasicConfig.APP_COLLECT_CATEGORYS_URL;
    // The reply comes back to this activity's onResult or onError under TASK_ID_GETALL. Without
    // a collection, the request names no folder.
    HttpUtil.AddJHPostTaskToQueueHead(urlLink,
        JsonFactory.getAppsByCollectionIdUrlParam(mIndex, page_size,
            collectionItem != null ? collectionItem.Id : null), TASK_ID_GETALL, new AppInfoParser(), this);
  }

  // 显示选择View
  private void showPopUpWindow(final View attachView, final int index) {
    View viewDel;
    // One popup is created and then reused; the delete listener is rebound on every call so it
    // acts on the current index.
    if (mPopUpView == null) {
      View v = getLayoutInflater().inflate(
          R.layout.collection_delete_item_popup_layout, null);
      mPopUpView = new PopupWindow(v, WindowManager.LayoutParams.WRAP_CONTENT,
          WindowManager.LayoutParams.WRAP_CONTENT);
      viewDel = v.findViewById(R.id.tv_del);
    } else {
      viewDel = mPopUpView.getContentView().findViewById(R.id.tv_del);
    }
    viewDel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The popup is showing at this point, so this call only dismisses it; a null attachView
        // never re-shows it.
        showPopUpWindow(null, -1);

        delCollectionItem(index);
      }
    });

    // Calling this while the popup is visible toggles it closed instead of moving it.
    if (mPopUpView.isShowing()) {
      mPopUpView.dismiss();
    } else if (attachView != null) {
      // The content view has zero size until its first layout, so the first show falls back to the
      // item's size.
      int popWidth = mPopUpView.getContentView().getWidth();
      int popHight = mPopUpView.getContentView().getHeight();
      if (popHight == 0) {
        popHight = attachView.getHeight();
      }

      if (popWidth == 0) {
        popWidth = attachView.getWidth();
      }

      int[] location = new int[2];
      attachView.getLocationOnScreen(location);
      // 得到当前图标在窗口中的坐标位置
      attachView.getLocationInWindow(location);
      int attchViewX = location[0];
      int attchViewY = location[1];

      // Centres the popup horizontally on the item and puts its bottom edge at the item's middle:
      // an item at (100, 300) sized 200x200 with a 120x60 popup gives (140, 340).
      int popX = attchViewX + attachView.getWidth() / 2 - popWidth / 2;

      int popY = attchViewY + attachView.getHeight() / 2 - popHight;

      mPopUpView.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY,
          popX, popY);
    }
  }

  private void showWaitingView(boolean isShow) {
    // ProgressDialog.show already displays the dialog, and it is created once and reused; the
    // final true lets the user cancel it.
    if (mWaitDialog == null) {
      mWaitDialog = ProgressDialog.show(CollectionRead.this, "Loading...",
          "Please wait...", true, true);
    }
    if (isShow) {
      mWaitDialog.show();
    } else {
      mWaitDialog.dismiss();
    }
  }

  // 删除收藏
  private void delCollectionItem(int index) {
    // Only a negative index and an empty list are rejected here.
    if (index >= 0 && mData != null && mData.size() > 0) {
      AppInfoEntity item = mData.get(index);
      showWaitingView(true);
      // The item travels with the task and returns as entityObject, so onResult removes it by id
      // and not by its old position.
      HttpUtil.AddJHPostTaskToQueue(BasicConfig.DELETE_APP_COLLECT_CATEGORYS_URL,
              JsonFactory.getDelCollectionAppParam(
                      collectionItem.Id, item.getId()), TASK_ID_DEL,
              new DeleteAppCollectParser(), this, 1, true, item);
    }
  }

  @Override
  protected void hideDevelopmentVersion() {

  }

  @Override
  public void onError(Object error) {
    // Callbacks can arrive after the activity is finishing; they are ignored then.
    if (isFinishing() == false) {
      TaskEntity data = (TaskEntity) error;
      // Only a failed page load ends the pull state; a failed delete leaves it as it is.
      if (data.taskId == TASK_ID_GETALL) {
        mPullRefreshGridView.onRefreshComplete();
        isPullRefreshWorking = false;
      } else if (data.taskId == TASK_ID_DEL) {
        showWaitingView(false);
      }
      // If rows are already shown they stay and only a toast appears; with no rows, a lost
      // connection shows the failure view, and any other error shows a toast over the empty grid.
      if (mData != null && mData.size() > 0) {
        setViewShowStatus(SUCCESS);
        if (data != null && data.errorMsg != null) {
          String errorMsg = data.errorMsg.errorMessage;
          JhUtils.showToastTips(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT);
        }
      } else {
        if (ConnectionUtil.isConnected(getApplicationContext()) == false) {
          // 显示网络错误view
          setViewShowStatus(FAILLOUDING);
        } else {
          JhUtils.showToastTips(getApplicationContext(),
                  "\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25", Toast.LENGTH_SHORT);
          setViewShowStatus(SUCCESS);
        }
      }

      // 隐藏菜单
      if (mPopUpView != null && mPopUpView.isShowing()) {
        mPopUpView.dismiss();
      }
    }
  }

  @Override
  public void onResult(Object result) {
    if (!isFinishing()) {
      setViewShowStatus(SUCCESS);
      if (result != null) {
        TaskEntity taskEntity = (TaskEntity) result;
        switch (taskEntity.taskId) {
          case TASK_ID_DEL:// 删除收藏
            boolean isDataChange = false;
            DelAppCollectResultEntity resultEntity = (DelAppCollectResultEntity) taskEntity.outObject;
            // mCode 0 means the server removed the item.
            if (resultEntity.mCode == 0) {// 删除成功
              AppInfoEntity infoEntity = (AppInfoEntity) taskEntity.entityObject;
              if (mData != null) {
                Iterator<AppInfoEntity> iterator = mData.iterator();
                while (iterator.hasNext()) {
                  AppInfoEntity entity = iterator.next();
                  // Removing through the list while iterating works only because the loop breaks
                  // right after; another next() call would throw ConcurrentModificationException.
                  if (entity.getId().equals(infoEntity.getId())) {
                    mData.remove(entity);
                    isDataChange = true;
                    break;
                  }
                }
              }
              if (isDataChange) {// 数据改变，刷新界面
                Refresh();
                // After a deletion the offsets shift by one, so the next load starts again from 0
                // and replaces the whole list.
                mIndex = 0;
              }
            } else {
              JhUtils.showToastTips(getApplicationContext(), resultEntity.mMessage,
                  Toast.LENGTH_SHORT);
            }
            showWaitingView(false);
            break;
          case TASK_ID_GETALL:
            AppInfoData data = (AppInfoData) ((TaskEntity) result).outObject;
            // Offset 0 means a fresh load, so existing rows are replaced and not appended.
            if (mIndex == 0 && mData != null) {
              mData.clear();
            }

            if (data != null && data.entityList.size() > 0) {
              mData.addAll(data.entityList);
              mIndex += data.entityList.size();
            }
            Refresh();
            if (mData.isEmpty()) {
              JhUtils.showToastTips(getApplicationContext(), "目前该分类下没有应用", Toast.LENGTH_SHORT);
            }
            mPullRefreshGridView.onRefreshComplete();
            isPullRefreshWorking = false;
            break;

          default:
            break;
        }
      }

    }

  }

  // 刷新数据
  private void Refresh() {
    // The adapter holds the same list object as mData, so changes to mData show after
    // notifyDataSetChanged.
    mAdapter.setData(mData);
    mAdapter.notifyDataSetChanged();
  }

  // 设置视图状态
  private void setViewShowStatus(int statues) {
    switch (statues) {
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

  private class CollectionAppsAdapter extends BaseAdapter {

    ArrayList<AppInfoEntity> mData;
    Context mContext;

    private class ViewHolder {
      ImageView appIcon;
      TextView name;
    }

    public CollectionAppsAdapter(Context context) {
      this.mContext = context;
    }

    public void setData(ArrayList<AppInfoEntity> data) {
      this.mData = data;
    }

    @Override
    public int getCount() {
      // Returns 0 for both a null list and an empty list.
      return (mData != null && mData.size() > 0) ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
      return (mData != null && mData.size() > 0) ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      AppInfoEntity dataItem = mData.get(position);
      ViewHolder holder;
      View view;
      // ViewHolder pattern: child views are looked up only when a row is first inflated and are
      // reused through the tag after that.
      if (convertView == null) {
        holder = new ViewHolder();
        view = LayoutInflater.from(mContext).inflate(
            R.layout.collection_apps_item_view, null);
        holder.name = (TextView) view.findViewById(R.id.app_name);
        holder.appIcon = (ImageView) view.findViewById(R.id.app_icon);
        view.setTag(holder);
      } else {
        view = convertView;
        holder = (ViewHolder) view.getTag();
      }

      if (dataItem != null) {
        holder.name.setText(dataItem.getName());
        // 设置图片
        ImageFetcher.getInstance(mContext.getApplicationContext()).loadImage(dataItem.getIcon(),
            holder.appIcon);
      }

      return view;
    }
  }

}
