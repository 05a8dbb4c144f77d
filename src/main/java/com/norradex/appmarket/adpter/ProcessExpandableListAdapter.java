/*
 * Backs a two-group expandable list of running processes. Group 0 holds user processes and group 1
 * system processes, and each group's list is the same object stored in childMap. addItem and
 * removeItem sort entries into a group by isSystem, update that group's ProcessType count and
 * report list sizes to the FindCounter. Callers refresh the view themselves, for example with
 * sortDefault, which sorts and notifies. Binding a row ties its checkbox to the entity and
 * recomputes the checked total through sendCleanMemory; the whitelist button saves the entity
 * through the database helper and re-sorts, so whitelisted rows sink to the end of their group.
 */
package com.norradex.appmarket.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.bean.AppInfo;
import com.norradex.appmarket.bean.ProcessEntity;
import com.norradex.appmarket.bean.ProcessType;
import com.norradex.appmarket.bean.WhiteProcessInfo;
import com.norradex.appmarket.db.DatabaseHelper;
import com.norradex.appmarket.utils.FindCounter;
import com.norradex.appmarket.utils.MemoryUtils;
import com.norradex.appmarket.utils.ViewTools;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProcessExpandableListAdapter extends
		BaseExpandableListAdapter {

	private FindCounter findCounter;
	private Context mContext;
	private LayoutInflater layoutInflater;

	/**
	 * These two lists are the very objects put into childMap, so adding to or removing from them
	 * changes what the expandable list shows.
	 */
	private final List<ProcessEntity> systemProcessList = new ArrayList<ProcessEntity>();
	private final List<ProcessEntity> userProcessList = new ArrayList<ProcessEntity>();

	// 用于显示第一级列表的内容
	private final SparseArray<ProcessType> processTypeMap = new SparseArray<ProcessType>();

	// 用于显示二级列表的内容
	private final SparseArray<List<ProcessEntity>> childMap = new SparseArray<List<ProcessEntity>>();

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public ProcessExpandableListAdapter(Context context,
			FindCounter findCounter) {
		this.mContext = context;
		this.findCounter = findCounter;
		layoutInflater = LayoutInflater.from(mContext);

		// 用户进程
		ProcessType user = new ProcessType();
		// Keys 0 and 1 are the group positions and no method removes them, so getGroupCount is
		// always 2 and user processes are listed before system ones.
		user.setCount(0);
		user.setProcessType("用户进程");
		processTypeMap.put(0, user);
		childMap.put(0, userProcessList);
		// 系统进程
		ProcessType system = new ProcessType();
		system.setCount(0);
		system.setProcessType("系统进程");
		processTypeMap.put(1, system);
		childMap.put(1, systemProcessList);
	}

	/**
	 * 添加一条数据
	 * 
	 * @param pe
	 */
	public void addItem(ProcessEntity pe) {
		// Null entries and entries whose AppInfo has no package name are dropped; getAppInfo must
		// not return null here.
		if (pe != null && pe.getAppInfo().getPkgName()!=null) {
			if (pe.isSystem()) {
				// Removing an equal entry before adding keeps each entry in the list once and
				// moves a re-added one to the end. Nothing here calls notifyDataSetChanged, so
				// callers must refresh, for example with sortDefault.
				if (systemProcessList.contains(pe)) {
					systemProcessList.remove(pe);
				}
				systemProcessList.add(pe);
				ProcessType system = processTypeMap.get(1);
				system.setCount(systemProcessList.size());
				processTypeMap.put(1, system);
				childMap.put(1, systemProcessList);
				findCounter.onFindSystemProcess(systemProcessList
						.size());
			} else {
				if (userProcessList.contains(pe)) {
					userProcessList.remove(pe);
				}
				userProcessList.add(pe);
				ProcessType user = processTypeMap.get(0);
				user.setCount(userProcessList.size());
				processTypeMap.put(0, user);
				childMap.put(0, userProcessList);
				findCounter.onFindUserProcess(userProcessList
						.size());
			}
		}
	}

	/**
	 * Removes pe from whichever list holds it, then recounts and reports both groups whether or
	 * not anything was removed.
	 */
	public void removeItem(ProcessEntity pe) {
		if (userProcessList.contains(pe)) {
			userProcessList.remove(pe);
		}
		if (systemProcessList.contains(pe)) {
			systemProcessList.remove(pe);
		}

		ProcessType user = processTypeMap.get(0);
		user.setCount(userProcessList.size());
		processTypeMap.put(0, user);
		childMap.put(0, userProcessList);

		ProcessType system = processTypeMap.get(1);
		system.setCount(systemProcessList.size());
		processTypeMap.put(1, system);
		childMap.put(1, systemProcessList);

		findCounter.onFindUserProcess(userProcessList.size());
		findCounter.onFindSystemProcess(systemProcessList.size());
		// With both lists empty no child row is bound any more, so sendCleanMemory would never
		// run; the selection summary is reset to zero items and zero bytes here instead.
		if (userProcessList.size() == 0 && systemProcessList.size() == 0) {	
			findCounter.onFindShouldCleanMemory(0, 0L);
		}
	}

	/**
	 * Returns a new list with system entries first and user entries after, the reverse of the
	 * display order; the entity objects themselves are shared.
	 */
	public List<ProcessEntity> getAllItems() {
		List<ProcessEntity> list = new ArrayList<ProcessEntity>();
		list.addAll(systemProcessList);
		list.addAll(userProcessList);
		return list;
	}

	public List<ProcessEntity> getAllCheckedItems() {
		List<ProcessEntity> list = new ArrayList<ProcessEntity>();

		for (ProcessEntity pe : systemProcessList) {
			if (pe.isChecked()) {
				list.add(pe);
			}
		}

		for (ProcessEntity pe : userProcessList) {
			if (pe.isChecked()) {
				list.add(pe);
			}
		}
		return list;
	}

	/**
	 * Each group is sorted on its own with DefaultComparator, and the list is then redrawn.
	 */
	public void sortDefault() {
		Collections.sort(userProcessList, new DefaultComparator());
		Collections.sort(systemProcessList, new DefaultComparator());
		notifyDataSetChanged();
	}

	/**
	 * 获取组的个数
	 */
	@Override
	public int getGroupCount() {
		return processTypeMap.size();
	}

	/**
	 * 获取指定组中的子元素个数
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// Only positions 0 and 1 have a list in childMap; any other position gets null and throws.
		return childMap.get(groupPosition).size();
	}

	/**
	 * 获取指定组中的数据
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return processTypeMap.get(groupPosition);
	}

	/**
	 * 获取指定组中的指定子元素数据。
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childMap.get(groupPosition).get(childPosition);
	}

	/**
	 * 获取指定组的ID，这个组ID必须是唯一的
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * 获取指定组中的指定子元素ID
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across the two groups and shift after sorting, which is why
		// hasStableIds returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * 获取显示指定组的视图对象
	 * 
	 * @param groupPosition
	 *            第几个
	 * @param isExpanded
	 * @param convertView
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new row is inflated once and its views are cached in the tag; a recycled convertView
		// reuses that holder.
		GroupHolder holder = null;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = layoutInflater
					.inflate(R.layout.group, null);
			holder.tv_Group = (TextView) convertView
					.findViewById(R.id.tv_group);
			holder.tv_Count = (TextView) convertView
					.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		}

		holder = (GroupHolder) convertView.getTag();
		holder.tv_Group.setText(((ProcessType) getGroup(groupPosition))
				.getProcessType());
		// The count shown comes from the ProcessType that addItem and removeItem keep updated.
		holder.tv_Count.setText(((ProcessType) getGroup(groupPosition))
				.getCount() + "");
		return convertView;
	}

	/**
	 * 获取一个视图对象，显示指定组中的指定子元素数据。
	 * 
	 * @param groupPosition
	 *            第几个
	 * @param childPosition
	 *            第几个
	 * @param convertView
	 * @param parent
	 */
	@SuppressLint("NewApi")
	@Override
	public View getChildView(final int groupPosition,
			final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildHolder holder = null;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = layoutInflater
					.inflate(R.layout.list_item, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			holder.label = (TextView) convertView
					.findViewById(R.id.tv_label);
			holder.mem = (TextView) convertView
					.findViewById(R.id.tv_mem);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.cb_check);
			holder.add_white = (Button) convertView
					.findViewById(R.id.btn_add_white);
			convertView.setTag(holder);
		}
		holder = (ChildHolder) convertView.getTag();

		try {
			final ProcessEntity entity = (ProcessEntity) getChild(
					groupPosition, childPosition);
			// Without an entity icon the package manager's default activity icon is used, and if
			// that throws the image is cleared.
			if (entity.getIcon() != null) {
				holder.icon.setImageDrawable(entity.getIcon());
			} else {
				try {
					holder.icon.setImageDrawable(mContext
							.getPackageManager().getDefaultActivityIcon());
				} catch (Exception e) {
					holder.icon.setImageDrawable(null);
				}
			}
			holder.label.setText(entity.getAppInfo().getLabel());
			holder.mem.setText(MemoryUtils.formatFileSize(
					entity.getMemoryAll(),false));

			// The listener is replaced before setChecked. On a recycled row, setting the box then
			// fires this entity's listener rather than the previous row's, which would otherwise
			// copy this state onto that other entity.
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton compoundButton,
								boolean isChecked) {
							entity.setChecked(isChecked);
							sendCleanMemory();
						}
					});
			holder.checkBox.setChecked(entity.isChecked());

			// Both branches set the button background, text, text color and label color, so a
			// recycled row never keeps the previous entity's whitelist look.
			if (entity.isWhiteProcess()) {
				holder.add_white.setBackgroundColor(Color.TRANSPARENT);
				holder.add_white.setTextColor(mContext.getResources().getColor(
						R.color.cccccc));
				holder.add_white.setText("白名单进程");
				holder.label.setTextColor(mContext.getResources().getColor(
						R.color.cccccc));
			} else {
				holder.add_white.setBackgroundResource(R.drawable.button_white);
				holder.add_white.setTextColor(mContext.getResources().getColor(
						R.color.white_high));
				holder.add_white.setText("加入白名单");
				holder.label.setTextColor(mContext.getResources().getColor(
						R.color.view_app_name_focus));
			}

			holder.add_white.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only a non-whitelisted entity reacts. Marking it whitelisted also unchecks
					// it, so it drops out of the cleaning selection.
					if (!entity.isWhiteProcess()) {
						entity.setWhiteProcess(true);
						entity.setChecked(false);
						// 加入白名单
						DbUtils du = DatabaseHelper
								.getDbUtils(mContext);
						AppInfo ai = null;
						WhiteProcessInfo wpi = null;
						try {
							// Looks up the stored AppInfo by package name and, if found, an
							// existing WhiteProcessInfo for its id, so saveOrUpdate updates that
							// record rather than adding a second one. A lookup error is logged and
							// treated as not found.
							ai = du.findFirst(Selector
									.from(AppInfo.class)
									.where("pkgName", "=",
											entity.getAppInfo().getPkgName()));
							if (ai != null) {
								wpi = du.findFirst(Selector.from(
										WhiteProcessInfo.class).where(
										"appInfoId", "=", ai.get_id()));
							}

						} catch (DbException e) {
							LogUtils.e(
									"add white list error", e);
						}
						// When nothing is stored, the entity's own AppInfo is attached to a fresh
						// WhiteProcessInfo.
						if (ai == null) {
							ai = entity.getAppInfo();
						}
						if (wpi == null) {
							wpi = new WhiteProcessInfo();
						}
						wpi.setAppInfo(ai);
						wpi.setUserAdd(true);

						try {
							du.saveOrUpdate(wpi);
						} catch (DbException e) {
							e.printStackTrace();
						}
						// sortDefault moves the entity to the end of its group; the rebind then
						// shows the unchecked box and re-sends the selection total.
						notifyDataSetChanged();
						sortDefault();
					}
				}
			});
			
			ViewTools.increaseClickRegion(holder.checkBox, 40, 40, 40, 40);

			// Every row binding re-sends the selection summary. Any exception or error during
			// binding is swallowed, and the view is returned as it stands.
			sendCleanMemory();
		} catch (Throwable e) {}

		return convertView;
	}

	/**
	 * Sums getMemoryAll over checked entries of both groups into a long and reports it with the
	 * checked count. For example, checked entries of 1024 and 2048 report (2, 3072).
	 */
	public void sendCleanMemory() {
		long memory = 0;
		for (ProcessEntity pe : systemProcessList) {
			if (pe.isChecked()) {
				memory += pe.getMemoryAll();
			}
		}
		for (ProcessEntity pe : userProcessList) {
			if (pe.isChecked()) {
				memory += pe.getMemoryAll();
			}
		}
		findCounter.onFindShouldCleanMemory(getAllCheckedItems().size(), memory);
	}

	/**
	 * 判断子项是否可以选择
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupHolder {
		TextView tv_Group;
		TextView tv_Count;
	}

	/**
	 * Caches the child row's views so recycled rows skip findViewById.
	 */
	class ChildHolder {
		ImageView icon;
		TextView label;
		TextView mem;
		CheckBox checkBox;
		Button add_white;
	}

	/**
	 * 自定义默认排序比较器
	 * @see 内存占用多的放在前面，白名单进程放在最后面
	 */
	class DefaultComparator implements Comparator<ProcessEntity> {
		@Override
		public int compare(ProcessEntity lhs, ProcessEntity rhs) {
			// A whitelisted entry always sorts after a non-whitelisted one. Between two entries of
			// the same kind the larger getMemoryAll comes first: lhs 100 and rhs 300 give 200, so
			// the 300 entry goes first.
			if (lhs.isWhiteProcess()) {
				if (rhs.isWhiteProcess()) {
					return rhs.getMemoryAll() - lhs.getMemoryAll();
				} else {
					return 1;
				}
			} else {
				if (rhs.isWhiteProcess()) {
					return -1;
				} else {
					return rhs.getMemoryAll() - lhs.getMemoryAll();
				}
			}
		}
	}
}
