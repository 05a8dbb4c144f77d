/*
 * Backs an expandable list of scan results split into six fixed groups: photos, downloads, music,
 * video, cache files and big files. The constructor binds each group index to one header and one
 * backing list, and addItem and removeItem keep each list, its header count and the matching
 * SpecialFindCounter callback in step. Child rows show an icon, label, formatted size and
 * checkbox, and ticking a box marks the entity and reports the new checked total. Only sortDefault
 * calls notifyDataSetChanged here; addItem and removeItem do not.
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
import com.norradex.appmarket.utils.MemoryUtils;
import com.norradex.appmarket.utils.SpecialFindCounter;
import com.norradex.appmarket.utils.ViewTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 类描述：扫描结果集适配器
 */
public class SpecialTrashListAdapter extends BaseExpandableListAdapter {
	// 大文件
	private final List<TrashEntity> bigList = new ArrayList<>();
	// 相册
	private final List<TrashEntity> photoList = new ArrayList<>();
	// 下载
	private final List<TrashEntity> downloadList = new ArrayList<>();
	// 音乐
	private final List<TrashEntity> musicList = new ArrayList<>();
	// 视频
	private final List<TrashEntity> videoList = new ArrayList<>();
	// 缓存
	private final List<TrashEntity> cacheList = new ArrayList<>();
	// 父列表数据
	private final SparseArray<ProcessType> groupMap = new SparseArray<>();
	// 子列表数据
	private final SparseArray<List<TrashEntity>> childMap = new SparseArray<>();

	private Context mContext;
	private LayoutInflater layoutInflater;
	/**
	 * Receives a per-group count after each add or remove, and the checked count and byte total
	 * from sendCleanMemory.
	 */
	private SpecialFindCounter findCounter;

	/**
	 * Keys 0 to 5 are shared by groupMap and childMap, and they match the type codes that addItem
	 * dispatches on. For example, type 5 goes to the big-file group at key 5. SparseArray keeps
	 * keys sorted, so the header order is photos, downloads, music, video, cache, big files.
	 */
	public SpecialTrashListAdapter(Context context,
								   SpecialFindCounter findCounter) {
		this.mContext = context;
		this.findCounter = findCounter;
		layoutInflater = LayoutInflater.from(context);

		ProcessType group0 = new ProcessType();
		group0.setCount(0);
		group0.setProcessType("我的相册");
		groupMap.put(0, group0);
		childMap.put(0, photoList);

		ProcessType group1 = new ProcessType();
		group1.setCount(0);
		group1.setProcessType("我的下载");
		groupMap.put(1, group1);
		childMap.put(1, downloadList);

		ProcessType group2 = new ProcessType();
		group2.setCount(0);
		group2.setProcessType("我的音乐");
		groupMap.put(2, group2);
		childMap.put(2, musicList);

		ProcessType group3 = new ProcessType();
		group3.setCount(0);
		group3.setProcessType("我的视频");
		groupMap.put(3, group3);
		childMap.put(3, videoList);

		ProcessType group4 = new ProcessType();
		group4.setCount(0);
		group4.setProcessType("缓存文件");
		groupMap.put(4, group4);
		childMap.put(4, cacheList);

		ProcessType group5 = new ProcessType();
		group5.setCount(0);
		// Builds the header text "大文件(>10MB)"; the 10 is only part of the label and no size
		// filtering is done in this class.
		group5.setProcessType("大文件" + "(>" + 10 + "MB)");
		groupMap.put(5, group5);
		childMap.put(5, bigList);
	}

