/*
 * Runs the phone-cleaning screen: it scans for junk, shows a size for each category and deletes
 * everything on a worker thread. initData resets the total, switches the views to scanning and
 * queues a FindTrashAction that is given mHandler, so scan results come back as messages to
 * DataHandler on the main thread. Once CURRENT_STATE is STATE_SCAN_FINISH, the clear button starts
 * clearTask. clearTask deletes the collections held statically by FindTrashAction, posts a
 * STATE_CLEAR message for each path and ends with STATE_CLEAR_FINISH. The static totalTrash
 * carries the last reported total into that finish message, and a static change flag makes
 * onResume recompute all sizes (message 288).
 */
package com.norradex.appmarket.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoria.sdk.common.http.HttpUtil;
import com.prinoria.sdk.common.http.TaskEntity;
import com.norradex.appmarket.R;
import com.norradex.appmarket.base.BaseActivity;
import com.norradex.appmarket.bean.AppInfo;
import com.norradex.appmarket.bean.ProgressEntity;
import com.norradex.appmarket.bean.Trash;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.entity.OperationData;
import com.norradex.appmarket.parser.OperationDataParser;
import com.norradex.appmarket.utils.AppUtils;
import com.norradex.appmarket.utils.FileUtils;
import com.norradex.appmarket.utils.JsonFactory;
import com.norradex.appmarket.utils.MemoryUtils;
import com.norradex.appmarket.utils.action.ActionMessage;
import com.norradex.appmarket.utils.action.DelayActionHandler;
import com.norradex.appmarket.utils.action.FindTrashAction;

import java.io.File;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * 
 * <p>
 * Title: PhoneClearActivity.java
 * </p>
 * <p>
 * Description: 手机清理(清理主界面)
 * </p>
 * 
 */
public class PhoneClearActivity extends BaseActivity implements View.OnClickListener{
	/** 正在扫描 */
    public static final int STATE_SCANNING = 1;
    
    /** 扫描结束 */
    public static final int STATE_SCAN_FINISH = 2;
    
    /** 正在清理 */
    public static final int STATE_CLEAR = 3;
    
    /** 清理结束 */
    public static final int STATE_CLEAR_FINISH = 4;
    /**当前状态*/
    public static volatile int CURRENT_STATE = STATE_SCANNING;
    /**仪表盘界面上各个信息*/
	private RelativeLayout layoutCache, layoutResidual, layoutApk, layoutBigFile;
	/**
	 * tvHeadMB holds only the unit label (B, KB, MB or GB) shown beside the number in
	 * tvClearTotalSize; the unit is picked from the same byte total each time.
	 */
	private TextView tvClearTotalSize,tvAppCacheSize, tvResidualSize, tvApkSize,tvHeadMB;
	private LinearLayout layoutClear;
	private Button btnClear;
	/**
	 * ivStatus0, ivStatus1 and ivStatus2 pair with progressBar0, progressBar1 and progressBar2 for
	 * the cache, residual and apk rows; switchState shows either the icon or the bar of each pair,
	 * never both.
	 */
	private ImageView ivStatus0, ivStatus1, ivStatus2,back;
	/**
	 * Created during construction on the main thread, so this handler runs on the main looper and
	 * receives the progress messages that clearTask sends from its worker thread.
	 */
	private DataHandler mHandler = new DataHandler();
	private TextView tvProgressMsg;
	/**上下文*/
	private Context mContext;
	/**
	 * Runs the FindTrashAction that initData adds, which is what starts the scan.
	 */
	private final DelayActionHandler loadDataHandler = new DelayActionHandler();
	private RelativeLayout layoutBefore, layoutAfter;
	private TextView tvFinish, tvFinishDes;
	private ProgressBar progressBar0, progressBar1, progressBar2;
	/** 清理垃圾的总大小 */
	private static long totalTrash;
    /**垃圾信息是否发生改变*/
	private static boolean isTrashChange = false;
	/**
	 * Opened in findView under the name "PhoneSpeedUp"; its "dayOfYearTrash" key records the day
	 * the trash data was last refreshed.
	 */
	private SharedPreferences sharedStore;

	public static boolean isResidualChange() {
		return isTrashChange;
	}

