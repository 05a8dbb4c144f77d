/*
 * Finds leftover files from uninstalled apps and system residual entries, lists them in a
 * pinned-header expandable list, and deletes them one entry at a time from a dialog or all checked
 * entries at once from the footer button. getTrashTask is posted on each onResume and removed on
 * onPause. It sends each entity it builds as message 275 and ends with 277. DataHandler is where
 * adapter contents and views change in response to these tasks: 275 adds, 278 removes, 280 shows
 * the path being cleaned, 279 opens ClearFinishActivity, and 265/272 hide or show the footer. The
 * activity is handed to the adapter as its FindCounter; onFindShouldCleanMemory updates the
 * summary text and, through messages 265 and 272, the footer.
 */
package com.norradex.appmarket.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.adpter.ResidualListAdapter;
import com.norradex.appmarket.base.BaseActivity;
import com.norradex.appmarket.bean.AppInfo;
import com.norradex.appmarket.bean.ProcessType;
import com.norradex.appmarket.bean.Trash;
import com.norradex.appmarket.bean.TrashEntity;
import com.norradex.appmarket.utils.FileUtils;
import com.norradex.appmarket.utils.FindCounter;
import com.norradex.appmarket.utils.MemoryUtils;
import com.norradex.appmarket.utils.ViewTools;
import com.norradex.appmarket.utils.action.ActionMessage;
import com.norradex.appmarket.utils.action.FindTrashAction;
import com.norradex.appmarket.view.PinnedHeaderExpandableListView;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class ResidualActivity extends BaseActivity implements ExpandableListView.OnChildClickListener,ExpandableListView.OnGroupClickListener,PinnedHeaderExpandableListView.OnHeaderUpdateListener,View.OnClickListener,FindCounter {
	private PinnedHeaderExpandableListView pinnedHeaderExpandableListView;
	private ResidualListAdapter residualListAdapter;
	/**
	 * Set through onFindSystemProcess and onFindUserProcess and returned unchanged by the matching
	 * getters.
	 */
	private int sysResidualCount = 0;
	private int userResidualCount = 0;
	private ViewGroup mHeaderView;
	private Context mContext;
	/**
	 * Created on the main thread, so the scan task and the dialog's clean posted to it also run on
	 * the main thread, and the messages they send are handled only after the task returns.
	 */
	private DataHandler mHandler = new DataHandler();
	private TextView progressMsg;
	private TextView title;
	private ImageView ivBack;			//返回图标
	private Button btnClear;			//底部垃圾清理按钮
	private LinearLayout layoutClear;	//底部垃圾清理布局
	private Dialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trash);
	}
	
	@Override
	protected void findView() {
		mContext = this;
		
		pinnedHeaderExpandableListView = (PinnedHeaderExpandableListView) findViewById(R.id.pinnedHeaderExpandableListView);
		residualListAdapter = new ResidualListAdapter(mContext, this);
		pinnedHeaderExpandableListView.setAdapter(residualListAdapter);
		 // 展开前两个group  
        pinnedHeaderExpandableListView.expandGroup(0);
        pinnedHeaderExpandableListView.expandGroup(1);
        pinnedHeaderExpandableListView.setOnHeaderUpdateListener(this);  
        pinnedHeaderExpandableListView.setOnChildClickListener(this);
        pinnedHeaderExpandableListView.setOnGroupClickListener(this);
		
		progressMsg = (TextView) findViewById(R.id.tv_progress_msg);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.clean_residual);
		ivBack = (ImageView) findViewById(R.id.iv_btn_back);
		ViewTools.increaseClickRegion(ivBack, 40, 40, 40,40);
		btnClear = (Button) findViewById(R.id.btn_clear);
		layoutClear = (LinearLayout) findViewById(R.id.layout_clear);
		// The footer starts hidden and is shown only when onFindShouldCleanMemory reports at least
		// one checked entry.
		hide();
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		btnClear.setOnClickListener(this);
	}
	
	void show() {
		// The early return keeps the appear animation from replaying when the footer is already
		// visible; hide does the same for GONE.
		if (layoutClear.getVisibility() == View.VISIBLE)
			return;
		layoutClear.setVisibility(View.VISIBLE);
		layoutClear.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_appear));
	}
	
	void hide() {
		if (layoutClear.getVisibility() == View.GONE)
			return;
		layoutClear.setVisibility(View.GONE);
		layoutClear.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_disappear));
	}

	@Override
	protected void initData() {
		// 设置残留清理项需要扫描
		PhoneClearActivity.setResidualChange(true);
	}

	@Override
	protected void hideDevelopmentVersion() {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posting lets onResume return before the scan runs; onPause removes the task if it has
		// not started yet.
		mHandler.post(getTrashTask);
	}

	@Override
	public void onClick(View v) {
		if (v == ivBack) {
			finish();
		} else if(v==btnClear){
			new Thread(clearTask).start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mHandler.removeCallbacks(getTrashTask);
	}
	
	class DataHandler extends Handler {
		 @Override
		 public void handleMessage(Message msg) {
			 // Message codes: 275 add entity, 277 scan finished, 278 entity cleaned, 279 all
			 // cleaning done, 280 path being cleaned, 265 hide footer, 272 show footer.
			 switch (msg.what) {
			 case 275:
				 //添加残留项到残留列表中
				 residualListAdapter.addItem((TrashEntity) msg.obj);
				 residualListAdapter.notifyDataSetChanged();
				 break;
			 case 277:
				 //查找残留信心结束
			     List<TrashEntity> temp = residualListAdapter.getAllItems();
			     // The not-found text appears only when the adapter holds no entities; otherwise
			     // progressMsg keeps whatever text it already has.
			     if(temp.size()==0){
			    	 progressMsg.setText(mContext.getString(R.string.not_found_trash));
			     }
				 break;
			 case 278:
				 //清理完毕移除残留项
				 TrashEntity entity = (TrashEntity) msg.obj;
				 residualListAdapter.removeItem(entity);
				 residualListAdapter.notifyDataSetChanged();
				 break;
			 case 279:
				 //跳转到清理完毕界面
				 CharSequence text = (CharSequence) msg.obj;
				 Intent intent=new Intent(mContext, ClearFinishActivity.class);
				 intent.putExtra("text", text);
				 mContext.startActivity(intent);
				 // Finishing after starting ClearFinishActivity means Back from that screen does
				 // not return to this list.
				 finish();
				 break;
			 case 280:
				 //清理垃圾时显示扫描路径
				 progressMsg.setText(mContext.getString(R.string.current_cleaning) + (String)msg.obj);
				 break;
			 case 265:
				 hide();
				 break;
			 case 272:
				 show();
				 break;
			 }
		   super.handleMessage(msg);
		 }
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Deletion is deferred to the dialog buttons, each bound to this same entity.
		final TrashEntity entity = (TrashEntity) residualListAdapter.getChild(groupPosition,
				childPosition);
		 //自定义确认框的样式
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_dialog,null);
		dialog = new Dialog(mContext, R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);   
		dialog.setContentView(view);
		Button confirm = (Button) view.findViewById(R.id.view_dialog_btn_confirm);
		// The button with the confirm id is labelled cancel and only dismisses; the button with
		// the clean id performs the deletion.
		confirm.setText(R.string.cancel);
		Button cancel = (Button) view.findViewById(R.id.view_dialog_btn_clean);
		ImageView close = (ImageView) view.findViewById(R.id.iv_dialog_close);
		confirm.setOnClickListener(new dialogOnClick(entity));
		cancel.setOnClickListener(new dialogOnClick(entity));
		close.setOnClickListener(new dialogOnClick(entity));
		ViewTools.increaseClickRegion(close, 40, 40, 40, 40);
		TextView contentTextView = (TextView) view.findViewById(R.id.view_dialog_tv_contentView);
		TextView title = (TextView) view.findViewById(R.id.view_dialog_text_title);
		TextView dialogMem = (TextView) view.findViewById(R.id.view_dialog_tv_mem);
		// getTrashTask sets an AppInfo on every non-system entity, so its app label is available
		// in this branch.
		if(!entity.isSystem()){
			contentTextView.setText(mContext.getString(R.string.this_file_sec, entity.getAppInfo().getLabel()));
		}else{
			contentTextView.setText(mContext.getString(R.string.this_file_thr,entity.getLabel()));
		}
		if(entity.getAppInfo()!=null){
			title.setText(entity.getAppInfo().getLabel());
		}else{
			title.setText(entity.getLabel());
		}
		String cleanMemTemp = MemoryUtils.formatFileSize(entity.getSize(), false);
		dialogMem.setText(mContext.getString(R.string.residual_size) + cleanMemTemp);
		dialog.show();
		// Returning false reports the click as unhandled to the ExpandableListView.
		return false;
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
			long id) {
		// Returning false leaves group expand and collapse to the list's default handling.
		return false;
	}

	@Override
	public View getPinnedHeader() {
		// Inflated once and reused, so every updatePinnedHeader call writes into the same header
		// view.
		if (mHeaderView == null) {
			mHeaderView = (ViewGroup) getLayoutInflater().inflate(R.layout.group, null);
            mHeaderView.setLayoutParams(new AbsListView.LayoutParams(  
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));  
        }  
         return mHeaderView;
	}

	@Override
	public void updatePinnedHeader(int firstVisibleGroupPos) {
		ProcessType firstVisibleGroup = (ProcessType) residualListAdapter.getGroup(firstVisibleGroupPos);  
        TextView tvGroup = (TextView) getPinnedHeader().findViewById(R.id.tv_group);  
        TextView tvCount = (TextView) getPinnedHeader().findViewById(R.id.tv_count);  
        tvGroup.setText(firstVisibleGroup.getProcessType());
        // Concatenating with "" makes the count a String, so setText does not take the int as a
        // resource id.
        tvCount.setText(""+firstVisibleGroup.getCount());
	}
	
	@Override
	public void onFindShouldCleanMemory(int checkCount, long size) {
		// Builds the summary from string resources, with the checked count and the formatted size
		// wrapped in orange font tags.
		CharSequence text = Html.fromHtml(mContext.getString(R.string.gong) + "<font color=#F88B03>" + checkCount + mContext.getString(R.string.xiang)+"</font>"+mContext.getString(R.string.residual_de) + "<font color=#F88B03>" + MemoryUtils.formatFileSize(size, false)+"</font>" + mContext.getString(R.string.clean_finish_rear));
		progressMsg.setText(text);
		if(checkCount<=0){  //隐藏一键清理
			mHandler.sendEmptyMessage(265);
		}else{				//显示一键清理
			btnClear.setText(mContext.getString(R.string.clear_one_key) + MemoryUtils.formatFileSize(size, false));
			mHandler.sendEmptyMessage(272);
		}
	}

	@Override
	public void onFindSystemProcess(int count) {
		sysResidualCount = count;
	}

	@Override
	public int getSystemProcessCount() {
		return sysResidualCount;
	}

	@Override
	public void onFindUserProcess(int count) {
		userResidualCount = count;
	}

	@Override
	public int getUserProcessCount() {
		return userResidualCount;
	}
	
	
	//点击扫描出来的残留选项弹出的dialog的确定和取消按钮的响应
	class dialogOnClick implements View.OnClickListener{
		private TrashEntity entity;
		public dialogOnClick(TrashEntity entity){
			this.entity = entity;
		}
		@Override
		public void onClick(View v) {
			// Every button dismisses the dialog first, so the cancel calls in the cases below
			// repeat it.
			dialog.cancel();
			switch(v.getId()){
			case R.id.view_dialog_btn_confirm://取消
				try {
					dialog.cancel();
				} catch (Exception e) {
					
				}
				break;
			case R.id.view_dialog_btn_clean:	//确定
				try {
					// Removal through FindTrashAction happens first; the file deletion that
					// follows is posted separately.
					if(entity.isSystem()){
						for(Trash trash:entity.getList()){
							FindTrashAction.removeSystemResidualList(trash);
						}
					}else{
						FindTrashAction.removeUninstallAppTrash(entity.getAppInfo());
					}
				} catch (Exception e) {
				}
				// Paths containing "|" with at least one character before it are split, and each
				// piece is deleted only if it exists. For example, "a|b" deletes a and b and
				// reports each with message 280. Message 278 removes the entity only after all its
				// paths are processed.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							List<Trash> files = entity.getList();
							for(Trash trash:files){
								if (trash.getPath().indexOf("|") > 0) {
									StringTokenizer st = new StringTokenizer(trash.getPath(), "|");
									while (st.hasMoreTokens()) {
										String temp = st.nextToken();
										if (new File(temp).exists()) {
											try {
												FileUtils.deleteRecursive(new File(temp));
												mHandler.sendMessage(ActionMessage.obtain(280, temp));
											} catch (Exception e) {
												
											}
										}
									}
								}else{
									FileUtils.deleteRecursive(new File(trash.getPath()));
									mHandler.sendMessage(ActionMessage.obtain(280, trash.getPath()));
								}
							}
							mHandler.sendMessage(ActionMessage.obtain(278, entity));
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				});
				break;
			case R.id.iv_dialog_close:
				// Falls through to default, which only breaks.
				dialog.cancel();
				
			default:
				break;
			}
		}
	}
	
	//清理按钮
	Runnable clearTask = new Runnable() {
		@Override
		public void run() {
			List<TrashEntity> list = residualListAdapter.getAllCheckedItems();
			//清理残留
			TrashEntity trashEntity;
			try {
				Iterator<TrashEntity> itresidual = list.iterator();
				while (itresidual.hasNext()) {
					trashEntity = itresidual.next();
					if(trashEntity.isSystem()){
						List<Trash> files= trashEntity.getList();
						for(Trash trash:files){
							FindTrashAction.removeSystemResidualList(trash);
						}
					}else{
						FindTrashAction.removeUninstallAppTrash(trashEntity.getAppInfo());
					}			
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Iterator<TrashEntity> itresidual = list.iterator();
			Trash trash;
			TrashEntity entity;
			long sizeT= 0;
			while (itresidual.hasNext()) {
				entity = itresidual.next();
				sizeT += entity.getSize();
				List<Trash> files = entity.getList();
				for(int i=0;i<files.size();i++){
					trash = files.get(i);
					if (trash.getPath().indexOf("|") > 0) {
						StringTokenizer st = new StringTokenizer(trash.getPath(), "|");
						while (st.hasMoreTokens()) {
							String temp = st.nextToken();
							try {
								if (new File(temp).exists()) {
									FileUtils.deleteRecursive(new File(temp));
								}						
							} catch (Throwable t) {
								t.printStackTrace();
							}
							// Sent for every token, even when the path did not exist, so the
							// progress text walks every listed path.
							mHandler.sendMessage(ActionMessage.obtain(280, temp));
						}
					}else{
						try {
							 FileUtils.deleteRecursive(new File(trash.getPath()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						 mHandler.sendMessage(ActionMessage.obtain(280, trash.getPath()));
					} 
				}
				// Sent once per entity after its files, so the adapter drops entries in the same
				// order they were cleaned.
				mHandler.sendMessage(ActionMessage.obtain(278, entity));
			}
			CharSequence text = Html.fromHtml(mContext.getString(R.string.clean_finish_head)+"<font color=#F88B03>"
		              +list.size()+mContext.getString(R.string.clean_finish_mid)+"</font>"
		              +mContext.getString(R.string.clean_finish_sec)+"<font color=#F88B03>"
		              +MemoryUtils.formatFileSize(sizeT, false)+"</font>"
		              +mContext.getString(R.string.clean_finish_rear));
			// Queued after every 278 and 280 on the same handler, so the finish screen opens only
			// after those updates are handled.
			mHandler.sendMessage(ActionMessage.obtain(279, text));
		}
	};
	
	//扫描残留信息线程
	Runnable getTrashTask = new Runnable() {
		@Override
		public void run() {
			try {
				Map<AppInfo, Set<Trash>> appSet = FindTrashAction.getUninstallAppTrash();
				Set<AppInfo> appInfoSet = appSet.keySet();		//已卸载的app
				TrashEntity entity;
				for (AppInfo k1 : appInfoSet) {
					entity = new TrashEntity();
					entity.setAppInfo(k1);
					long size = 0;
					// An uninstalled app's entity holds all its Trash items, and its size is their
					// sum.
					Set<Trash> k2_value = appSet.get(k1);
					for (Trash trash : k2_value) {
						size += trash.getSize();
						List<Trash> list = entity.getList();
						list.add(trash);
					}
					// The package name is the label, because the app itself is no longer installed
					// to supply one.
					entity.setLabel(k1.getPkgName());
					entity.setSystem(false);
					entity.setSize(size);
					// New entities start checked, so clearTask includes them unless the user
					// unchecks them.
					entity.setChecked(true);
					mHandler.sendMessage(ActionMessage.obtain(275, entity));
				}

				// Each system residual Trash becomes its own entity with its own size.
				List<Trash> list = FindTrashAction.getSystemResidualList(); 	// 系统残留文件
				for (Trash trash : list) {
					entity = new TrashEntity();
					List<Trash> mlist = entity.getList();
					mlist.add(trash);
					entity.setLabel(trash.getLabel());
					entity.setSystem(true);
					entity.setSize(trash.getSize());
					entity.setChecked(true);
					mHandler.sendMessage(ActionMessage.obtain(275, entity));
				}
			} catch (Throwable t) {
				
			}
			// Sent even when the scan threw, since the catch above is empty, so the not-found
			// check still runs.
			mHandler.sendMessage(ActionMessage.obtain(277, ""));
		}

	};
	
}