	/**
	 * Dispatches on getType. Null input and types outside 0 to 5 are ignored. contains and remove
	 * use equals, so adding an equal entity again moves it to the end instead of duplicating it.
	 * For example, adding the same photo twice leaves photoList at size 1, sets the header count
	 * to 1, and calls onFindPhoto(1) both times.
	 */
	public void addItem(TrashEntity trashEntity) {
		if (trashEntity != null) {
			if (trashEntity.getType() == 5) {
				if (bigList.contains(trashEntity)) {
					bigList.remove(trashEntity);
				}
				bigList.add(trashEntity);
				ProcessType processType = groupMap.get(5);
				processType.setCount(bigList.size());
				groupMap.put(5, processType);
				childMap.put(5, bigList);
				findCounter.onFindBigFile(bigList.size());
			} else if (trashEntity.getType() == 0) {
				if (photoList.contains(trashEntity)) {
					photoList.remove(trashEntity);
				}
				photoList.add(trashEntity);
				ProcessType processType = groupMap.get(0);
				processType.setCount(photoList.size());
				groupMap.put(0, processType);
				childMap.put(0, photoList);
				findCounter.onFindPhoto(photoList.size());
			} else if (trashEntity.getType() == 1) {
				if (downloadList.contains(trashEntity)) {
					downloadList.remove(trashEntity);
				}
				downloadList.add(trashEntity);
				ProcessType processType = groupMap.get(1);
				processType.setCount(downloadList.size());
				groupMap.put(1, processType);
				childMap.put(1, downloadList);
				findCounter.onFindDownload(downloadList.size());
			} else if (trashEntity.getType() == 2) {
				if (musicList.contains(trashEntity)) {
					musicList.remove(trashEntity);
				}
				musicList.add(trashEntity);
				ProcessType processType = groupMap.get(2);
				processType.setCount(musicList.size());
				groupMap.put(2, processType);
				childMap.put(2, musicList);
				findCounter.onFindMusic(musicList.size());
			} else if (trashEntity.getType() == 3) {
				if (videoList.contains(trashEntity)) {
					videoList.remove(trashEntity);
				}
				videoList.add(trashEntity);
				ProcessType processType = groupMap.get(3);
				processType.setCount(videoList.size());
				groupMap.put(3, processType);
				childMap.put(3, videoList);
				findCounter.onFindVideo(videoList.size());
			} else if (trashEntity.getType() == 4) {
				if (cacheList.contains(trashEntity)) {
					cacheList.remove(trashEntity);
				}
				cacheList.add(trashEntity);
				ProcessType processType = groupMap.get(4);
				processType.setCount(cacheList.size());
				groupMap.put(4, processType);
				childMap.put(4, cacheList);
				findCounter.onFindCache(cacheList.size());
			}
		}
	}

	/**
	 * Searches all six lists whatever the entity's type and removes one matching occurrence from
	 * each. It then refreshes all six header counts and fires all six counter callbacks, even for
	 * groups that did not change.
	 */
	public void removeItem(TrashEntity trashEntity) {
		if (trashEntity != null) {
			if (bigList.contains(trashEntity)) {
				bigList.remove(trashEntity);
			}
			if (photoList.contains(trashEntity)) {
				photoList.remove(trashEntity);
			}
			if (downloadList.contains(trashEntity)) {
				downloadList.remove(trashEntity);
			}
			if (musicList.contains(trashEntity)) {
				musicList.remove(trashEntity);
			}
			if (videoList.contains(trashEntity)) {
				videoList.remove(trashEntity);
			}
			if (cacheList.contains(trashEntity)) {
				cacheList.remove(trashEntity);
			}

			ProcessType processType = groupMap.get(5);
			processType.setCount(bigList.size());
			groupMap.put(5, processType);
			childMap.put(5, bigList);
			findCounter.onFindBigFile(bigList.size());

			processType = groupMap.get(0);
			processType.setCount(photoList.size());
			groupMap.put(0, processType);
			childMap.put(0, photoList);
			findCounter.onFindPhoto(photoList.size());

			processType = groupMap.get(1);
			processType.setCount(downloadList.size());
			groupMap.put(1, processType);
			childMap.put(1, downloadList);
			findCounter.onFindDownload(downloadList.size());

			processType = groupMap.get(2);
			processType.setCount(musicList.size());
			groupMap.put(2, processType);
			childMap.put(2, musicList);
			findCounter.onFindMusic(musicList.size());

			processType = groupMap.get(3);
			processType.setCount(videoList.size());
			groupMap.put(3, processType);
			childMap.put(3, videoList);
			findCounter.onFindVideo(videoList.size());

			processType = groupMap.get(4);
			processType.setCount(cacheList.size());
			groupMap.put(4, processType);
			childMap.put(4, cacheList);
			findCounter.onFindCache(cacheList.size());
		}
	}

	/**
	 * Returns a new list in the order big, photo, download, music, video, cache, which differs
	 * from the group display order. The entities themselves are the adapter's own objects.
	 */
	public List<TrashEntity> getAllItems() {
		List<TrashEntity> items = new ArrayList<>();
		items.addAll(bigList);
		items.addAll(photoList);
		items.addAll(downloadList);
		items.addAll(musicList);
		items.addAll(videoList);
		items.addAll(cacheList);
		return items;
	}

	/**
	 * Uses the same group order as getAllItems but keeps only entities whose isChecked is true.
	 */
	public List<TrashEntity> getAllCheckedItems() {
		List<TrashEntity> items = new ArrayList<>();
		for (TrashEntity entity : bigList) {
			if (entity.isChecked()) {
				items.add(entity);
			}
		}
		for (TrashEntity entity : photoList) {
			if (entity.isChecked()) {
				items.add(entity);
			}
		}
		for (TrashEntity entity : downloadList) {
			if (entity.isChecked()) {
				items.add(entity);
			}
		}
		for (TrashEntity entity : musicList) {
			if (entity.isChecked()) {
				items.add(entity);
			}
		}
		for (TrashEntity entity : videoList) {
			if (entity.isChecked()) {
				items.add(entity);
			}
		}
		for (TrashEntity entity : cacheList) {
			if (entity.isChecked()) {
				items.add(entity);
			}
		}
		return items;
	}