	public static void setResidualChange(boolean isResidualChange) {
		PhoneClearActivity.isTrashChange = isResidualChange;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestFeature to be called before setContentView, otherwise it throws,
		// so this order must stay.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		setContentView(R.layout.activity_clear);
	}
	@Override
	protected void findView() {
		// Opened here rather than in initData, so initData depends on findView having run first;
		// hideKill there also needs layoutClear found here.
		sharedStore = getSharedPreferences("PhoneSpeedUp", 0);
		tvProgressMsg = (TextView) findViewById(R.id.tv_progress_msg);
		tvClearTotalSize = (TextView) findViewById(R.id.tv_clean_size);
		layoutCache = (RelativeLayout) findViewById(R.id.layout_cache);
		layoutResidual = (RelativeLayout) findViewById(R.id.layout_residual);
		layoutApk = (RelativeLayout) findViewById(R.id.layout_apk);
		layoutBigFile = (RelativeLayout) findViewById(R.id.layout_big_file);
		tvAppCacheSize = (TextView) findViewById(R.id.tv_app_cache_size);
		tvResidualSize = (TextView) findViewById(R.id.tv_residual_size);
		tvApkSize = (TextView) findViewById(R.id.tv_apk_size);
		tvHeadMB = (TextView) findViewById(R.id.tv_mb);
		layoutClear = (LinearLayout) findViewById(R.id.layoutClear);
		btnClear = (Button) findViewById(R.id.btnClear);
		ivStatus0 = (ImageView) findViewById(R.id.iv_status0);
		ivStatus1 = (ImageView) findViewById(R.id.iv_status1);
		ivStatus2 = (ImageView) findViewById(R.id.iv_status2);
		progressBar0 = (ProgressBar) findViewById(R.id.progress0);
		progressBar1 = (ProgressBar) findViewById(R.id.progress1);
		progressBar2 = (ProgressBar) findViewById(R.id.progress2);
		back = (ImageView) this.findViewById(R.id.iv_btn_back);
		layoutBefore = (RelativeLayout) findViewById(R.id.layout_before);
		layoutAfter = (RelativeLayout) findViewById(R.id.layout_after);
		tvFinish = (TextView) findViewById(R.id.tv_speed);
		tvFinishDes = (TextView) findViewById(R.id.tv_finish_des);
	}
	/**
     * 显示清理提示信息
     */
	void showKill() {
		// Returns early when the footer is already visible, so the appear animation is not
		// replayed on every scan update.
		if (layoutClear.getVisibility() == View.VISIBLE
				|| layoutClear.getVisibility() == View.VISIBLE) {
			return;
		}
		layoutClear.setVisibility(View.VISIBLE);
		layoutClear.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.footer_appear));
	}

	/**
     * 隐藏清理提示信息
     */
	void hideKill() {
		// Returns early when the footer is already gone, so the disappear animation does not run
		// again on a hidden view.
		if (layoutClear.getVisibility() == View.GONE
				|| layoutClear.getVisibility() == View.GONE) {
			return;
		}
		layoutClear.setVisibility(View.GONE);
		layoutClear.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.footer_disappear));
	}
	@Override
	protected void setListener() {
		layoutCache.setOnClickListener(this);
		layoutResidual.setOnClickListener(this);
		layoutApk.setOnClickListener(this);
		layoutBigFile.setOnClickListener(this);
		btnClear.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	@Override
	protected void initData() {
		// Clears the total left by an earlier run so the finish text can never show a size from a
		// previous scan.
		totalTrash = 0;
		/** 进入扫描状态 */
		mHandler.sendEmptyMessage(STATE_SCANNING);
		// The clear footer stays hidden until a scan message reports a total above zero.
		hideKill();
		loadDataHandler.addDelayAction(new FindTrashAction(mContext, mHandler));
		// Captured by the result callback below and saved as the refresh day, so the stored day is
		// the day the request was made.
		int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		try {
			// With no stored day the request is sent at once.
			int dayOfYear_cache = sharedStore.getInt("dayOfYearTrash", -7);
			// Refreshes when the stored day is 7 or more days away from today, either side of a
			// new year; stored day 10 and today 17 gives 7 and sends the request.
			if (Math.abs(dayOfYear - dayOfYear_cache) >= 7) {
				// The task goes to the head of the queue. Only a successful result stores the
				// "Trash" data and today's day; onError does nothing and a failing cast or update
				// skips the write, so in those cases the next initData sends the request again
				// instead of waiting seven days.
				HttpUtil.AddJHPostTaskToQueueHead(BasicConfig.RROCESS_URL,
						JsonFactory.getProcessParam("trash", AppUtils.getLatestTimeStamp(mContext, 2)), 0, new OperationDataParser(),
						new TaskEntity.OnResultListener() {
							@Override
							public void onResult(Object obj) {
								try {
									TaskEntity tk = (TaskEntity) obj;
									OperationData opdt = (OperationData) tk.outObject;
									opdt.table = "Trash";
									AppUtils.updateData(mContext, opdt);
									sharedStore.edit().putInt("dayOfYearTrash", dayOfYear).commit();
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
							@Override
							public void onError(Object obj) {}
				});
			}
		} catch (Exception e1) {
		}
	}
	/** 从后台返回前台 */
	@Override
	public void onResume() {
		super.onResume();
		// Message 288 rebuilds every size from FindTrashAction's static collections instead of
		// rescanning; the flag is cleared right after so the rebuild runs once per change.
		if (isResidualChange()) {
			mHandler.sendEmptyMessage(288);
			setResidualChange(false);
		}
	}
	
	private void runOnUi(ProgressEntity entity) {
		// Called only from message handling on the main thread. It fills the same fields as
		// message 2 but leaves the footer and the layouts alone.
		long trashSize = entity.getTrashSize();
		long residualSize = entity.getResidualSize();
		long apkSize = entity.getApkSize();
		long totalSize = trashSize + residualSize + apkSize;
		tvProgressMsg.setText(mContext.getString(R.string.clean_total) + MemoryUtils.formatFileSize(totalSize, false));
		// The unit follows the byte total: 1536 is not under 1024 but is under 1048576, so the
		// label is "KB". All three bounds still fit in an int.
		if (totalSize < 1024) {
			tvHeadMB.setText("B");
		} else if (totalSize < 1024 * 1024) {
			tvHeadMB.setText("KB");
		} else if (totalSize < 1024 * 1024 * 1024) {
			tvHeadMB.setText("MB");
		} else {
			tvHeadMB.setText("GB");
		}
		tvClearTotalSize.setText(MemoryUtils.formatSize(totalSize));
		tvAppCacheSize.setText(getString(R.string.use_store,
				MemoryUtils.formatFileSize(trashSize, false)));
		tvResidualSize.setText(getString(R.string.use_store,
				MemoryUtils.formatFileSize(residualSize, false)));
		tvApkSize.setText(getString(R.string.use_store,
				MemoryUtils.formatFileSize(apkSize, false)));
		// A row gets the warning icon when its own size is above zero, otherwise the right icon;
		// the three rows are checked independently.
		if (trashSize > 0) {
			ivStatus0.setImageResource(R.drawable.icon_warning);
		} else {
			ivStatus0.setImageResource(R.drawable.icon_right);
		}
		if (residualSize > 0) {
			ivStatus1.setImageResource(R.drawable.icon_warning);
		} else {
			ivStatus1.setImageResource(R.drawable.icon_right);
		}
		if (apkSize > 0) {
			ivStatus2.setImageResource(R.drawable.icon_warning);
		} else {
			ivStatus2.setImageResource(R.drawable.icon_right);
		}
	}
	
	/**
	 * Sets CURRENT_STATE, which onClick uses to gate every action, and swaps icons with progress
	 * bars. STATE_SCAN_FINISH leaves the row texts alone so the sizes just written stay visible;
	 * any other value is ignored.
	 */
	private void switchState(int state) {
		switch (state) {
		case STATE_SCANNING:
			CURRENT_STATE = STATE_SCANNING;
			ivStatus0.setVisibility(View.GONE);
			ivStatus1.setVisibility(View.GONE);
			ivStatus2.setVisibility(View.GONE);
			progressBar0.setVisibility(View.VISIBLE);
			progressBar1.setVisibility(View.VISIBLE);
			progressBar2.setVisibility(View.VISIBLE);
			tvAppCacheSize.setText(R.string.scanning);
			tvResidualSize.setText(R.string.scanning);
			tvApkSize.setText(R.string.scanning);
			break;
		case STATE_SCAN_FINISH:
			CURRENT_STATE = STATE_SCAN_FINISH;
			ivStatus0.setVisibility(View.VISIBLE);
			ivStatus1.setVisibility(View.VISIBLE);
			ivStatus2.setVisibility(View.VISIBLE);
			progressBar0.setVisibility(View.GONE);
			progressBar1.setVisibility(View.GONE);
			progressBar2.setVisibility(View.GONE);
			break;
		case STATE_CLEAR:
			CURRENT_STATE = STATE_CLEAR;
			ivStatus0.setVisibility(View.GONE);
			ivStatus1.setVisibility(View.GONE);
			ivStatus2.setVisibility(View.GONE);
			progressBar0.setVisibility(View.VISIBLE);
			progressBar1.setVisibility(View.VISIBLE);
			progressBar2.setVisibility(View.VISIBLE);
			tvAppCacheSize.setText(R.string.clearing);
			tvResidualSize.setText(R.string.clearing);
			tvApkSize.setText(R.string.clearing);
			break;
		case STATE_CLEAR_FINISH:
			CURRENT_STATE = STATE_CLEAR_FINISH;
			// The icons are forced to the right image before they are shown, because after
			// clearing a row may still hold a warning icon from the scan.
			ivStatus0.setImageResource(R.drawable.icon_right);
			ivStatus1.setImageResource(R.drawable.icon_right);
			ivStatus2.setImageResource(R.drawable.icon_right);
			ivStatus0.setVisibility(View.VISIBLE);
			ivStatus1.setVisibility(View.VISIBLE);
			ivStatus2.setVisibility(View.VISIBLE);
			progressBar0.setVisibility(View.GONE);
			progressBar1.setVisibility(View.GONE);
			progressBar2.setVisibility(View.GONE);
			tvAppCacheSize.setText(R.string.cleared);
			tvResidualSize.setText(R.string.cleared);
			tvApkSize.setText(R.string.cleared);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void hideDevelopmentVersion() {}
	/**点击事件*/
	@Override
	public void onClick(View v) {
		// Rows open their detail screens only after a scan has finished; the big-file row also
		// works after clearing, and taps in any other state do nothing.
		switch (v.getId()) {
		case R.id.iv_btn_back:
			finish();
			break;
		case R.id.layout_cache: // 查看缓存
			if (CURRENT_STATE == STATE_SCAN_FINISH) {
				Intent intent = new Intent(this, PhoneCacheActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.layout_residual: // 查看残余文件
			if (CURRENT_STATE == STATE_SCAN_FINISH) {
				Intent intent = new Intent(this, ResidualActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.layout_apk: // apk管理
			if (CURRENT_STATE == STATE_SCAN_FINISH) {
				Intent intent = new Intent(this, ApkMgrActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.layout_big_file: // 大文件清理
			if (CURRENT_STATE == STATE_SCAN_FINISH || CURRENT_STATE == STATE_CLEAR_FINISH) {
				Intent intent = new Intent(this, SpecialTrashActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.btnClear: // 一键清理垃圾
			if (CURRENT_STATE == STATE_SCAN_FINISH) {
				// CURRENT_STATE becomes STATE_CLEAR before the thread starts, so a second tap
				// during clearing fails the check above and cannot start another thread.
				switchState(STATE_CLEAR);
				new Thread(clearTask).start();
			}
			break;
		default:
			break;
		}	
	}
	
	/**
	 * Deletes in a fixed order: system cache, installed-app trash, system residual files, trash of
	 * uninstalled apps, then apk files. A failed deletion is skipped and the loop goes on. The
	 * collections are read from FindTrashAction's static fields, so they must already hold a
	 * finished scan.
	 */
	Runnable clearTask = new Runnable() {
		@Override
		public void run() {
			try {
				// Sent before the system cache is deleted, so the screen names that step while it
				// runs.
				mHandler.sendMessage(ActionMessage.obtain(STATE_CLEAR,
						mContext.getString(R.string.system_cache)));
				// 清除系统缓存
				AppUtils.deleteAllCache(mContext);
				Map<AppInfo, Set<Trash>> map = FindTrashAction.getAppTrash();
				Set<AppInfo> keySet = map.keySet();
				Iterator<AppInfo> it = keySet.iterator();
				while (it.hasNext()) {
					AppInfo appInfo = it.next();
					Set<Trash> ts = map.get(appInfo);
					Iterator<Trash> itor = ts.iterator();
					while (itor.hasNext()) {
						Trash t = itor.next();
						try {
							FileUtils.deleteRecursive(new File(t.getPath()));
							// Sent only after deleteRecursive returns; a path whose deletion
							// throws gets no progress message.
							mHandler.sendMessage(ActionMessage.obtain(STATE_CLEAR, t.getPath()));
						} catch (Exception e) {
						}
					}
				}
				List<Trash> list = FindTrashAction.getSystemResidualList();
				Iterator<Trash> it2 = list.iterator();
				while (it2.hasNext()) {
					Trash trash = it2.next();
					// A path with "|" after its first character holds several paths. "a|b" is
					// split into "a" and "b", and each is deleted only if it exists. A path that
					// starts with "|" or has none goes to the single-path branch, which deletes
					// with no exists check.
					if (trash.getPath().indexOf("|") > 0) {
						StringTokenizer st = new StringTokenizer(
								trash.getPath(), "|");
						while (st.hasMoreTokens()) {
							// 获取每个文件路径
							String temp = st.nextToken();
							if (new File(temp).exists()) {
								try {
									FileUtils.deleteRecursive(new File(temp));
									mHandler.sendMessage(ActionMessage.obtain(STATE_CLEAR, temp));
								} catch (Exception e) {
								}
							}
						}
					} else {
						try {
							FileUtils.deleteRecursive(new File(trash.getPath()));
							mHandler.sendMessage(ActionMessage.obtain(STATE_CLEAR, trash.getPath()));
						} catch (Exception e) {
						}
					}
				}
				map = FindTrashAction.getUninstallAppTrash();
				keySet = map.keySet();
				it = keySet.iterator();
				while (it.hasNext()) {
					AppInfo appInfo = it.next();
					Set<Trash> ts = map.get(appInfo);
					Iterator<Trash> itor = ts.iterator();
					while (itor.hasNext()) {
						Trash t = itor.next();
						try {
							FileUtils.deleteRecursive(new File(t.getPath()));
							mHandler.sendMessage(ActionMessage.obtain(STATE_CLEAR, t.getPath()));
						} catch (Exception e) {
						}
					}
				}
				List<File> lists = FindTrashAction.getApkfileList();
				Iterator<File> it3 = lists.iterator();
				while (it3.hasNext()) {
					File file = it3.next();
					// Files already removed, for example from the apk screen, are skipped so no
					// message is sent for them.
					if (file.exists()) {
						try {
							FileUtils.deleteRecursive(file);
							mHandler.sendMessage(ActionMessage.obtain(STATE_CLEAR, file.getPath()));
						} catch (Exception e) {
						}
					}
				}
			} catch (Throwable ex) {
			} finally {
				// In finally, so the screen leaves the clearing state and shows its finish panel
				// even when any step throws.
				mHandler.sendMessage(ActionMessage.obtain(STATE_CLEAR_FINISH, ""));
			}
		}		
	};
	
	/**
	 * Dispatches on msg.what. Case 2 has the same value as STATE_SCAN_FINISH, and 274, 288, 289
	 * and 290 are raw codes. Every case writes views, so messages must reach this handler on the
	 * main thread.
	 */
	class DataHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {	
			switch (msg.what) {
			// Shows the scan totals and icons, then switches to STATE_SCAN_FINISH even when obj is
			// not a ProgressEntity, so the rows still become clickable.
			case 2:
				try {
					if (msg.obj instanceof ProgressEntity) {
						ProgressEntity entity = (ProgressEntity) msg.obj;
						long trashSize = entity.getTrashSize();
						long residualSize = entity.getResidualSize();
						long apkSize = entity.getApkSize();
						long totalSize = trashSize + residualSize + apkSize;
						tvProgressMsg.setText(mContext.getString(R.string.clean_total)
								+ MemoryUtils.formatFileSize(totalSize, false));
						if (totalSize < 1024) {
							tvHeadMB.setText("B");
						} else if (totalSize < 1024 * 1024) {
							tvHeadMB.setText("KB");
						} else if (totalSize < 1024 * 1024 * 1024) {
							tvHeadMB.setText("MB");
						} else {
							tvHeadMB.setText("GB");
						}
						tvClearTotalSize.setText(MemoryUtils.formatSize(totalSize));
						tvAppCacheSize.setText(getString(R.string.use_store,
								MemoryUtils.formatFileSize(trashSize, false)));
						tvResidualSize.setText(getString(R.string.use_store,
								MemoryUtils.formatFileSize(residualSize, false)));
						tvApkSize.setText(getString(R.string.use_store,
								MemoryUtils.formatFileSize(apkSize, false)));
						// A total of zero swaps the before layout for the after layout with the
						// "phone is perfect" text and hides the footer, so the user never gets a
						// clear button for zero bytes.
						if (totalSize > 0) {
							showKill();
						} else {
							layoutBefore.setVisibility(View.GONE);
							layoutAfter.setVisibility(View.VISIBLE);
							tvFinish.setVisibility(View.GONE);
							tvFinishDes.setText(mContext.getString(R.string.phone_is_perfect));
							hideKill();
						}
						if (trashSize > 0) {
							ivStatus0.setImageResource(R.drawable.icon_warning);
						} else {
							ivStatus0.setImageResource(R.drawable.icon_right);
						}
						if (residualSize > 0) {
							ivStatus1.setImageResource(R.drawable.icon_warning);
						} else {
							ivStatus1.setImageResource(R.drawable.icon_right);
						}
						if (apkSize > 0) {
							ivStatus2.setImageResource(R.drawable.icon_warning);
						} else {
							ivStatus2.setImageResource(R.drawable.icon_right);
						}
					}
					switchState(STATE_SCAN_FINISH);
				} catch (Throwable t) {
				}
				break;
			// Progress during a scan: it shows the path being scanned, refreshes all sizes and
			// stores totalTrash, but does not change state. The layouts and the button label
			// change only when the total is above zero.
			case 274:
				try {
					if (msg.obj instanceof ProgressEntity) {
						ProgressEntity entity = (ProgressEntity) msg.obj;
						tvProgressMsg.setText(mContext.getString(R.string.current_cleaning) + entity.getCurrentPath());
						long trashSize = entity.getTrashSize();
						long residualSize = entity.getResidualSize();
						long apkSize = entity.getApkSize();
						long totalSize = trashSize + residualSize + apkSize;
						if (totalSize < 1024) {
							tvHeadMB.setText("B");
						} else if (totalSize < 1024 * 1024) {
							tvHeadMB.setText("KB");
						} else if (totalSize < 1024 * 1024 * 1024) {
							tvHeadMB.setText("MB");
						} else {
							tvHeadMB.setText("GB");
						}
						totalTrash = totalSize;
						tvClearTotalSize.setText(MemoryUtils.formatSize(totalSize));
						tvAppCacheSize.setText(getString(R.string.use_store,
								MemoryUtils.formatFileSize(trashSize, false)));
						tvResidualSize.setText(getString(R.string.use_store,
								MemoryUtils.formatFileSize(residualSize, false)));
						tvApkSize.setText(getString(R.string.use_store,
								MemoryUtils.formatFileSize(apkSize, false)));
						if (totalSize > 0) {
							
							btnClear.setText(mContext
									.getString(R.string.clear_one_key)
									+ MemoryUtils.formatFileSize(totalSize,false));
							layoutAfter.setVisibility(View.GONE);
							layoutBefore.setVisibility(View.VISIBLE);
						}
					}
				} catch (Throwable t) {
				}
				break;
			// Sizes are recomputed from data already in memory. Residual is the system residual
			// list plus uninstalled-app trash, and trash is installed-app trash plus the system
			// cache map; with residual sizes 300 and 200 the residual row shows 500 bytes. The
			// summing runs outside the try below.
			case 288:
				ProgressEntity entity = new ProgressEntity();
				long residualSize = 0;
				List<Trash> list = FindTrashAction.getSystemResidualList();
				for (Trash t : list) {
					residualSize += t.getSize();
				}
				Map<AppInfo, Set<Trash>> map = FindTrashAction.getUninstallAppTrash();
				Set<AppInfo> keySet = map.keySet();
				Iterator<AppInfo> it = keySet.iterator();
				while (it.hasNext()) {
					AppInfo appInfo = it.next();
					Set<Trash> ts = map.get(appInfo);
					Iterator<Trash> itor = ts.iterator();
					while (itor.hasNext()) {
						Trash t = itor.next();
						residualSize += t.getSize();
					}
				}
				entity.setResidualSize(residualSize);
				long trashSize = 0;
				map = FindTrashAction.getAppTrash();
				keySet = map.keySet();
				it = keySet.iterator();
				while (it.hasNext()) {
					AppInfo appInfo = it.next();
					Set<Trash> ts = map.get(appInfo);
					Iterator<Trash> itor = ts.iterator();
					while (itor.hasNext()) {
						Trash t = itor.next();
						trashSize += t.getSize();
					}
				}
				Map<String, Trash> map1 = FindTrashAction.getSystemCacheMap();
				Set<String> keySet1 = map1.keySet();
				Iterator<String> it1 = keySet1.iterator();
				while (it1.hasNext()) {
					String key = it1.next();
					Trash t = map1.get(key);
					trashSize += t.getSize();
				}
				entity.setTrashSize(trashSize);
				long apkSize = 0;
				List<File> lists = FindTrashAction.getApkfileList();
				Iterator<File> it3 = lists.iterator();
				while (it3.hasNext()) {
					File file = it3.next();
					// The size is read from disk at this point, and File.length returns 0 for a
					// file that no longer exists, so apk files deleted elsewhere count for
					// nothing.
					apkSize += file.length();
				}
				entity.setApkSize(apkSize);
				try {
					runOnUi(entity);
					long totalSize = entity.getApkSize()
							+ entity.getResidualSize()
							+ entity.getTrashSize();
					totalTrash = totalSize;
					// Like message 2, but this also puts the total on the clear button, and on
					// zero it shows the cleared text instead of hiding tvFinish.
					if (totalSize > 0) {
						showKill();
						btnClear.setText(mContext
								.getString(R.string.clear_one_key)
								+ MemoryUtils.formatFileSize(totalSize, false));
					} else {
						layoutBefore.setVisibility(View.GONE);
						layoutAfter.setVisibility(View.VISIBLE);
						tvFinish.setText(mContext.getString(R.string.cleared));
						tvFinishDes.setText(mContext
								.getString(R.string.phone_is_perfect));
						hideKill();
					}
					switchState(STATE_SCAN_FINISH);
				} catch (Throwable t) {
				}
				break;
			case 289:
				// Updates all sizes, then marks only the apk row done by showing its icon and
				// hiding its bar.
				if (msg.obj instanceof ProgressEntity) {
					ProgressEntity entity2 = ((ProgressEntity) msg.obj);
					runOnUi(entity2);
					ivStatus2.setVisibility(View.VISIBLE);
					progressBar2.setVisibility(View.GONE);
				}
				break;
			case 290:
				// Same as 289, but it marks the residual row done.
				if (msg.obj instanceof ProgressEntity) {
					ProgressEntity entity1 = ((ProgressEntity) msg.obj);
					runOnUi(entity1);
					ivStatus1.setVisibility(View.VISIBLE);
					progressBar1.setVisibility(View.GONE);
				}
				break;
			case STATE_SCANNING:
				switchState(STATE_SCANNING);
				break;
			case STATE_CLEAR:
				// clearTask sends this once per deleted path, so switchState runs each time and
				// the progress text shows the latest path in msg.obj.
				switchState(STATE_CLEAR);
				tvProgressMsg.setText(mContext
						.getString(R.string.current_cleaning) + msg.obj);
				break;
			// The freed size shown is totalTrash, the last total stored by a 274 or 288 message.
			case STATE_CLEAR_FINISH:
				try {
					// The text below reports totalTrash, so the freed size is the total known
					// before clearing, not a count of bytes actually deleted.
					switchState(STATE_CLEAR_FINISH);
					layoutBefore.setVisibility(View.GONE);
					layoutAfter.setVisibility(View.VISIBLE);
					tvFinish.setText(R.string.cleared);
					tvProgressMsg.setText(R.string.cleared);
					tvFinishDes.setText(getString(R.string.finish_des,
							MemoryUtils.formatFileSize(totalTrash, false)));
					hideKill();
				} catch (Throwable t) {
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
}
