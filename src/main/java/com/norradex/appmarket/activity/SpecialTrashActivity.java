/*
 * Scans storage for special trash, lists the results in a pinned-header expandable list, and
 * deletes either every checked entry or one chosen entry. FindSpecialTrashAction runs through a
 * DelayActionHandler and posts numbered messages to DataHandler, which fills the adapter, updates
 * the progress text and shows or hides the clear footer. The activity passes itself to the adapter
 * and implements SpecialFindCounter; those callbacks store per-group counts and update the
 * checked-total text and the clear button. Deletions run on new threads and send each removed
 * entity back through the same handler, so the list changes on the main thread. A bulk clear ends
 * by opening ClearFinishActivity with a summary.
 */
package com.norradex.appmarket.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norradex.appmarket.R;
import com.norradex.appmarket.adpter.SpecialTrashListAdapter;
import com.norradex.appmarket.bean.ProcessType;
import com.norradex.appmarket.bean.Trash;
import com.norradex.appmarket.bean.TrashEntity;
import com.norradex.appmarket.utils.FileUtils;
import com.norradex.appmarket.utils.MemoryUtils;
import com.norradex.appmarket.utils.SpecialFindCounter;
import com.norradex.appmarket.utils.Utility;
import com.norradex.appmarket.utils.ViewTools;
import com.norradex.appmarket.utils.action.ActionMessage;
import com.norradex.appmarket.utils.action.DelayActionHandler;
import com.norradex.appmarket.utils.action.FindSpecialTrashAction;
import com.norradex.appmarket.view.PinnedHeaderExpandableListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * 文件清理功能
 */
