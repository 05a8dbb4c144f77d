/*
 * Backs a two-group expandable list of residual trash entries. Group 0 holds app residue and group
 * 1 system residue, and each group's list is the same object stored in childMap. addItem and
 * removeItem sort entries into a group by isSystem, update the group counts and report sizes
 * through the FindCounter process callbacks. Callers refresh the view with sortDefault, which
 * orders each group by ascending size and notifies. Binding a row ties its checkbox to the entity
 * and recomputes the total size of checked entries through sendCleanMemory.
 */
package com.norradex.appmarket.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.bean.ProcessType;
import com.norradex.appmarket.bean.TrashEntity;
import com.norradex.appmarket.utils.FindCounter;
import com.norradex.appmarket.utils.MemoryUtils;
import com.norradex.appmarket.utils.ViewTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ResidualListAdapter extends BaseExpandableListAdapter {

	private FindCounter findCounter;
	private Context mContext;
	private LayoutInflater layoutInflater;

	/**
	 * These lists are the same objects held in childMap, so changing them changes the displayed
	 * rows.
	 */
	private final List<TrashEntity> systemResidualList = new ArrayList<TrashEntity>();
	private final List<TrashEntity> appResidualList = new ArrayList<TrashEntity>();

	// 用于显示第一级列表的内容
	private final SparseArray<ProcessType> groupMap = new SparseArray<ProcessType>();

	// 用于显示二级列表的内容
	private final SparseArray<List<TrashEntity>> childMap = new SparseArray<List<TrashEntity>>();

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public ResidualListAdapter(Context context,
			FindCounter findCounter) {
		this.mContext = context;
		this.findCounter = findCounter;
		layoutInflater = LayoutInflater.from(mContext);

		// 应用残留垃圾
		ProcessType user = new ProcessType();
		// Key 0 is the app group and key 1 the system group; nothing removes them, so there are
		// always two groups, app residue first.
		user.setCount(0);
		user.setProcessType("应用残留垃圾");
		groupMap.put(0, user);
		childMap.put(0, appResidualList);
		// 系统残留垃圾
		ProcessType system = new ProcessType();
		system.setCount(0);
		system.setProcessType("系统残留垃圾");
		groupMap.put(1, system);
		childMap.put(1, systemResidualList);
	}

	/**
	 * 添加一条数据
	 * 
	 * @param pe
	 */
	public void addItem(TrashEntity pe) {
		// Only null is filtered; an entity without AppInfo is still accepted and is later shown by
		// its own label.
		if (pe != null) {
			if (pe.isSystem()) {
				// Removing an equal entry first keeps it in the list once and moves a re-added one
				// to the end; no notify happens here, so callers must refresh.
				if (systemResidualList.contains(pe)) {
					systemResidualList.remove(pe);
				}
				systemResidualList.add(pe);
				ProcessType system = groupMap.get(1);
				system.setCount(systemResidualList.size());
				groupMap.put(1, system);
				childMap.put(1, systemResidualList);
				// System residue counts go to onFindSystemProcess and app residue counts to
				// onFindUserProcess.
				findCounter.onFindSystemProcess(systemResidualList.size());
			} else {
				if (appResidualList.contains(pe)) {
					appResidualList.remove(pe);
				}
				appResidualList.add(pe);
				ProcessType user = groupMap.get(0);
				user.setCount(appResidualList.size());
				groupMap.put(0, user);
				childMap.put(0, appResidualList);
				findCounter.onFindUserProcess(appResidualList.size());
			}
		}
	}

	/**
	 * Null is ignored. Otherwise both groups are recounted and reported, even if pe was in neither
	 * list.
	 */
	public void removeItem(TrashEntity pe) {
		if (pe != null) {
			if (appResidualList.contains(pe)) {
				appResidualList.remove(pe);
			}
			if (systemResidualList.contains(pe)) {
				systemResidualList.remove(pe);
			}

			ProcessType user = groupMap.get(0);
			user.setCount(appResidualList.size());
			groupMap.put(0, user);
			childMap.put(0, appResidualList);

			ProcessType system = groupMap.get(1);
			system.setCount(systemResidualList.size());
			groupMap.put(1, system);
			childMap.put(1, systemResidualList);

			findCounter.onFindUserProcess(appResidualList.size());
			findCounter.onFindSystemProcess(systemResidualList.size());
			// When both groups are empty no child binding remains to call sendCleanMemory, so the
			// selection summary is reset to zero here.
			if (appResidualList.size() == 0 && systemResidualList.size() == 0) {
				findCounter.onFindShouldCleanMemory(0, 0L);
			}
		}
	}

	/**
	 * Returns a new list with system entries first and app entries after, the reverse of the
	 * display order.
	 */
	public List<TrashEntity> getAllItems() {
		List<TrashEntity> list = new ArrayList<TrashEntity>();
		list.addAll(systemResidualList);
		list.addAll(appResidualList);
		return list;
	}

	public List<TrashEntity> getAllCheckedItems() {
		List<TrashEntity> list = new ArrayList<TrashEntity>();

		for (TrashEntity pe : systemResidualList) {
			if (pe.isChecked()) {
				list.add(pe);
			}
		}

		for (TrashEntity pe : appResidualList) {
			if (pe.isChecked()) {
				list.add(pe);
			}
		}
		return list;
	}

	/**
	 * Sorts each group by ascending size, then redraws.
	 */
	public void sortDefault() {
		Collections.sort(appResidualList, new DefaultComparator());
		Collections.sort(systemResidualList, new DefaultComparator());
		notifyDataSetChanged();
	}

	/**
	 * 获取组的个数
	 */
	@Override
	public int getGroupCount() {
		return groupMap.size();
	}

	/**
	 * 获取指定组中的子元素个数
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// Positions other than 0 and 1 find no list in childMap and throw.
		return childMap.get(groupPosition).size();
	}

	/**
	 * 获取指定组中的数据
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return groupMap.get(groupPosition);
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
		// Child ids repeat across groups and change after sorting, hence hasStableIds returns
		// false.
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
		// A row is inflated once and its views cached in the tag; a recycled convertView reuses
		// that holder.
		GroupHolder holder = null;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = layoutInflater.inflate(R.layout.group, null);
			holder.tv_Group = (TextView) convertView.findViewById(R.id.tv_group);
			holder.tv_Count = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		}

		holder = (GroupHolder) convertView.getTag();
		holder.tv_Group.setText(((ProcessType) getGroup(groupPosition)).getProcessType());
		holder.tv_Count.setText(((ProcessType) getGroup(groupPosition)).getCount() + "");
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
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder = null;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = layoutInflater.inflate(R.layout.item_clear_residual, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.label = (TextView) convertView.findViewById(R.id.tv_label);
			holder.mem = (TextView) convertView.findViewById(R.id.tv_size);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_check);
			convertView.setTag(holder);
		}
		holder = (ChildHolder) convertView.getTag();

		try {
			final TrashEntity entity = (TrashEntity) getChild(groupPosition,
					childPosition);
			// Without an entity icon a folder drawable is shown, and if setting it throws the
			// image is cleared.
			if (entity.getIcon() != null) {
				holder.icon.setImageDrawable(entity.getIcon());
			} else {
				try {
					holder.icon.setImageResource(R.drawable.big_file_folder);
				} catch (Exception e) {
					holder.icon.setImageDrawable(null);
				}
			}
			// The linked app's label is preferred; entries without AppInfo fall back to their own
			// label.
			if (entity.getAppInfo() != null) {
				holder.label.setText(entity.getAppInfo().getLabel());
			} else {
				holder.label.setText(entity.getLabel());
			}
			holder.mem.setText(MemoryUtils.formatFileSize(entity.getSize(),false));

			// The listener is replaced before setChecked so that, on a recycled row, the box fires
			// this entity's listener and not the previous row's.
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
			ViewTools.increaseClickRegion(holder.checkBox, 40, 40, 40, 40);
			// Each binding re-reports the selection; any exception or error while binding is
			// swallowed and the view is returned as it is.
			sendCleanMemory();
		} catch (Throwable e) {
		}
		return convertView;
	}

	/**
	 * Adds getSize of checked entries from both groups into a long. For example, checked sizes
	 * 4096 and 512 report (2, 4608).
	 */
	public void sendCleanMemory() {
		long memory = 0;
		for (TrashEntity pe : systemResidualList) {
			if (pe.isChecked()) {
				memory += pe.getSize();
			}
		}
		for (TrashEntity pe : appResidualList) {
			if (pe.isChecked()) {
				memory += pe.getSize();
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
	 * Caches the residual row's views so recycled rows skip findViewById.
	 */
	class ChildHolder {
		ImageView icon;
		TextView label;
		TextView mem;
		CheckBox checkBox;
	}

	/**
	 * 自定义默认排序比较器，按大小从小到大排序
	 */
	class DefaultComparator implements Comparator<TrashEntity> {
		/**
		 * Equal sizes return 0, and Collections.sort is stable, so such entries keep their
		 * insertion order.
		 */
		@Override
		public int compare(TrashEntity lhs, TrashEntity rhs) {
			// Sorts by size, smallest first. Sizes 5 and 12 give a negative result, so the 5 entry comes first.
			return lhs.getSize() < rhs.getSize() ? -1 : (lhs.getSize() == rhs.getSize() ? 0 : 1);
		}
	}
}
