/*
 * Keeps scanned trash entries in two fixed groups of an expandable list and draws them as group
 * headers with counts and child rows with icon, label, size and checkbox. Group 0 holds entries
 * whose isSystem() is true and group 1 holds the rest. addItem and removeItem change the backing
 * lists, recompute the header counts and report the new sizes through FindCounter, but they do not
 * call notifyDataSetChanged themselves. Checkbox changes on non-system rows update the entity and
 * push the checked total through sendCleanMemory. childMap stores the very same list objects as
 * systemCacheList and appCacheList, so edits to those lists are what the list shows.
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
import com.norradex.appmarket.utils.AppUtils;
import com.norradex.appmarket.utils.FindCounter;
import com.norradex.appmarket.utils.MemoryUtils;
import com.norradex.appmarket.utils.ViewTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 垃圾扫描的adapter
 * 
 */
public class AppCacheListAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private LayoutInflater layoutInflater;
	/**
	 * Child list for group 0; the same instance is stored in childMap under key 0, so it is never
	 * replaced, only cleared or edited.
	 */
	private final List<TrashEntity> systemCacheList = new ArrayList<TrashEntity>();
	private final List<TrashEntity> appCacheList = new ArrayList<TrashEntity>();
	/**
	 * Only keys 0 and 1 are ever put, so getGroupCount always returns 2 and group positions map
	 * straight to these keys.
	 */
	private final SparseArray<ProcessType> groupMap = new SparseArray<ProcessType>();
	private final SparseArray<List<TrashEntity>> childMap = new SparseArray<List<TrashEntity>>();

	/**
	 * Receives list sizes and checked totals; it is called without a null check, so it must not be
	 * null.
	 */
	private FindCounter findCounter;

	/**
	 * Both groups exist from the start with count 0, so headers show even before any entry is
	 * added.
	 */
	public AppCacheListAdapter(Context context,FindCounter findCounter){
		mContext = context;
		this.findCounter = findCounter;
		layoutInflater = LayoutInflater.from(context);
		ProcessType groupBean = new ProcessType();
		groupBean.setCount(0);
		groupBean.setProcessType("系统缓存");
		groupMap.put(0, groupBean);
		childMap.put(0, systemCacheList);
		
		ProcessType groupBean1 = new ProcessType();
		groupBean1.setCount(0);
		groupBean1.setProcessType("用户缓存");
		groupMap.put(1, groupBean1);
		childMap.put(1, appCacheList);
	}
	/**
	 * 新增一个扫描出来的垃圾信息
	 * @param trashEntity
	 */
	public void addItem(TrashEntity trashEntity){
		if (trashEntity != null) {
			if (trashEntity.isSystem()) {
				// contains and remove use TrashEntity.equals, so a duplicate moves to the end
				// instead of being added twice. Example: adding A to [A,B,C] gives [B,C,A], and
				// the count stays 3.
				if (systemCacheList.contains(trashEntity))
					systemCacheList.remove(trashEntity);
				systemCacheList.add(trashEntity);
				ProcessType groupBean = groupMap.get(0);
				groupBean.setCount(systemCacheList.size());
				// groupBean was changed in place, so this put stores the same object back under
				// the same key.
				groupMap.put(0, groupBean);
				childMap.put(0, systemCacheList);
				findCounter.onFindSystemProcess(systemCacheList.size());
			} else {
				if (appCacheList.contains(trashEntity))
					appCacheList.remove(trashEntity);
				appCacheList.add(trashEntity);
				ProcessType groupBean = groupMap.get(1);
				groupBean.setCount(appCacheList.size());
				groupMap.put(1, groupBean);
				childMap.put(1, appCacheList);
				findCounter.onFindUserProcess(appCacheList.size());
			}
		}
	}
    /**
     * 清空列表
     */
	public void removeAllItems(){
		// Only the lists are cleared; header counts and FindCounter keep their old values until
		// the next addItem or removeItem.
		systemCacheList.clear();
		appCacheList.clear();
	}
	/**
	 * 清除一个item
	 * @param trashEntity
	 */
	public void removeItem(TrashEntity trashEntity){
		if (trashEntity != null) {
			if (trashEntity.isSystem()) {
				if (systemCacheList.contains(trashEntity))
					systemCacheList.remove(trashEntity);
			} else {
				if (appCacheList.contains(trashEntity))
					appCacheList.remove(trashEntity);
			}
			// Both group counts and both callbacks are refreshed whatever list changed, so the
			// caller always gets a consistent pair.
			ProcessType groupBean = groupMap.get(0);
			groupBean.setCount(systemCacheList.size());
			groupMap.put(0, groupBean);
			childMap.put(0, systemCacheList);
			
			ProcessType groupBean1 = groupMap.get(1);
			groupBean1.setCount(appCacheList.size());
			groupMap.put(1, groupBean1);
			childMap.put(1, appCacheList);
			
			findCounter.onFindUserProcess(appCacheList.size());
			findCounter.onFindSystemProcess(systemCacheList.size());
			
			// When both groups are empty, a zero checked count and size are reported; otherwise
			// the checked total is not re-sent here.
			if (appCacheList.size() == 0 && systemCacheList.size() == 0) {
				findCounter.onFindShouldCleanMemory(0, 0L);
			}

		}
	}
    /**
     * 获取所有的扫描到的垃圾
     * @return
     */
	public List<TrashEntity> getAllItems() {
		// New list with system entries first, then user entries; changing it does not change the
		// adapter's lists, but the entries are shared.
		List<TrashEntity> all = new ArrayList<TrashEntity>();
		all.addAll(systemCacheList);
		all.addAll(appCacheList);
		return all;
	}
    /**
     * 获取所有的check的扫描到的垃圾
     * @return
     */
	public List<TrashEntity> getAllCheckedItems() {
		// System entries count when their entity is checked, even though their rows hide the
		// checkbox.
		List<TrashEntity> allChecked = new ArrayList<TrashEntity>();
		for (TrashEntity entity : systemCacheList) {
			if (entity.isChecked())
				allChecked.add(entity);
		}

		for (TrashEntity entity : appCacheList) {
			if (entity.isChecked())
				allChecked.add(entity);
		}
		return allChecked;
	}
	/**
	 * 获取所有的系统垃圾大小
	 * @return
	 */
	public long getSystemItemsSize() {
		// Sums getSize over group 0 only; an empty group gives 0.
		long size = 0;
		for(TrashEntity mTrashEntity : systemCacheList){
			size +=mTrashEntity.getSize();
		}
		return size;
	}
    /**
     * 默认排序
     */
	public void sortDefault() {
		// Each group is sorted on its own, largest first, and the redraw makes the new order
		// visible.
		Collections.sort(systemCacheList, new DefaultComparator());
		Collections.sort(appCacheList, new DefaultComparator());

		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groupMap.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Positions other than 0 and 1 find no list in childMap, and the size call then throws.
		return childMap.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupMap.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childMap.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions, which shift on add, remove or sort; hence hasStableIds returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder = null;
		// A recycled header keeps its GroupHolder in the view tag, so findViewById runs only when
		// a view is first inflated.
		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = layoutInflater.inflate(R.layout.group, null);
			groupHolder.tv_Group = (TextView) convertView
					.findViewById(R.id.tv_group);
			groupHolder.tv_Count = (TextView) convertView
					.findViewById(R.id.tv_count);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		groupHolder.tv_Group
				.setText(((ProcessType) getGroup(groupPosition)).getProcessType());
		// The count comes from the ProcessType that addItem and removeItem keep in step with the
		// list size.
		groupHolder.tv_Count.setText(""
				+ ((ProcessType) getGroup(groupPosition)).getCount());

		return convertView;
	}

	@Override
	@SuppressLint("NewApi")
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder = null;
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = layoutInflater.inflate(R.layout.item_clear_residual, null);
			childHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			childHolder.label = (TextView) convertView.findViewById(R.id.tv_label);
			childHolder.mem = (TextView) convertView.findViewById(R.id.tv_size);
			childHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.cb_check);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		// Any failure while binding is swallowed, leaving a recycled row showing its previous
		// entry's data.
		try {
			final TrashEntity entity = (TrashEntity) getChild(groupPosition,
					childPosition);

			if (entity.getIcon() != null) {
				childHolder.icon.setImageDrawable(entity.getIcon());
			} else {
				try {
					// Entries without their own icon fall back to the folder drawable, and to no
					// image if that fails.
					childHolder.icon.setImageResource(R.drawable.big_file_folder);
				} catch (Exception e) {
					childHolder.icon.setImageDrawable(null);
				}
			}

			// The label comes from app info when present; otherwise the entity label is passed to
			// AppUtils.getApplicationLabel, and used as it is if that throws.
			if (entity.getAppInfo() != null) {
				childHolder.label.setText(entity.getAppInfo().getLabel());
			} else {
				try {
					childHolder.label.setText(AppUtils.getApplicationLabel(mContext,
							entity.getLabel()));
				} catch (Exception e) {
					childHolder.label.setText(entity.getLabel());
				}
			}
			childHolder.mem.setText(MemoryUtils.formatFileSize(entity.getSize(), false));

			if (!entity.isSystem()) {
				childHolder.checkBox.setVisibility(View.VISIBLE);
				// The listener is replaced before setChecked, so the check change this call may
				// fire writes to this entity. In the other order, a recycled box's old listener
				// would copy this row's state into the previous entity.
				childHolder.checkBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								entity.setChecked(isChecked);
								sendCleanMemory();
							}
						});
				childHolder.checkBox.setChecked(entity.isChecked());
				// Enlarges the checkbox's touch area by 40 on each side, in whatever unit
				// ViewTools uses.
				ViewTools.increaseClickRegion(childHolder.checkBox, 40, 40, 40, 40);
			} else {
				// System rows hide the checkbox, so their checked state cannot be changed from
				// this list.
				childHolder.checkBox.setVisibility(View.GONE);
			}
			// Runs on every child bind, so the checked total is reported again each time a row is
			// drawn.
			sendCleanMemory();
		} catch (Throwable t) {
		}

		return convertView;
	}
    /**
     * 发送要清除的垃圾大小
     */
	public void sendCleanMemory() {
		// Adds the sizes of checked entries in both groups. Example: checked entries of 100 and
		// 250 give onFindShouldCleanMemory(2, 350).
		long cleanMemory = 0;
		for (TrashEntity entity : systemCacheList) {
			if (entity.isChecked())
				cleanMemory += entity.getSize();
		}

		for (TrashEntity entity : appCacheList) {
			if (entity.isChecked())
				cleanMemory += entity.getSize();
		}
		findCounter.onFindShouldCleanMemory(getAllCheckedItems().size(), cleanMemory);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches header views in the view tag for reuse.
	 */
	class GroupHolder {
		private TextView tv_Group;
		private TextView tv_Count;
	}

	/**
	 * Caches row views in the view tag, so getChildView rebinds a recycled row without new
	 * lookups.
	 */
	class ChildHolder {
		private ImageView icon;
		private TextView label;
		private TextView mem;
		private CheckBox checkBox;
	}

	/**
	 * 按大小从大到小排序
	 */
	class DefaultComparator implements Comparator<TrashEntity> {
		@Override
		public int compare(TrashEntity lhs, TrashEntity rhs) {
			// The arguments are swapped to sort largest first: sizes 10, 30, 20 become 30, 20, 10.
			return Long.compare(rhs.getSize(), lhs.getSize());
		}
	}
}
