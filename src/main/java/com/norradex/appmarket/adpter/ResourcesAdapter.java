/*
 * Backs a list of ResourceEntity rows. Each row shows an icon, a name, a formatted size, and a
 * checkbox that appears only in edit mode. Items enter through addItem and leave through
 * removeItem, and each change reports the new total to the ResFindCounter. Ticking a row's
 * checkbox writes the flag into its entity and reports the checked total. Checked state lives on
 * the entities themselves, so getAllCheckedItems and setAllItemsChecked read and write the same
 * objects that getView binds.
 */
package com.norradex.appmarket.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.bean.ResourceEntity;
import com.norradex.appmarket.utils.MemoryUtils;
import com.norradex.appmarket.utils.ResFindCounter;
import com.norradex.appmarket.utils.ViewTools;

import java.util.ArrayList;
import java.util.List;

public class ResourcesAdapter extends NorradexBaseAdapter{

  /**
   * Owned by the adapter. getCount, getItem and getView all index into it, so positions follow
   * insertion order.
   */
  private final List<ResourceEntity> list = new ArrayList<>();
	
	/**
	 * 是否是编辑状态模式
	 */
	private boolean editMode = false;
	
	private LayoutInflater layoutInflater;
	private Context mContext;

  /**
   * May be null; every notification checks for that before calling it.
   */
  private ResFindCounter findCounter;
	
	public ResourcesAdapter(Context context, ResFindCounter findCounter) {
		mContext = context;
		layoutInflater = LayoutInflater.from(context);
    this.findCounter = findCounter;
	}
	
	public void addItem(ResourceEntity entity) {
		// Entities without a path are dropped, yet the total is still reported below. An entity
		// equal to one already held is removed and appended again, so it moves to the end instead
		// of appearing twice.
		if (entity != null && entity.getPath() != null) {
			if (list.contains(entity)) {
				list.remove(entity);
			}
			
			list.add(entity);
		}

    if (findCounter != null) {
      findCounter.onFindAllCount(list.size());
    }
	}

	
	public void removeItem(ResourceEntity entity) {
		if (entity != null) {
			if (list.contains(entity)) {
				list.remove(entity);
			}

      // Unlike addItem, nothing is reported when the argument is null.
      if (findCounter != null) {
        findCounter.onFindAllCount(list.size());
      }
		}
	}
	
	/**
	 * Scans the whole list on each call and returns a new list, which is empty when nothing is
	 * checked.
	 */
	public List<ResourceEntity> getAllCheckedItems() {
		List<ResourceEntity> result = new ArrayList<>();
		
		for (ResourceEntity entity : list) {
			if (entity.isChecked()) {
				result.add(entity);
			}
		}
		
		return result;
	}

	public void setAllItemsChecked(boolean checked) {
		for (ResourceEntity entity : list) {
			entity.setChecked(checked);
		}

		// The redraw lets visible checkboxes pick up the new flags.
		notifyDataSetChanged();
	}


	/**
	 * 设置为编辑模式
	 * @return
	 */
	public boolean setEditMode() {
    // With an empty list the mode stays unchanged and false is returned. Example: with 3 items and
    // editMode false, the first call sets it true and returns true, and a second call returns
    // false. Nothing is redrawn here, so checkbox visibility changes only when getView runs again.
    boolean result = false;

    if (list.size() != 0) {
      editMode = !editMode;

      result = editMode;
    }

    return result;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChildHolder holder = null;
		if (convertView == null) {
			holder = new ChildHolder();
			// Row views are created once and reused through the tag holder, so every field below
			// must be reset for each position.
			convertView = layoutInflater.inflate(R.layout.item_explorer, null);

			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.label = (TextView) convertView.findViewById(R.id.tv_label);
			holder.mem = (TextView) convertView.findViewById(R.id.tv_size);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_check);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		
		 try {
			 final ResourceEntity entity = ((ResourceEntity) getItem(position));
		        holder.icon.setImageResource(entity.getResIndex());
			 holder.label.setText(entity.getName());
			 holder.mem.setText(MemoryUtils.formatFileSize(entity.getSize(), false));
			 
			 if (editMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
			 } else {
				holder.checkBox.setVisibility(View.GONE);
			 }
			 
			 // The listener is replaced before setChecked. A recycled checkbox still carries the
			 // listener of the entity it showed before, and setChecked fires the listener when the
			 // state changes; replacing it first keeps this entity's state out of that old entity.
			 holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					entity.setChecked(isChecked);

          sendCheckedCount();
				}
			});
			 
			 holder.checkBox.setChecked(entity.isChecked());
			 
			 ViewTools.increaseClickRegion(holder.checkBox, 40, 40, 40, 40);
		} catch (Throwable localThrowable) {
		}
		
		return convertView;
	}


  /**
   * Recounts checked entities by scanning the list, passes the total to the counter, and swallows
   * any failure.
   */
  protected void sendCheckedCount() {
    try {
      if (findCounter != null) {
        findCounter.onFindCheckCount(getAllCheckedItems().size());
      }
    } catch (Throwable throwable) {
    }
  }

	class ChildHolder {
		ImageView icon;
		TextView label;
		TextView mem;
		CheckBox checkBox;
	}
	
}
