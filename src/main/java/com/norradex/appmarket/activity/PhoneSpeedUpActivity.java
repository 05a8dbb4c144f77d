package com.norradex.appmarket.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoria.sdk.common.http.HttpUtil;
import com.prinoria.sdk.common.http.TaskEntity;
import com.norradex.appmarket.R;
import com.norradex.appmarket.adpter.ProcessExpandableListAdapter;
import com.norradex.appmarket.bean.ProcessEntity;
import com.norradex.appmarket.bean.ProcessType;
import com.norradex.appmarket.bean.ProgressEntity;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.entity.OperationData;
import com.norradex.appmarket.parser.OperationDataParser;
import com.norradex.appmarket.utils.AppUtils;
import com.norradex.appmarket.utils.FindCounter;
import com.norradex.appmarket.utils.JsonFactory;
import com.norradex.appmarket.utils.MemoryUtils;
import com.norradex.appmarket.utils.ViewTools;
import com.norradex.appmarket.utils.action.ActionMessage;
import com.norradex.appmarket.utils.action.DelayActionHandler;
import com.norradex.appmarket.utils.action.FindProcessAction;
import com.norradex.appmarket.view.PinnedHeaderExpandableListView;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lists running processes in expandable groups, kills the checked ones or a single chosen one, and
 * syncs process tables from the server.
 */
