/*
 * A list row for the APK file manager that inflates its layout once, keeps the child views in
 * Holder and fills them from an ApkMgrActivity.ApkInfoEntity. Clicks on the install button and the
 * checkbox are reported with the row's stored position through onViewClickListener, and a tap on
 * the row body is routed through the checkbox so it takes the same onCheck path. Only the
 * two-argument applyData sets that position; the one-argument form leaves whatever position the
 * row held before.
 */
package com.norradex.appmarket.itemview;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.activity.ApkMgrActivity;
import com.norradex.appmarket.utils.MemoryUtils;

/**
 * apk文件管理列表项
 * 
 */

public class ApkFileMgrItemView extends BaseItemView {

	private ApkMgrActivity.ApkInfoEntity itemBean;

	private View contentView;

	/**
	 * item 的 position
	 */
	private int mItemPosition = 0;

	/**
	 * ViewHolder
	 */
	private Holder viewHolder;

	/**
	 * The layout is built in initView2 right after the base constructor; the initView override is
	 * empty.
	 */
	public ApkFileMgrItemView(Context context) {
		super(context);
		initView2();
	}
	protected void initView2() {

		contentView = mInflater.inflate(R.layout.apk_file_item_view, null);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the row spans the full width and takes its
		// content's height.
		this.addView(contentView, new LinearLayout.LayoutParams(-1, -2));
		viewHolder = new Holder();
		viewHolder.layout_install = findViewById(R.id.layout_install);
		viewHolder.checkBoxL = (CheckBox) findViewById(R.id.checkBoxL);
		viewHolder.appName = (TextView) findViewById(R.id.appName);
		viewHolder.version = (TextView) findViewById(R.id.viersion);
		viewHolder.appSize = (TextView) findViewById(R.id.size);
		viewHolder.appIcon = (ImageView) findViewById(R.id.imgAppicon);
		viewHolder.appStatus = (TextView) findViewById(R.id.textStatus);
		viewHolder.installButton = (TextView) findViewById(R.id.imgInstall);
		// A TextView must be selected for marquee ellipsizing to scroll a long name.
		viewHolder.appName.setSelected(true);

		viewHolder.installButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mClickListener != null) {
					mClickListener.onInstallClick(mItemPosition);
				}
			}
		});

		viewHolder.checkBoxL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mClickListener != null) {
					CheckBox ck = (CheckBox) v;
					// The checkbox has already toggled when onClick runs, so isChecked reports the
					// new state.
					mClickListener.onCheck(ck.isChecked(), mItemPosition);
				}

			}
		});

		contentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// performClick toggles the checkbox and runs its click listener, so a tap anywhere
				// on the row reaches onCheck.
				viewHolder.checkBoxL.performClick();
			}
		});

	}

	@Override
	protected void initView() {
	}

	@Override
	public void applyData(Object entity) {
		itemBean = (ApkMgrActivity.ApkInfoEntity) entity;
		if (itemBean != null) {

			setTextView(itemBean.getName(), viewHolder.appName);
			setTextView(itemBean.getVersionName(), viewHolder.version);
			// Status value 6 hides the install controls and shows the status text; every other
			// value shows the install controls instead.
			if (itemBean.getAppStatus() == 6) {
				viewHolder.layout_install.setVisibility(View.GONE);
				viewHolder.appStatus.setVisibility(View.VISIBLE);
			} else {
				viewHolder.layout_install.setVisibility(View.VISIBLE);
				viewHolder.appStatus.setVisibility(View.GONE);
			}
			try {
				// totalBytes is a string. If it is not numeric or is too large for an int, parsing
				// throws and the size text is cleared.
				int size = Integer.parseInt(itemBean.getTotalBytes());
				String strSize = MemoryUtils.formatFileSize(size, false);
				setTextView(strSize, viewHolder.appSize);
			} catch (Exception e) {
				viewHolder.appSize.setText("");
			}

			// With no local icon this form sets nothing, so a reused row keeps the previous
			// entry's icon; the two-argument form sets the default icon instead.
			if (itemBean.getLocalIcon() != null) {
				viewHolder.appIcon.setImageDrawable(itemBean.getLocalIcon());
			}

		}
	}

	/**
	 * @param entity
	 * @param itemPosition
	 *            点击item的position
	 */
	public void applyData(Object entity, int itemPosition) {
		// The position is stored only when the entity is non-null; a null entity leaves the row's
		// previous position and contents.
		itemBean = (ApkMgrActivity.ApkInfoEntity) entity;
		if (itemBean != null) {
			mItemPosition = itemPosition;
			setTextView(itemBean.getName(), viewHolder.appName);
			setTextView(itemBean.getVersionName(), viewHolder.version);
			if (itemBean.getAppStatus() == 6) {
				viewHolder.layout_install.setVisibility(View.GONE);
				viewHolder.appStatus.setVisibility(View.VISIBLE);
			} else {
				viewHolder.layout_install.setVisibility(View.VISIBLE);
				viewHolder.appStatus.setVisibility(View.GONE);
			}
			try {
				int size = Integer.parseInt(itemBean.getTotalBytes());
				String strSize = MemoryUtils.formatFileSize(size, false);
				setTextView(strSize, viewHolder.appSize);
			} catch (Exception e) {
				viewHolder.appSize.setText("");
			}

			if (itemBean.getLocalIcon() != null) {
				viewHolder.appIcon.setImageDrawable(itemBean.getLocalIcon());
			} else {
				// 无本地图标时显示默认图标
				viewHolder.appIcon.setImageResource(R.drawable.default_appicon);
			}

		}
	}

	private class Holder {
		View layout_install;// 安装布局
		CheckBox checkBoxL;
		TextView appName;// appName
		TextView version;// 版本号
		ImageView appIcon;// icon
		TextView appSize;// size
		TextView installButton;// 操作按钮
		TextView appStatus;// 状态
	}

	// 监听
	private onViewClickListener mClickListener;

	public interface onViewClickListener {
		public void onCheck(boolean isChecked, int itemPosition);

		public void onInstallClick(int itemPosition);
	}

	/**
	 * While no listener is set, checkbox and install clicks are ignored.
	 */
	public void setOnViewClickListener(onViewClickListener l) {
		mClickListener = l;
	}

	/**
	 * @param check
	 */
	public void setCheck(boolean check) {
		// setChecked does not call the checkbox's click listener, so this changes the box without
		// reporting onCheck.
		if (viewHolder != null) {
			if (viewHolder.checkBoxL != null) {
				viewHolder.checkBoxL.setChecked(check);
			}
		}
	}
}
