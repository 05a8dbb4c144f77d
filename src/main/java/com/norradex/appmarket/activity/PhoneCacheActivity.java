/*
 * Scans app and system cache trash, shows it in a pinned-header expandable list, and deletes what
 * the user has checked. initData posts getTrashTask, which builds TrashEntity objects from
 * FindTrashAction. It keeps them in allCacheMap, keeps system entries also in cacheMap, and sends
 * each one to DataHandler to be added. A final 277 message sorts the list and starts
 * ResourceUpdaterThread to load icons. The clear button runs clearTask on a new thread, which
 * deletes files and ends with a 279 message that opens ClearFinishActivity. A system entry chosen
 * in the dialog opens its settings page; on return, onResume starts PkgSizeUpdaterThread to
 * recheck its cache size.
 */
package com.norradex.appmarket.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.adpter.AppCacheListAdapter;
import com.norradex.appmarket.base.BaseActivity;
import com.norradex.appmarket.bean.AppInfo;
import com.norradex.appmarket.bean.ProcessType;
import com.norradex.appmarket.bean.Trash;
import com.norradex.appmarket.bean.TrashEntity;
import com.norradex.appmarket.utils.AppUtils;
import com.norradex.appmarket.utils.FileUtils;
import com.norradex.appmarket.utils.FindCounter;
import com.norradex.appmarket.utils.MemoryUtils;
import com.norradex.appmarket.utils.ViewTools;
import com.norradex.appmarket.utils.action.ActionMessage;
import com.norradex.appmarket.utils.action.FindTrashAction;
import com.norradex.appmarket.view.PinnedHeaderExpandableListView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the click listener for the list and buttons, supplies the pinned header, and receives
 * FindCounter callbacks; the adapter is built with this activity as its second argument.
 */
public class PhoneCacheActivity extends BaseActivity implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, PinnedHeaderExpandableListView.OnHeaderUpdateListener, View.OnClickListener, FindCounter{

	private AppCacheListAdapter appCacheListAdapter;
	private PinnedHeaderExpandableListView pinnedHeaderExpandableListView;
	/**
	 * Parallel queues: dialogOnClick adds a package and its size together and onResume polls one
	 * from each, so they must stay the same length.
	 */
	private LinkedList<String> pkgQueue;
	private LinkedList<Long> sizeQueue;
	private PkgSizeUpdaterThread sizeUpdater;
	private ResourceUpdaterThread resUpdater;
	/**
	 * System entries only, keyed by package name, so a 276 message that carries just a package
	 * name can find its entity.
	 */
	private Map<String, TrashEntity> cacheMap;
	/**
	 * Every entity, app and system, in scan order; ResourceUpdaterThread walks it to load icons.
	 */
	private List<TrashEntity> allCacheMap;
	private ImageView ivBack;
	private Button btnClear;
	private TextView title;
	private LinearLayout layoutClear;
	private TextView progressMsg;
	private Dialog dialog;
	private Context mContext;
	private ViewGroup mHeaderView;