	/**
	 * Sorts every group in place, largest first, then refreshes the list so rows rebind in the new
	 * order.
	 */
	public void sortDefault() {
		Collections.sort(bigList, new DefaultComparator());
		Collections.sort(photoList, new DefaultComparator());
		Collections.sort(downloadList, new DefaultComparator());
		Collections.sort(musicList, new DefaultComparator());
		Collections.sort(videoList, new DefaultComparator());
		Collections.sort(cacheList, new DefaultComparator());
		notifyDataSetChanged();
	}

	class DefaultComparator implements Comparator<TrashEntity> {

		@Override
		public int compare(TrashEntity lhs, TrashEntity rhs) {
			// Arguments are swapped to give descending size. With sizes 5 and 20, compare(entity5,
			// entity20) is Long.compare(20, 5) = 1, so the 20-byte entry sorts first.
			return Long.compare(rhs.getSize(), lhs.getSize());
		}

	}

	@Override
	public int getGroupCount() {
		// Always 6, because the constructor fills keys 0 to 5 and nothing in this class removes
		// them.
		return groupMap.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group position outside 0 to 5 makes childMap.get return null, and size() then throws
		// NullPointerException.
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

	/**
	 * Ids are plain positions; hasStableIds returns false, so the list does not treat them as
	 * stable across changes.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		GroupHolder groupHolder;
		// Standard view recycling: the holder is stored in the view's tag so reused views skip
		// findViewById.
		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = layoutInflater.inflate(R.layout.group, null);
			groupHolder.tv_Group = (TextView) convertView.findViewById(R.id.tv_group);
			groupHolder.tv_Count = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		groupHolder.tv_Group.setText(((ProcessType) getGroup(groupPosition)).getProcessType());
		// Concatenating with "" turns the int count into text, so setText(CharSequence) is called
		// rather than setText(int), which would look up a string resource id.
		groupHolder.tv_Count.setText("" + ((ProcessType) getGroup(groupPosition)).getCount());
		return convertView;
	}

	class GroupHolder {
		public TextView tv_Group;
		public TextView tv_Count;
	}

	@SuppressLint("NewApi")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = layoutInflater.inflate(R.layout.item_clear_residual, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.label = (TextView) convertView.findViewById(R.id.tv_label);
			holder.mem = (TextView) convertView.findViewById(R.id.tv_size);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_check);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		// Any Throwable during binding is swallowed, so the row can come back partly bound from
		// its previous use.
		try {
			final TrashEntity entity = (TrashEntity) this.getChild(groupPosition, childPosition);
			try {
				// Entities without an icon get the default big-file drawable; if setting the icon
				// throws, the icon is cleared.
				if (entity.getIcon() != null) {
					holder.icon.setImageDrawable(entity.getIcon());
				} else {
					holder.icon.setImageResource(R.drawable.big_file_default);
				}
			} catch (Exception e) {
				holder.icon.setImageDrawable(null);
			}
			holder.label.setText(entity.getLabel());
			holder.mem.setText(MemoryUtils.formatFileSize(entity.getSize(), false));
			// The listener must be replaced before setChecked below. On a recycled row, the old
			// listener would otherwise write this row's state into the previous entity. With the
			// new listener in place, setChecked only rewrites this entity's own value.
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							entity.setChecked(isChecked);
							sendCleanMemory();
						}

					});
			holder.checkBox.setChecked(entity.isChecked());
			// Enlarges the checkbox's touch area by 40 on each side so it is easier to tap.
			ViewTools.increaseClickRegion(holder.checkBox, 40, 40, 40, 40);
			// Runs on every child bind, so scrolling repeatedly reports the checked total to the
			// counter.
			sendCleanMemory();
		} catch (Throwable e) {
		}
		return convertView;
	}

	/**
	 * Adds up the sizes of all checked items across the six groups as a long, then reports both
	 * the count and the total. For example, two checked items of 3 MB and 7 MB give
	 * onFindShouldCleanMemory(2, 10 MB in bytes). With nothing checked it reports (0, 0).
	 */
	public void sendCleanMemory() {
		long shouldCleanMemory = 0;
		List<TrashEntity> checkedItems = getAllCheckedItems();
		for (TrashEntity entity : checkedItems) {
			if (entity.isChecked()) {
				shouldCleanMemory += entity.getSize();
			}
		}
		findCounter.onFindShouldCleanMemory(checkedItems.size(), shouldCleanMemory);
	}

	class ChildHolder {
		public ImageView icon;
		public TextView label;
		public TextView mem;
		public CheckBox checkBox;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child rows receive click events from the ExpandableListView.
		return true;
	}
}