public class PhoneSpeedUpActivity extends Activity implements ExpandableListView.OnChildClickListener, 
					ExpandableListView.OnGroupClickListener,PinnedHeaderExpandableListView.OnHeaderUpdateListener,FindCounter,
					View.OnClickListener {

	private TextView tvCleanMem, tvTotalMem;
	private TextView tvUseRate, tvFreeMem;

	private Context mContext;
	private Button btnKill;
	private final DataHandler mHandler = new DataHandler();

	private Button btnWhiteList;
	/** 下拉列表拉 */
	private ProcessExpandableListAdapter processExpandableListAdapter;
	/** 可展开 */
	private PinnedHeaderExpandableListView pinnedHeaderExpandableListView;

	private PkgChangeReceiver pkgChangeReceiver;
	private ViewGroup mHeaderView;
	private SharedPreferences sharedStore;
	private ResourceUpdaterThread resUpdater;
	private int sysProcessCount = 0;
	private int userProcessCount = 0;

	private final DelayActionHandler processHandler = new DelayActionHandler();
	private ImageView ivBtnBack;
	private RelativeLayout layoutAfter;
	private LinearLayout layoutBefore;
	private TextView tvFinishDes;
	private LinearLayout layoutKill;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_process);
		findView();
		setListener();
		initData();
	}


	protected void findView() {
		mContext = this;
		// Holds the day-of-year keys dayOfYearCore, dayOfYearProcess and dayOfYearWhite.
		sharedStore = getSharedPreferences("PhoneSpeedUp", MODE_PRIVATE);
		processExpandableListAdapter = new ProcessExpandableListAdapter(mContext,this);
		pinnedHeaderExpandableListView = (PinnedHeaderExpandableListView) findViewById(R.id.pinnedHeaderExpandableListView);
		pinnedHeaderExpandableListView.setAdapter(processExpandableListAdapter);
		pinnedHeaderExpandableListView.setOnHeaderUpdateListener(this);
		pinnedHeaderExpandableListView.setOnChildClickListener(this);
		pinnedHeaderExpandableListView.setOnGroupClickListener(this);
		// Both groups start expanded.
		pinnedHeaderExpandableListView.expandGroup(0);
		pinnedHeaderExpandableListView.expandGroup(1);
		
		tvUseRate = (TextView) findViewById(R.id.tv_use_rate);

		tvFreeMem = (TextView) findViewById(R.id.tv_free_mem);
		tvTotalMem = (TextView) findViewById(R.id.tv_total_mem);

		btnWhiteList = (Button) findViewById(R.id.btn_white_list);

		tvCleanMem = (TextView) findViewById(R.id.tv_clean_mem);
		btnKill = (Button) findViewById(R.id.btn_kill);
		ivBtnBack = (ImageView) findViewById(R.id.iv_btn_back);
		ViewTools.increaseClickRegion(ivBtnBack, 40, 40, 40, 40);
		layoutBefore = (LinearLayout) findViewById(R.id.layout_before);
		layoutAfter = (RelativeLayout) findViewById(R.id.layout_after);
		tvFinishDes = (TextView) findViewById(R.id.tv_finish_des);
		layoutKill = (LinearLayout) findViewById(R.id.layout_kill);
	}

	private void showDashboard() {
		long total = MemoryUtils.getTotalMemorySize(mContext);
		long free = MemoryUtils.getAvailableMemory(mContext);
		tvTotalMem.setText(MemoryUtils.formatFileSize(total, false));
		tvFreeMem.setText(MemoryUtils.formatFileSize(free, false));

		// Usage percentage computed from the same total and free values shown above.
		int useRate = MemoryUtils.getUsedPercentValue(total, free);
		tvUseRate.setText(useRate + "%");
	}

	protected void setListener() {
		btnWhiteList.setOnClickListener(this);
		btnKill.setOnClickListener(this);
		ivBtnBack.setOnClickListener(this);
	}

	protected void initData() {
		// The process scan runs through the delay handler and reports its entities back through
		// mHandler.
		processHandler.addDelayAction(new FindProcessAction(mContext,mHandler,processExpandableListAdapter));

		//注册监听广播
		pkgChangeReceiver = new PkgChangeReceiver();
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
        // The package broadcasts carry a "package:" data URI, so the filter must accept that
        // scheme or the actions never match.
        intentFilter.addDataScheme( "package");
		registerReceiver(pkgChangeReceiver,intentFilter);
		
		showDashboard();
		
		// Day of the year, 1 to 366, which the three sync callbacks capture and store.
		int offset = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
	
		try {
			//同步系统常用进程白名单
			if (Math.abs(offset - sharedStore.getInt("dayOfYearCore", -7)) >= 7)
				//第一个参数是请求的url
				//第二个参数是json格式的post请求服务参数
				//第三个参数是code(在OnResultListener接口的onResult方法中会有进回转数据)
				//第四个参数是数据转换成自定义对象的实际对象
				//第五个接口是请求结果的回收函数
				HttpUtil.AddJHPostTaskToQueueHead(BasicConfig.RROCESS_URL, JsonFactory.getProcessParam("core", AppUtils.getLatestTimeStamp(mContext,0)), 0, new OperationDataParser(), new TaskEntity.OnResultListener() {
					@Override
					public void onResult(Object obj) {
						try {
							TaskEntity entity = (TaskEntity)obj;
							OperationData operationData = (OperationData) entity.outObject;
							//更新CoreProcess 数据
							operationData.table = "CoreProcess";
							AppUtils.updateData(mContext, operationData);
							//更新同步时间文件
							sharedStore.edit().putInt("dayOfYearCore", offset).commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onError(Object obj) {
					}
				});
		} catch (Exception e) {}
		
		//同步进程信息
		try {
			if (Math.abs(offset - sharedStore.getInt("dayOfYearProcess", -7)) >= 7)
				//第一个参数是请求的url
				//第二个参数是json格式的post请求服务参数
				//第三个参数是code(在OnResultListener接口的onResult方法中会有进回转数据)
				//第四个参数是数据转换成自定义对象的实际对象
				//第五个接口是请求结果的回收函数
				HttpUtil.AddJHPostTaskToQueueHead(BasicConfig.RROCESS_URL, JsonFactory.getProcessParam("process", AppUtils.getLatestTimeStamp(mContext,1)), 0, new OperationDataParser(), new TaskEntity.OnResultListener() {
					@Override
					public void onResult(Object obj) {
						try {
							TaskEntity entity = (TaskEntity)obj;
							OperationData operationData = (OperationData) entity.outObject;
							//更新AppInfo数据
							operationData.table = "AppInfo";
							AppUtils.updateData(mContext, operationData);
							//更新同步时间文件
							sharedStore.edit().putInt("dayOfYearProcess", offset).commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onError(Object obj) {
					}
				});
		} catch (Exception e) {}
		
		//同步白名单
		try {
			if (Math.abs(offset - sharedStore.getInt("dayOfYearWhite", -7)) >= 7)
				//第一个参数是请求的url
				//第二个参数是json格式的post请求服务参数
				//第三个参数是code(在OnResultListener接口的onResult方法中会有进回转数据)
				//第四个参数是数据转换成自定义对象的实际对象
				//第五个接口是请求结果的回收函数
				HttpUtil.AddJHPostTaskToQueueHead(BasicConfig.RROCESS_URL, JsonFactory.getProcessParam("whiteprocess", AppUtils.getLatestTimeStamp(mContext,3)), 0, new OperationDataParser(), new TaskEntity.OnResultListener() {
					@Override
					public void onResult(Object obj) {
						try {
							TaskEntity entity = (TaskEntity)obj;
							OperationData operationData = (OperationData) entity.outObject;
							//更新WhiteProcessInfo数据
							operationData.table = "WhiteProcessInfo";
							AppUtils.updateData(mContext, operationData);
							//更新同步时间文件
							sharedStore.edit().putInt("dayOfYearWhite", offset).commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onError(Object obj) {
					}
				});
		} catch (Exception e) {}
	}

	@Override
	public void onClick(View v) {
		if (v == btnWhiteList) {
			Intent intent = new Intent(this, WhiteListActivity.class);
			startActivity(intent);
		} else if (v == btnKill) {
			mHandler.post(task);
		}else if(v == ivBtnBack){
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//Android 取消广播注册
		unregisterReceiver(pkgChangeReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (resUpdater != null) {
			resUpdater.aborted = true;
		}
		// The running loader is flagged to stop before a new one starts, so two threads never keep
		// setting icons on the same map.
		resUpdater = new ResourceUpdaterThread(this,FindProcessAction.getRunningProcessMap(),mHandler);
		resUpdater.start();
		mHandler.sendEmptyMessage(DataHandler.WHAT_UPDATE_PROCESS);
	}

	@Override
	public void onPause() {
		if (resUpdater != null) {
			resUpdater.aborted = true;
			resUpdater = null;
		}
		// Drops a kill task still waiting in the queue, so it cannot run after the screen has left
		// the foreground.
		mHandler.removeCallbacks(task);
		super.onPause();
	}

	/** 数据对象交换 */
	class DataHandler extends Handler {
		
		/** 更新进程数据:id */
		public static final int		WHAT_UPDATE_PROCESS		= 263;
		public static final int		WHAT_FINSH_PROCESS		= 265;
		public static final int		WHAT_SHOW_PROCESS		= 272;
		
		public static final int		WHAT_ADD_PROCESS_ENTITY		= 0x000100;
		public static final int		WHAT_KILL_PROCESS_ENTITY		= 0x000101;
		public static final int		WHAT_KILL_FINISH_PROCESS		= 0x000102;
		public static final int		WHAT_REFRESH_PROCESS_LIST		= 262;
		public static final int		WHAT_REMOVE_PKE_TERMINATED		= 0x000108;
		public static final int		WHAT_KILL_ONE_PROCESS		= 0x000105;
		public static final int		WHAT_UPDATE_HEAD		= 273;
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
				//刷新进程数据
				case WHAT_UPDATE_PROCESS:
					processExpandableListAdapter.notifyDataSetChanged();
					if(processExpandableListAdapter != null){
						processExpandableListAdapter.sortDefault();
					}
					break;
				//重新加载图标,无进程时显示最佳状态
				case WHAT_REFRESH_PROCESS_LIST:
					if (resUpdater != null) {
						resUpdater.aborted = true;
					}
					resUpdater = new ResourceUpdaterThread(PhoneSpeedUpActivity.this,FindProcessAction.getRunningProcessMap(),mHandler);
					resUpdater.start();
					// An empty list after reloading shows the perfect-status text instead of the
					// kill screen.
					if(processExpandableListAdapter != null && processExpandableListAdapter.getAllItems().size() == 0){
						layoutBefore.setVisibility(View.GONE);
						tvFinishDes.setText(R.string.status_perfect);
						layoutAfter.setVisibility(View.VISIBLE);
					}
					break;
				//添加list数据
				case WHAT_ADD_PROCESS_ENTITY:
					ProcessEntity entity = (ProcessEntity) msg.obj;
					processExpandableListAdapter.addItem(entity);
					processExpandableListAdapter.notifyDataSetChanged();
					break;
				//应用进程被结束,从列表中移除
				case WHAT_REMOVE_PKE_TERMINATED:
					String pkgName = (String) msg.obj;
					// The entity must be looked up in the running map before removeRunningProcess
					// deletes its key.
					ProcessEntity pke = FindProcessAction.getRunningProcessMap().get(pkgName);
					processExpandableListAdapter.removeItem(pke);
					processExpandableListAdapter.notifyDataSetChanged();
					showDashboard();
					try {
						FindProcessAction.removeRunningProcess(pkgName);
					} catch (Throwable e) {
					}
					break;
				//删除list数据
				case WHAT_KILL_PROCESS_ENTITY:
					// The dashboard is not refreshed per item here; the single
					// WHAT_KILL_FINISH_PROCESS message does it once at the end.
					ProcessEntity pkg = (ProcessEntity) msg.obj;
					processExpandableListAdapter.removeItem(pkg);
					processExpandableListAdapter.notifyDataSetChanged();
					try {
						FindProcessAction.removeRunningProcess(pkg.getAppInfo().getPkgName());
					} catch (Throwable e) {
					}
					break;
				//删除达到最佳状态
				case WHAT_KILL_FINISH_PROCESS:
					layoutBefore.setVisibility(View.GONE);
					String desc = (String) msg.obj;
					tvFinishDes.setText(desc);
					layoutAfter.setVisibility(View.VISIBLE);
					showDashboard();
					break;
				case WHAT_KILL_ONE_PROCESS:
					ProcessEntity pe = (ProcessEntity) msg.obj;
					processExpandableListAdapter.removeItem(pe);
					processExpandableListAdapter.notifyDataSetChanged();
					showDashboard();
					try {
						FindProcessAction.removeRunningProcess(pe.getAppInfo().getPkgName());
					} catch (Throwable e) {
					}
					break;
				//更新可清理内存
				case WHAT_UPDATE_HEAD:
					ProgressEntity progressEntity = (ProgressEntity) msg.obj;
					long size = progressEntity.getApkSize();
					String cleanMem = MemoryUtils.formatSize(size);
					String cleanMemTemp = MemoryUtils.formatFileSize(size, false);
					tvCleanMem.setText(cleanMem);
					// Only a positive size switches back to the "before" layout. A size of zero
					// leaves the current layout as it is.
					if(size > 0){
						btnKill.setText("一键加速" + cleanMemTemp);
						layoutAfter.setVisibility(View.GONE);
						layoutBefore.setVisibility(View.VISIBLE);
					}
					break;
				case WHAT_FINSH_PROCESS:
					hideKill();
					break;
				case WHAT_SHOW_PROCESS:
					showKill();
					break;
			}

			super.handleMessage(msg);
		}
	}

	/**
	 * 点击删除程序接口
	 */
	Runnable task = new Runnable() {

		@Override
		public void run() {
			// Runs on the main thread through mHandler.post. Each removal message is queued before
			// the finish message on the same handler, so the list is emptied before the summary
			// and dashboard update.
			List<ProcessEntity> list = processExpandableListAdapter.getAllCheckedItems();
			ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			long memory = 0;
			for (ProcessEntity pke : list) {
				memory += pke.getMemoryAll();
				// This only affects background processes, but the entity is removed from the list
				// either way.
				activityManager.killBackgroundProcesses(pke.getAppInfo().getPkgName());

				mHandler.sendMessage(ActionMessage.obtain(DataHandler.WHAT_KILL_PROCESS_ENTITY, pke));
			}
			// For example, two checked items of 30 MB and 20 MB give "共结束2个进程" and 50 MB released.
			// An empty selection reports 0 processes.
			String showFinishText = "共结束"+list.size()+"个进程" + "\n释放" + MemoryUtils.formatFileSize(memory, false) + "内存";
			mHandler.sendMessage(ActionMessage.obtain(DataHandler.WHAT_KILL_FINISH_PROCESS, showFinishText));
		};

	};

	/** 后台加载进程图标 */
	private static final class ResourceUpdaterThread extends Thread {
		private Activity ac;
		private Map<String, ProcessEntity> map;
		private Handler handler;
		/**
		 * Volatile so that an abort set on the main thread is seen by the worker loop. The flag is
		 * only checked between packages, so one icon load may still finish after it is set.
		 */
		volatile boolean aborted;

		ResourceUpdaterThread(Activity ac, Map<String, ProcessEntity> map,
				Handler handler) {
			super("ResourceUpdater");
			this.ac = ac;
			this.map = map;
			this.handler = handler;
		}

		@Override
		public void run() {
			PackageManager pm = ac.getPackageManager();
			
			Set<String> set = map.keySet();
			try {
				Set<String> pkgSet = set;
				
				// An aborted thread returns here without sending WHAT_UPDATE_PROCESS, so only the
				// newest loader triggers the final list refresh.
				for (String pkg : pkgSet) {
					if (aborted) {
						return;
					}
					PackageInfo pkgInfo = null;
					// A package that cannot be found leaves pkgInfo null, and its entity keeps its
					// current icon.
					try {
						pkgInfo = pm.getPackageInfo(pkg,
								PackageManager.GET_ACTIVITIES);
					} catch (Throwable e) {}

					try {
						ProcessEntity entity = map.get(pkg);
						if (pkgInfo != null && entity != null) {
							entity.setIcon(pkgInfo.applicationInfo
									.loadIcon(pm));
						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (Throwable e) {
						e.printStackTrace();
					}

				}
			} catch (Throwable e) {}

			handler.sendEmptyMessage(DataHandler.WHAT_UPDATE_PROCESS);
		}

	};

	class PkgChangeReceiver extends BroadcastReceiver {
		 @Override
	        public void onReceive(Context context, Intent intent) {
			 	 if(intent.getAction().equals(Intent.ACTION_PACKAGE_RESTARTED)) {
					 // The data string has the form "package:com.example.app". Stripping the
					 // prefix leaves "com.example.app", the key used in the running-process map.
					 String pkgName = intent.getDataString().replace("package:", "");
					 mHandler.sendMessage(ActionMessage.obtain(DataHandler.WHAT_REMOVE_PKE_TERMINATED, pkgName));
				 	}else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {

				 	}
	    }
	}
	private Dialog dialog;

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Returning false keeps the list's default expand and collapse.
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		
		final ProcessEntity entity = (ProcessEntity) processExpandableListAdapter.getChild(groupPosition, childPosition);

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_dialog, null);
		dialog = new Dialog(mContext, R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);

		Button confirm = (Button) view.findViewById(R.id.view_dialog_btn_confirm);
		Button cancel = (Button) view.findViewById(R.id.view_dialog_btn_clean);
		ImageView close = (ImageView) view.findViewById(R.id.iv_dialog_close);
		confirm.setOnClickListener(new dialogOnClick(entity));
		cancel.setOnClickListener(new dialogOnClick(entity));
		close.setOnClickListener(new dialogOnClick(entity));
		ViewTools.increaseClickRegion(close, 40, 40, 40, 40);
		
		TextView contentTextView = (TextView) view
				.findViewById(R.id.view_dialog_tv_contentView);
		TextView title = (TextView) view
				.findViewById(R.id.view_dialog_text_title);
		TextView dialogMem = (TextView) view
				.findViewById(R.id.view_dialog_tv_mem);
		contentTextView.setText(entity.getAppInfo().getProcessDescription());
		title.setText(entity.getAppInfo().getLabel());
		String cleanMemTemp = MemoryUtils.formatFileSize(entity.getMemoryAll(), false);
		dialogMem.setText("内存占用："+cleanMemTemp);

		dialog.show();
		return false;
	}

	class dialogOnClick implements View.OnClickListener {

		private ProcessEntity entity;

		public dialogOnClick(ProcessEntity entity){
			this.entity = entity;
		}
		@Override
		public void onClick(View v) {
			
			// Every button closes the dialog first. The close button's own cancel below repeats
			// it.
			dialog.cancel();
			switch (v.getId()) {
				//关闭dialog
				case R.id.iv_dialog_close:
					dialog.cancel();
					break;
				//应用详情
				case R.id.view_dialog_btn_confirm:
					
					try {
						Uri packageURI = Uri.parse("package:"+ entity.getAppInfo().getPkgName());
						// Opens the system app-details screen for this package. A failure to start
						// it is ignored.
						Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageURI);
						startActivity(intent);
					} catch (Exception e) { }
					break;
				//结束应用
				case R.id.view_dialog_btn_clean:

					// Posted to the main handler, so the kill and the list removal happen in order
					// on the UI thread.
					class dialogTask implements Runnable{

						@Override
						public void run() {
							try {
								ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
								activityManager.killBackgroundProcesses(entity.getAppInfo().getPkgName());
								mHandler.sendMessage(ActionMessage.obtain(DataHandler.WHAT_KILL_ONE_PROCESS,
										entity));
							} catch (Throwable e) {}
						}

					}

					mHandler.post(new dialogTask());
		
					break;
			}
			
		}

	}

	@Override
	public View getPinnedHeader() {
		// Inflated once and reused on every header update.
		if (mHeaderView == null) {
			mHeaderView = (ViewGroup) getLayoutInflater().inflate(R.layout.group, null);
			mHeaderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return mHeaderView;
	}


	@Override
	public void updatePinnedHeader(int firstVisibleGroupPos) {
		ProcessType firstVisibleGroup = (ProcessType) processExpandableListAdapter.getGroup(firstVisibleGroupPos);
		TextView tvGroup = (TextView) getPinnedHeader().findViewById(R.id.tv_group);
		TextView tvCount = (TextView) getPinnedHeader().findViewById(R.id.tv_count);
		tvGroup.setText(firstVisibleGroup.getProcessType());
		// Shows the group's count as plain text.
		tvCount.setText(""+firstVisibleGroup.getCount());
	}


	@Override
	public void onFindShouldCleanMemory(int checkedCount, long allSize) {
		ProgressEntity entity = new ProgressEntity();
		entity.setApkSize(allSize);
		mHandler.sendMessage(ActionMessage.obtain(DataHandler.WHAT_UPDATE_HEAD, entity));
		if(checkedCount <= 0){
			mHandler.sendEmptyMessage(DataHandler.WHAT_FINSH_PROCESS);
		}else{
			mHandler.sendEmptyMessage(DataHandler.WHAT_SHOW_PROCESS);
		}
	}
	
	void showKill(){
		View v=findViewById(R.id.layout_kill);
		// Skips a repeat entrance animation when the footer is already visible.
		if(v.getVisibility() != View.VISIBLE && v.getVisibility() != View.VISIBLE){
			v.setVisibility(View.VISIBLE);
			v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_appear));
		}
	}
	
	void hideKill(){
		View v=findViewById(R.id.layout_kill);
		// Skips the exit animation when the footer is already gone.
		if(v.getVisibility() != View.GONE && v.getVisibility() != View.GONE){
			v.setVisibility(View.GONE);
			v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_disappear));
		}
	}


	@Override
	public void onFindSystemProcess(int count) {
		sysProcessCount = count;
	}


	@Override
	public int getSystemProcessCount() {
		return sysProcessCount;
	}


	@Override
	public void onFindUserProcess(int count) {
		userProcessCount = count;
	}


	@Override
	public int getUserProcessCount() {
		return userProcessCount;
	}


}