	/**
	 * Looked up once, when the class loads; if the lookup fails it stays null, invokeGetPkgSize
	 * then does nothing, and no size recheck ever removes an entry.
	 */
	static Method mdGetPackageSizeInfo;
	static {
		try {
			mdGetPackageSizeInfo = PackageManager.class.getMethod("getPackageSizeInfo", new Class<?>[] { String.class, IPackageStatsObserver.class });
		} catch (Exception e) {
		}
	}
	/**
	 * Created in a field initializer, so it binds to the looper of the thread that builds the
	 * activity; all posted runnables and messages below run there.
	 */
	private DataHandler mHandler = new DataHandler();
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trash);
	}

	@Override
	protected void findView(){
		mContext = this;
		pinnedHeaderExpandableListView = (PinnedHeaderExpandableListView) findViewById(R.id.pinnedHeaderExpandableListView);
		appCacheListAdapter = new AppCacheListAdapter(mContext, this);
		pinnedHeaderExpandableListView.setAdapter(appCacheListAdapter);
		pinnedHeaderExpandableListView.expandGroup(0);
		pinnedHeaderExpandableListView.expandGroup(1);
		pinnedHeaderExpandableListView.setOnHeaderUpdateListener(this);
		pinnedHeaderExpandableListView.setOnChildClickListener(this);
		pinnedHeaderExpandableListView.setOnGroupClickListener(this);

		progressMsg = (TextView) findViewById(R.id.tv_progress_msg);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.clean_cache);
		ivBack = (ImageView) findViewById(R.id.iv_btn_back);
		ViewTools.increaseClickRegion(ivBack, 40, 40, 40, 40);
		btnClear = (Button) findViewById(R.id.btn_clear);
		layoutClear = (LinearLayout) findViewById(R.id.layout_clear);
		// The clear footer starts hidden; a 272 message from onFindShouldCleanMemory shows it once
		// something to clean is found.
		hide();
	}

	@Override
	protected void setListener(){
		ivBack.setOnClickListener(this);
		btnClear.setOnClickListener(this);
	}
	
	/**
	 * Returns early when already visible, so repeated count updates do not replay the appear
	 * animation.
	 */
	void show(){
		if(layoutClear.getVisibility() == View.VISIBLE || layoutClear.getVisibility() == View.VISIBLE){
			return;
		}
		layoutClear.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.footer_appear);
		layoutClear.startAnimation(anim);
	}

	/**
	 * Same early return as show, so the disappear animation only plays on a real change.
	 */
	void hide(){
		if(layoutClear.getVisibility() == View.GONE || layoutClear.getVisibility() == View.GONE){
			return;
		}
		layoutClear.setVisibility(View.GONE);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.footer_disappear);
		layoutClear.startAnimation(anim);
	}

	@Override
	protected void initData(){
		// Posting before the collections below are created still works, because the runnable runs
		// on this looper only after initData returns, when the fields exist.
		mHandler.post(getTrashTask);
		pkgQueue = new LinkedList<String>();
		sizeQueue = new LinkedList<Long>();
		cacheMap = new HashMap<String, TrashEntity>();
		allCacheMap = new ArrayList<TrashEntity>();
		PhoneClearActivity.setResidualChange(true);
	}
	
	@Override
	protected void hideDevelopmentVersion() {
		
	}
	
	/**
	 * 析构函数
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Null checks cover the case where initData never ran.
		if(cacheMap != null){
			cacheMap.clear();
		}
		if(pkgQueue != null){
			pkgQueue.clear();
		}
		if(sizeQueue != null){
			sizeQueue.clear();
		}
		if(allCacheMap != null){
			allCacheMap.clear();
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		// Handles only the oldest queued package per resume; any further pairs wait for later
		// resumes.
		if(pkgQueue.size() != 0){
			sizeUpdater = new PkgSizeUpdaterThread(PhoneCacheActivity.this, pkgQueue.poll(), sizeQueue.poll(), mHandler);
			sizeUpdater.start();
		}
		// 通过包名获取应用图标
		if(resUpdater != null){
			// The old loader checks aborted only between entities, so it stops at its next check
			// rather than at once.
			resUpdater.aborted = true;
		}
		// If the scan has not filled allCacheMap yet, this loader only sends 263; the 277 handler
		// starts another one after the scan.
		resUpdater = new ResourceUpdaterThread(PhoneCacheActivity.this, allCacheMap, mHandler);
		resUpdater.start();
	}

	@Override
	public void onStop(){
		super.onStop();
		// PkgSizeUpdaterThread checks aborted only before its call, so a size query already issued
		// still delivers its result.
		if(sizeUpdater != null){
			sizeUpdater.aborted = true;
			sizeUpdater = null;
		}
		if(resUpdater != null){
			resUpdater.aborted = true;
			resUpdater = null;
		}
	}	

	// 清理事件
	@Override
	public void onClick(View v){
		if(v == ivBack){
			finish();
		}else if(v == btnClear){
			// Deletion runs off the UI thread; each click starts a separate thread.
			new Thread(clearTask).start();
		}
	}

	Runnable clearTask = new Runnable() {
		@Override
		public void run(){
			try {
				// 清除手机缓存
				List<TrashEntity> list = appCacheListAdapter.getAllCheckedItems();
				// First pass drops the entries from FindTrashAction's records, system entries by
				// package name and app entries by AppInfo; an exception ends this pass, but the
				// file deletion below still runs.
				try {
					for (TrashEntity entity : list){
						if (entity.isSystem()) {
							FindTrashAction.removeSystemCacheMap(entity.getLabel());
						} else {
							FindTrashAction.removeAppTrash(entity.getAppInfo());
						}
					}
				} catch (Exception e) {
					
				}
				// Sums the sizes recorded at scan time, not the bytes actually deleted; entities
				// of 3 MB and 5 MB report 8 MB even if a delete fails.
				long size = 0;
				for (TrashEntity entity : list) {
					size += entity.getSize();
					for (Trash trash : entity.getList()) {
						if (trash.getPath() == null || TextUtils.isEmpty(trash.getPath())) {
							continue;
						}
						
						try {
							FileUtils.deleteRecursive(new File(trash.getPath()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Posted from the same thread, so each 278 is queued ahead of the final 279
					// and handled first.
					mHandler.sendMessage(ActionMessage.obtain(278, entity));
				}
				// Called once, after the per-entity deletions.
				AppUtils.deleteAllCache(mContext);
				// The summary puts the entity count and the formatted total inside highlighted
				// font tags.
				CharSequence text = Html
					.fromHtml("\u4e3a\u60a8\u6e05\u9664\u4e86<font color=#F88B03>"
							+ list.size()
							+ "\u4e2a</font>\u7f13\u5b58\u5783\u573e \u91ca\u653e<font color=#F88B03>"
							+ MemoryUtils.formatFileSize(size, false)
							+ "</font>\u5b58\u50a8\u7a7a\u95f4");
				// The 279 handler empties the adapter, opens ClearFinishActivity with this text
				// and finishes the activity.
				mHandler.sendMessage(ActionMessage.obtain(279, text));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onPause(){
		super.onPause();
		// Drops the scan if it has not started yet; once it is running on this looper, it finishes
		// first.
		mHandler.removeCallbacks(getTrashTask);
	}
	
	
	/**
	 * 子项点击事件
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id){
		TrashEntity entity = (TrashEntity) appCacheListAdapter.getChild(groupPosition, childPosition);

		View view = LayoutInflater.from(mContext).inflate(R.layout.view_dialog, null);
		// A new dialog is built on each click and kept in the field so dialogOnClick can cancel
		// it; a later click replaces the reference.
		dialog = new Dialog(mContext, R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		
		dialog.setContentView(view);
		Button _button = (Button) view.findViewById(R.id.view_dialog_btn_confirm); // 取消
		_button.setText(R.string.cancel);
		Button _button2 = (Button) view.findViewById(R.id.view_dialog_btn_clean); // 保持白名单的可用手动清除
		ImageView ivClose = (ImageView) view.findViewById(R.id.iv_dialog_close); // 关闭
		_button.setOnClickListener(new dialogOnClick(entity));
		_button2.setOnClickListener(new dialogOnClick(entity));
		ivClose.setOnClickListener(new dialogOnClick(entity));
		ViewTools.increaseClickRegion(ivClose, 40, 40, 40, 40);
		// 提示框内容
		TextView contentTextView = (TextView) view.findViewById(R.id.view_dialog_tv_contentView);
		TextView title = (TextView) view.findViewById(R.id.view_dialog_text_title);
		TextView dialogMem = (TextView) view.findViewById(R.id.view_dialog_tv_mem);
		// App entries name the app from their AppInfo; system entries look up a label from the
		// package name held in getLabel.
		if (!entity.isSystem()) {
			contentTextView.setText("该文件是运行" + entity.getAppInfo().getLabel() + "时所产生的缓存，清理后不影响使用。");
		} else {
			contentTextView.setText("该文件是运行" + AppUtils.getApplicationLabel(mContext, entity.getLabel()) + "时所产生的缓存，清理后不影响使用");
		}
		// The title falls back to the raw package name if the label lookup throws.
		if (entity.getAppInfo() != null) {
			title.setText(entity.getAppInfo().getLabel());
		} else {
			try {
				title.setText(AppUtils.getApplicationLabel(mContext, entity.getLabel()));
			} catch (Exception e) {
				title.setText(entity.getLabel());
			}
		}
		String cleanMemTemp = MemoryUtils.formatFileSize(entity.getSize(), false);
		dialogMem.setText("缓存大小：" + cleanMemTemp);
		dialog.show();
		// Returning false leaves the click unconsumed.
		return false;
	}

	/**
	 * 数据处理类
	 */
	class DataHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
				case 275:
					// 275 adds an entity sent by the scan.
					TrashEntity entity = (TrashEntity) msg.obj;
					appCacheListAdapter.addItem(entity);
					appCacheListAdapter.notifyDataSetChanged();
					break;
					
				case 278:
					// 278 removes one entity after its files were deleted.
					entity = (TrashEntity) msg.obj;
					appCacheListAdapter.removeItem(entity);
					appCacheListAdapter.notifyDataSetChanged();
					break;
					
				case 263:
					appCacheListAdapter.notifyDataSetChanged();
					break;

				case 280:
					progressMsg.setText(mContext.getString(R.string.current_delete) + (String)msg.obj);
					break;
					
				case 265:
					hide();
					break;
					
				case 272:
					show();
					break;
					
				case 276:
					try {
						// msg.obj is a package name; a missing key yields null, and the resulting
						// exception is caught and printed.
						entity = cacheMap.get(String.valueOf(msg.obj));
						FindTrashAction.removeSystemCacheMap(entity.getLabel());
						appCacheListAdapter.removeItem(entity);
						appCacheListAdapter.notifyDataSetChanged();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					break;
					
				case 277:
					// The scan is done: sort, restart icon loading now that allCacheMap is full,
					// and show the not-found text if the list is empty.
					appCacheListAdapter.sortDefault();
					// 通过包名获取应用图标
					if(resUpdater != null){
						resUpdater.aborted = true;
					}
					resUpdater = new ResourceUpdaterThread(PhoneCacheActivity.this, allCacheMap, mHandler);
					resUpdater.start();
					if (appCacheListAdapter.getAllItems().size() == 0) {
						progressMsg.setText(R.string.not_found_cache);
					}
					break;
					
				case 279:
					appCacheListAdapter.removeAllItems();
					CharSequence text = (CharSequence) msg.obj;
					Intent intent = new Intent(mContext, ClearFinishActivity.class);
					intent.putExtra("text", text);
					mContext.startActivity(intent);
					finish();
					break;
			}
			super.handleMessage(msg);
		}
		
	};


	/**
	 * 视图事件处理类
	 */
	class dialogOnClick implements View.OnClickListener {
        
		private TrashEntity entity;

		public dialogOnClick(TrashEntity entity){
			this.entity = entity;
		}

		@Override
		public void onClick(View v){
			// The dialog is cancelled before any branch, whichever control was pressed.
			dialog.cancel();// 关闭对话框
			switch(v.getId()) {
				case R.id.view_dialog_btn_clean: // 白名单的可用手动清理
					// System caches are not deleted here; the app-details screen opens, and the
					// queued package and old size are rechecked when the user returns. If
					// startActivity throws, nothing is queued.
					if (entity.isSystem()) {
						try {
							Uri packageURI = Uri.parse("package:" + entity.getLabel());
				            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageURI);
				            startActivity(intent);
				            pkgQueue.add(entity.getLabel());
				            sizeQueue.add(entity.getSize());
						} catch (Exception e) {
						}
					} else {
						try {
							FindTrashAction.removeAppTrash(entity.getAppInfo());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Posted to mHandler, so the deletion runs on the looper after this click
						// returns. The 280 and 278 messages it sends queue behind it, so the path
						// text and the removal appear only after every file is deleted.
						mHandler.post(new Runnable(){
							@Override
							public void run(){
								try {
									for (Trash trash : entity.getList()) {
										if (TextUtils.isEmpty(trash.getPath())) {
											continue;
										}
										FileUtils.deleteRecursive(new File(trash.getPath()));
										mHandler.sendMessage(ActionMessage.obtain(280, trash.getPath()));
									}
									mHandler.sendMessage(ActionMessage.obtain(278, entity));
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
						});
					}
					break;
				case R.id.view_dialog_btn_confirm:
	                try {
	                    dialog.cancel();
	                } catch (Exception e) {
	                }
					break;
				case R.id.iv_dialog_close:
					dialog.cancel();
					break;
			}
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// False lets the list expand and collapse groups normally.
		return false;
	}

	@Override
	public View getPinnedHeader() {
        // Inflated once and reused for every header update.
        if (mHeaderView == null) {
            mHeaderView = (ViewGroup) getLayoutInflater().inflate(R.layout.group,null);
            mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
        }
        return mHeaderView;
	}

	@Override
	public void updatePinnedHeader(int firstVisibleGroupPos) {
		ProcessType firstVisibleGroup = (ProcessType) appCacheListAdapter.getGroup(firstVisibleGroupPos);
		TextView tvGroup = (TextView) getPinnedHeader().findViewById(R.id.tv_group);
        TextView tvCount = (TextView) getPinnedHeader().findViewById(R.id.tv_count);
        tvGroup.setText(firstVisibleGroup.getProcessType());
        // Concatenating to a string keeps setText from reading the count as a resource id.
        tvCount.setText("" + firstVisibleGroup.getCount());
	}
	
	/**
	 * Loads icons off the UI thread and sends 263 on both normal and failed exits, so the adapter
	 * redraws with whatever icons were set.
	 */
	private static final class ResourceUpdaterThread extends Thread {
		private Handler handler;
		private Activity ac;
		private List<TrashEntity> map;
		volatile boolean aborted;
		ResourceUpdaterThread(Activity ac, List<TrashEntity> map, Handler handler){
			super("ResourceUpdater");
			this.ac = ac;
			this.map = map;
			this.handler = handler;
		}

		@Override
		public void run(){
			PackageManager pm = ac.getPackageManager();
			try {
				for (TrashEntity trashEntity : map) {
					if (TextUtils.isEmpty(trashEntity.getLabel())) {
						continue;
					}
					String pkg = trashEntity.getLabel();
					if (aborted) {
						return;
					}
					
					PackageInfo pkgInf = null;
					try {
						// A lookup failure leaves pkgInf null and the entity is skipped.
						pkgInf = pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
					} catch (Throwable t) {
						// continue
					}
					if (pkgInf == null || trashEntity == null) {
						continue;
					}
					try {
						// Catches OutOfMemoryError per icon, so one large icon does not stop the
						// rest.
						trashEntity.setIcon(pkgInf.applicationInfo.loadIcon(pm));
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
				handler.sendEmptyMessage(263);
			} catch (Throwable t) {
				handler.sendEmptyMessage(263);
			}
		}
	}
	
	/**
	 * Handles one package per thread; the size passed in is the cache size recorded at scan time.
	 */
	private static final class PkgSizeUpdaterThread extends Thread {
		private Handler handler;
		private Activity ac;
		private String pkgName;
		private long size;
		volatile boolean aborted;
		PkgSizeUpdaterThread(Activity ac, String pkgName, long size, Handler handler) {
			super("SizeUpdater");
			this.ac = ac;
			this.pkgName = pkgName;
			this.handler = handler;
			this.size = size;
		}

		@Override
		public void run() {
			PackageManager pm = ac.getPackageManager();
			PkgSizeObserver observer = new PkgSizeObserver(handler, size);
			if (!aborted) observer.invokeGetPkgSize(pkgName, pm);
		}
	}

	private static final class PkgSizeObserver extends IPackageStatsObserver.Stub {
		private Handler handler;
		private long size;
		
		PkgSizeObserver(Handler handler, long size) {
			this.size = size;
			this.handler = handler;
		}
		void invokeGetPkgSize(String pkgName, PackageManager pm) {
			if (mdGetPackageSizeInfo != null) {
				try {
					// The result arrives through onGetStatsCompleted, not as a return value.
					mdGetPackageSizeInfo.invoke(pm, pkgName, this);
				} catch (Exception ex) {
				}
			}
		}

		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
			try {
				// Removes the entry only if the cache shrank: 12 MB at scan and 0 after clearing
				// in settings sends 276; an unchanged 12 MB sends nothing and the entry stays.
				if (pStats.cacheSize < size) {
					handler.sendMessage(ActionMessage.obtain(276, pStats.packageName));
				}
			} catch (Throwable t) {
				// ignore;
			}
		}
	}
	
	/**
	 * Stored by the FindCounter callbacks below and returned by their getters.
	 */
	private int sysCount = 0;
	private int userCount = 0;
	@Override
	public void onFindShouldCleanMemory(int checkCount, long size) {
		CharSequence text = Html.fromHtml("共<font color=#F88B03>" + checkCount + "项</font>缓存垃圾，清理可节省<font color=#F88B03>"
				+ MemoryUtils.formatFileSize(size, false) + "</font>存储空间！");
		progressMsg.setText(text);
		// Footer visibility changes go through messages; a count of zero or less hides it, and
		// otherwise the button shows the total first.
		if (checkCount <= 0) {
			mHandler.sendEmptyMessage(265);
		} else {
			btnClear.setText("一键清理" + MemoryUtils.formatFileSize(size, false));
			mHandler.sendEmptyMessage(272);
		}
	}

	@Override
	public void onFindSystemProcess(int count) {
		sysCount = count;
	}

	@Override
	public int getSystemProcessCount() {
		return sysCount;
	}

	@Override
	public void onFindUserProcess(int count) {
		userCount = count;
	}

	@Override
	public int getUserProcessCount() {
		return userCount;
	}
	
	Runnable getTrashTask = new Runnable() {
		
		@Override
		public void run() {
			try {
				// Both collections are cleared first, so a repeated run does not duplicate
				// entities.
				allCacheMap.clear();
				cacheMap.clear();
				Map<AppInfo, Set<Trash>> map = FindTrashAction.getAppTrash();
				Set<AppInfo> keys = map.keySet();
				for (AppInfo key : keys) {
					TrashEntity entity = new TrashEntity();
					entity.setAppInfo(key);
					long size = 0;
					Set<Trash> trashes = map.get(key);
					// An app entity's size is the sum of its trash items; files of 1, 2 and 4 KB
					// give 7 KB.
					for (Trash trash : trashes) {
						size += trash.getSize();
						entity.getList().add(trash);
					}
					// The package name is the label for app entries too; the icon loader reads it.
					entity.setLabel(key.getPkgName());
					entity.setSystem(false);
					entity.setSize(size);
					entity.setChecked(true);
					allCacheMap.add(entity);
					mHandler.sendMessage(ActionMessage.obtain(275, entity));
				}
				Map<String, Trash> systemMap = FindTrashAction.getSystemCacheMap();
				Set<String> cacheKeys = systemMap.keySet();
				for (String key : cacheKeys) {
					TrashEntity entity = new TrashEntity();
					Trash temp = systemMap.get(key);
					long size = temp.getSize();
					entity.getList().add(temp);
					entity.setLabel(key);
					entity.setSystem(true);
					entity.setSize(size);
					entity.setChecked(true);
					// Only system entries go into cacheMap, since only they are sent to the
					// settings screen and rechecked with 276.
					cacheMap.put(key, entity);
					allCacheMap.add(entity);
					mHandler.sendMessage(ActionMessage.obtain(275, entity));
				}
			} catch (Throwable t) {
				
			}
			// Sent even after an exception, so the list is still sorted and icons load for
			// whatever was found.
			mHandler.sendMessage(ActionMessage.obtain(277, ""));
		}
	};
}