public class SpecialTrashActivity extends Activity implements ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener, PinnedHeaderExpandableListView.OnHeaderUpdateListener,
		View.OnClickListener, SpecialFindCounter {
	private Context mContext;
	private SpecialTrashListAdapter specialTrashListAdapter;
	private PinnedHeaderExpandableListView pinnedHeaderExpandableListView;
	/**
	 * Queues the scan action added in initData; its results arrive through mHandler rather than
	 * through this object.
	 */
	private final DelayActionHandler specialHandler = new DelayActionHandler();
	/**
	 * Built during activity construction on the main thread, so the no-argument Handler binds to
	 * the main looper and every message case runs there.
	 */
	private DataHandler mHandler = new DataHandler();
	private TextView progressMsg;
	private TextView title;
	private ImageView ivBack;
	private LinearLayout layoutClear;
	private Button btnClear;
	private ViewGroup mHeaderView;
	/**
	 * Holds only the most recently opened child dialog; every dialogOnClick cancels whatever this
	 * field holds when its button is tapped.
	 */
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trash);
		mContext = this;
		// findView must come first because setListener and initData use the views it looks up.
		findView();
		setListener();
		initData();
	}

	private void initData() {
		// Starts the scan; progress and found entities come back as messages 274, 275 and 281.
		specialHandler.addDelayAction(new FindSpecialTrashAction(mContext, mHandler));
		// Expands groups 0 through 5, the same six type values onChildClick handles, so children
		// show as soon as they are added.
		pinnedHeaderExpandableListView.expandGroup(0);
		pinnedHeaderExpandableListView.expandGroup(1);
		pinnedHeaderExpandableListView.expandGroup(2);
		pinnedHeaderExpandableListView.expandGroup(3);
		pinnedHeaderExpandableListView.expandGroup(4);
		pinnedHeaderExpandableListView.expandGroup(5);

	}

	private void setListener() {
		ivBack.setOnClickListener(this);
		btnClear.setOnClickListener(this);
	}

	private void findView() {

		// The activity is passed as the adapter's second argument, the SpecialFindCounter whose
		// methods are implemented at the end of this class.
		specialTrashListAdapter = new SpecialTrashListAdapter(mContext, this);
		pinnedHeaderExpandableListView = (PinnedHeaderExpandableListView) findViewById(R.id.pinnedHeaderExpandableListView);
		pinnedHeaderExpandableListView.setAdapter(specialTrashListAdapter);
		pinnedHeaderExpandableListView.setOnHeaderUpdateListener(this);
		pinnedHeaderExpandableListView.setOnChildClickListener(this);
		pinnedHeaderExpandableListView.setOnGroupClickListener(this);
		progressMsg = (TextView) findViewById(R.id.tv_progress_msg);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.special_clear);
		ivBack = (ImageView) findViewById(R.id.iv_btn_back);
		// Enlarges the back icon's touch area by 40 on each side without changing its drawn size.
		ViewTools.increaseClickRegion(ivBack, 40, 40, 40, 40);
		btnClear = (Button) findViewById(R.id.btn_clear);
		layoutClear = (LinearLayout) findViewById(R.id.layout_clear);

		// The footer starts hidden and appears only when onFindShouldCleanMemory reports a checked
		// count above zero.
		hide();
	}

	/**
	 * Runs on a worker thread started from onClick; results go back through mHandler on the main
	 * looper. Sizes are summed from each entity before its files are deleted, and
	 * the count in the summary is the number of checked entities, not of individual paths.
	 */
	Runnable clearTask = new Runnable() {
		public void run() {
			try {
				// Read once at the start, so items checked after the tap are not included.
				List<TrashEntity> list = specialTrashListAdapter.getAllCheckedItems();

				long size = 0;
				for (TrashEntity entity : list) {
					// Example: two checked entities of 3 MB and 5 MB give size 8 MB and a list
					// size of 2 in the summary.
					size += entity.getSize();
					for (Trash trash : entity.getList()) {
						try {
							// A missing path is logged and skipped; any other throwable aborts the
							// remaining entities and the summary message.
							FileUtils.deleteRecursive(new File(trash.getPath()));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
					// Sent per entity after its paths are processed, so the list shrinks one row
					// at a time.
					mHandler.sendMessage(ActionMessage.obtain(278, entity));
				}

				CharSequence text = Html.fromHtml("为您清除了<font color=#F88B03>" + list.size() + "个</font>文件，释放<font color=#F88B03>"
						+ MemoryUtils.formatFileSize(size, false) + "</font>存储空间！");
				mHandler.sendMessage(ActionMessage.obtain(279, text));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Dispatches scan and clean messages by msg.what; every branch touches views or the adapter,
	 * which is why this handler must stay on the main looper.
	 */
	class DataHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Sorts, then totals all items, not only checked ones, for the warning text shown
				// after a batch arrives.
				specialTrashListAdapter.sortDefault();
				List<TrashEntity> list = specialTrashListAdapter.getAllItems();
				long size = 0;
				for (TrashEntity entity : list) {
					size += entity.getSize();
				}
				CharSequence text = Html.fromHtml("共<font color=#F88B03>" + list.size() + "个文件</font>，占用<font color=#F88B03>"
						+ MemoryUtils.formatFileSize(size, false) + "</font>空间，请谨慎清理。");
				progressMsg.setText(text);
				break;
			// 265 and 272 are posted by onFindShouldCleanMemory to hide or show the clear footer.
			case 265:
				hide();
				break;
			case 272:
				show();
				break;
			case 274:
				progressMsg.setText(mContext.getString(R.string.current_scanning) + (String) msg.obj);
				break;
			// Adds a whole batch, notifies once, then posts 2 so the totals are computed from the
			// updated adapter.
			case 281:
				List<TrashEntity> trashList = (List<TrashEntity>) msg.obj;
				for (TrashEntity trash : trashList) {
					specialTrashListAdapter.addItem(trash);
				}
				specialTrashListAdapter.notifyDataSetChanged();
				sendEmptyMessage(2);
				break;
			case 280:
				progressMsg.setText(mContext.getString(R.string.current_cleaning) + (String) msg.obj);
				break;
			// Adds one entity at a time and shows its label in the progress line.
			case 275:
				TrashEntity trashEntity = (TrashEntity) msg.obj;
				progressMsg.setText(mContext.getString(R.string.current_cleaning) + trashEntity.getLabel());
				specialTrashListAdapter.addItem(trashEntity);
				specialTrashListAdapter.notifyDataSetChanged();
				break;
			// Posted by both clearTask and the single-entity delete in dialogOnClick once an
			// entity's paths are processed.
			case 278:
				TrashEntity trashEntityClean = (TrashEntity) msg.obj;
				specialTrashListAdapter.removeItem(trashEntityClean);
				specialTrashListAdapter.notifyDataSetChanged();
				break;
			case 279:
				CharSequence clearText = (CharSequence) msg.obj;
				// The formatted summary is passed as the "text" extra.
				Intent intent = new Intent(mContext, ClearFinishActivity.class);
				intent.putExtra("text", clearText);
				mContext.startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Animates only when the footer is not already visible, so repeated 272 messages do not replay
	 * the appear animation.
	 */
	void show() {
		if (layoutClear.getVisibility() == View.VISIBLE || layoutClear.getVisibility() == View.VISIBLE) {
		} else {
			layoutClear.setVisibility(View.VISIBLE);
			Animation a = AnimationUtils.loadAnimation(this, R.anim.footer_appear);
			layoutClear.startAnimation(a);
		}
	}

	/**
	 * Same guard for hiding: a footer already gone is left alone, which also covers the call from
	 * findView.
	 */
	void hide() {
		if (layoutClear.getVisibility() == View.GONE || layoutClear.getVisibility() == View.GONE) {
		} else {
			layoutClear.setVisibility(View.GONE);
			Animation a = AnimationUtils.loadAnimation(this, R.anim.footer_disappear);
			layoutClear.startAnimation(a);
		}
	}

	@Override
	public void onClick(View V) {
		if (V == ivBack) {
			finish();
		} else if (V == btnClear) {
			// Run on a worker thread so the deletion does not block the UI; results come back
			// through mHandler.
			new Thread(clearTask).start();
		}
	}

	@Override
	public View getPinnedHeader() {
		// Inflated once and reused for every later call, so updatePinnedHeader always writes into
		// the same view.
		if (mHeaderView == null) {
			mHeaderView = (ViewGroup) getLayoutInflater().inflate(R.layout.group, null);
			mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		}
		return mHeaderView;
	}

	@Override
	public void updatePinnedHeader(int firstVisibleGroupPos) {
		// The group object is expected to be a ProcessType; its name and count are copied into the
		// header.
		final ProcessType firstVisibleGroup = (ProcessType) specialTrashListAdapter.getGroup(firstVisibleGroupPos);
		final TextView tvGroup = ((TextView) getPinnedHeader().findViewById(R.id.tv_group));
		final TextView tvCount = ((TextView) getPinnedHeader().findViewById(R.id.tv_count));
		// Posted to the UI thread so the text change is applied in the next main-loop turn.
		runOnUiThread(new Runnable() {
			public void run() {
				tvGroup.setText(firstVisibleGroup.getProcessType());
				tvCount.setText(firstVisibleGroup.getCount() + "");
			}
		});
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Returning false keeps the list's default expand and collapse on group taps.
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// A new dialog is created per tap and replaces the field; the entity is captured by each
		// button's listener.
		final TrashEntity entity = (TrashEntity) specialTrashListAdapter.getChild(groupPosition, childPosition);
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_dialog, null);
		dialog = new Dialog(mContext, R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		Button confirm = (Button) view.findViewById(R.id.view_dialog_btn_confirm);
		confirm.setText(R.string.cancel);
		Button cancel = (Button) view.findViewById(R.id.view_dialog_btn_clean);
		
		ImageView close = (ImageView) view.findViewById(R.id.iv_dialog_close);
		confirm.setOnClickListener(new dialogOnClick(entity));
		cancel.setOnClickListener(new dialogOnClick(entity));
		close.setOnClickListener(new dialogOnClick(entity));
		ViewTools.increaseClickRegion(close, 40, 40, 40, 40);
		TextView contentTextView = (TextView) view.findViewById(R.id.view_dialog_tv_contentView);
		TextView title = (TextView) view.findViewById(R.id.view_dialog_text_title);
		TextView dialogMem=(TextView)view.findViewById(R.id.view_dialog_tv_mem);
		// Types 0 to 5 choose the message and relabel the confirm button (view, play, close or
		// skim); any other type leaves the message empty and the label as cancel.
		if (entity.getType() == 0) {
			CharSequence text = Html.fromHtml(mContext.getString(R.string.special_trash_fir) + "<font color=#F88B03>" + entity.getLabel() + "</font>" + 
					mContext.getString(R.string.special_trash_photo)+"<font color=#F88B03>"+mContext.getString(R.string.special_trash_care)+"</font>");
			contentTextView.setText(text);
			confirm.setText(R.string.view);
		} else if (entity.getType() == 1) {
			CharSequence text = Html.fromHtml(mContext.getString(R.string.special_trash_fir) + "<font color=#F88B03>" + entity.getLabel() + "</font>" +
					mContext.getString(R.string.special_trash_download)+"<font color=#F88B03>"+mContext.getString(R.string.special_trash_care)+"</font>");
			contentTextView.setText(text);
			confirm.setText(R.string.view);
		} else if (entity.getType() == 2) {
			CharSequence text = Html.fromHtml(mContext.getString(R.string.special_trash_fir) + "<font color=#F88B03>" + entity.getLabel() + "</font>" + 
					mContext.getString(R.string.special_trash_audio)+"<font color=#F88B03>"+mContext.getString(R.string.special_trash_care)+"</font>");
			contentTextView.setText(text);
			confirm.setText(R.string.play);
		} else if (entity.getType() == 3) {
			CharSequence text = Html.fromHtml(mContext.getString(R.string.special_trash_fir) + "<font color=#F88B03>" + entity.getLabel() + "</font>" +
					mContext.getString(R.string.special_trash_video)+"<font color=#F88B03>"+mContext.getString(R.string.special_trash_care)+"</font>");
			contentTextView.setText(text);
			confirm.setText(R.string.play);
		} else if (entity.getType() == 4) {
			CharSequence text = Html.fromHtml(mContext.getString(R.string.special_trash_fir) + "<font color=#F88B03>" + entity.getLabel() + "</font>" + 
					mContext.getString(R.string.special_trash_cache)+"<font color=#F88B03>"+mContext.getString(R.string.special_trash_care)+"</font>");
			contentTextView.setText(text);
			confirm.setText(R.string.close);
		} else if (entity.getType() == 5) {
			CharSequence text = Html.fromHtml(mContext.getString(R.string.special_trash_fir) + "<font color=#F88B03>" + entity.getLabel() + "</font>" + 
					mContext.getString(R.string.special_trash_big)+"<font color=#F88B03>"+mContext.getString(R.string.special_trash_care)+"</font>");
			contentTextView.setText(text);
			confirm.setText(R.string.skim);
		}
		// Prefers the app label when app info exists; if reading it throws, the title is left
		// unset.
		try {
			if (entity.getAppInfo() != null) {
				title.setText(entity.getAppInfo().getLabel());
			} else {
				title.setText(entity.getLabel());
			}
		} catch (Exception ex) {
		}
		// Shows the entity's total size, the same value clearTask adds to its summary.
		String cleanMemTemp = MemoryUtils.formatFileSize(entity.getSize(), false);
		dialogMem.setText(mContext.getString(R.string.file_size) + cleanMemTemp);
		dialog.show();
		return false;
	}

	/**
	 * One listener class serves close, confirm and clean, branching on the tapped view's id.
	 */
	class dialogOnClick implements View.OnClickListener {
		private TrashEntity entity;

		public dialogOnClick(TrashEntity entity) {
			this.entity = entity;
		}

		@Override
		public void onClick(View v) {
			dialog.cancel();
			switch (v.getId()) {
			case R.id.iv_dialog_close:
				dialog.cancel();
				break;
			case R.id.view_dialog_btn_confirm:
				try {

					// Only the first path of the entity is opened; an empty list throws and is
					// swallowed by the outer catch.
					File selectFile = new File(entity.getList().get(0).getPath());
					if (!selectFile.canRead()) {
						Toast.makeText(getBaseContext(), getString(R.string.cant_open), Toast.LENGTH_SHORT).show();
					} else {
						if (selectFile.isFile()) {
							Intent intent = new Intent("android.intent.action.VIEW");
							String fileName = selectFile.getName();

							String extension = Utility.getFileExtension(fileName);

							String type;
							// apk files get the package-archive MIME type; an extension
							// MimeTypeMap does not know falls back to text/plain.
							if ("apk".toLowerCase().equals(extension)) {
								type = "application/vnd.android.package-archive";
							} else {
								type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
								if (type == null) {
									type = "text/plain";
								}
							}

							// Builds a file URI for the viewer chosen by the system from the MIME
							// type.
							intent.setDataAndType(Uri.fromFile(selectFile), type);
							try {
								// When no app can handle the intent, the exception is logged and
								// the dialog stays closed.
								startActivity(intent);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} else {
							// Directories are not opened; the dialog is simply closed.
							dialog.cancel();
						}
					}
				} catch (Exception ex) {
				}
				break;
			case R.id.view_dialog_btn_clean:
				// Deletes this one entity off the main thread, reporting each path with 280, then
				// removing the row with 278.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							for (Trash trash : entity.getList()) {
								// Nothing catches per path here, so one failing path ends the loop
								// and 278 is never sent, leaving the entity listed.
								FileUtils.deleteRecursive(new File(trash.getPath()));
								mHandler.sendMessage(ActionMessage.obtain(280,
										trash.getPath()));
							}
							mHandler.sendMessage(ActionMessage.obtain(278,
									entity));
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}).start();
				break;
			}
		}
	}

	/**
	 * Each counter keeps the last value reported for its group and starts at zero until a report
	 * arrives.
	 */
	private int bigFileCount = 0;
	private int photoCount = 0;
	private int downloadCount = 0;
	private int musicCount = 0;
	private int videoCount = 0;
	private int cacheCount = 0;

	@Override
	public void onFindShouldCleanMemory(int checkCount, long size) {
		CharSequence text = Html.fromHtml(mContext.getString(R.string.special_fir) + "<font color=#F88B03>" + checkCount + mContext.getString(R.string.special_sec)+"</font>" +
				mContext.getString(R.string.special_thr)+
				"<font color=#F88B03>" + MemoryUtils.formatFileSize(size, false) + "</font>"+mContext.getString(R.string.special_fourth));
		progressMsg.setText(text);
		// A count of zero or below hides the footer through the handler; otherwise the button text
		// is set first and then the footer is shown.
		if (checkCount <= 0) {
			mHandler.sendEmptyMessage(265);
		} else {
			btnClear.setText(mContext.getString(R.string.clear_one_key)
					+ MemoryUtils.formatFileSize(size, false));
			mHandler.sendEmptyMessage(272);
		}
	}

	@Override
	public void onFindBigFile(int count) {
		bigFileCount = count;
	}

	@Override
	public int getBigFileCount() {
		return bigFileCount;
	}

	@Override
	public void onFindPhoto(int count) {
		photoCount = count;
	}

	@Override
	public int getPhotoCount() {
		return photoCount;
	}

	@Override
	public void onFindDownload(int count) {
		downloadCount = count;
	}

	@Override
	public int getDownloadCount() {
		return downloadCount;
	}

	@Override
	public void onFindMusic(int count) {
		musicCount = count;
	}

	@Override
	public int getMusicCount() {
		return musicCount;
	}

	@Override
	public void onFindVideo(int count) {
		videoCount = count;
	}

	@Override
	public int getVideoCount() {
		return videoCount;
	}

	@Override
	public void onFindCache(int count) {
		cacheCount = count;
	}

	@Override
	public int getCacheCount() {
		return cacheCount;
	}
}
