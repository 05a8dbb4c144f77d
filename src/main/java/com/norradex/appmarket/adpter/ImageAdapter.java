/*
 * Shows photos in a grid of item_image cells, each cell with a thumbnail and a selection checkbox.
 * The adapter works on its own copy of the photo list, tracks selection in each PhotoInfo's choose
 * flag, and shows checkboxes only in edit mode. getAllCheckedItems reads that flag to return the
 * selection.
 */
package com.norradex.appmarket.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.jh.common.image.ImageLoader;
import com.norradex.appmarket.R;
import com.norradex.appmarket.bean.PhotoInfo;
import com.norradex.appmarket.utils.ThumbnailsUtil;
import com.norradex.appmarket.utils.ViewTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends NorradexBaseAdapter {

	private Context mContext;
	/**
	 * Filled by addAll in the constructor, so adding to or removing from this list leaves the
	 * caller's list unchanged.
	 */
	private List<PhotoInfo> list = new ArrayList<PhotoInfo>();
	private LayoutInflater layoutInflater;
	
	private boolean editMode = false;
	private boolean scrollMode = false;
	private ImageLoader imageLoader;
	
	public ImageAdapter(Context mContext, List<PhotoInfo> photoList) {
		this.mContext = mContext;
		layoutInflater = LayoutInflater.from(mContext);
		list.addAll(photoList);	
		imageLoader = ImageLoader.getInstance(mContext);
	}
	
	public void removeItem(PhotoInfo entity){
		// Removal does not call notifyDataSetChanged, so the caller must refresh the grid.
		if(entity!=null && list.contains(entity))
			list.remove(entity);
	}
	
	/**
	 * 获得所有选中项
	 */
	public List<PhotoInfo> getAllCheckedItems(){
		// Keeps list order; returns an empty list when nothing is chosen.
		List<PhotoInfo> result = new ArrayList<PhotoInfo>();
		for(PhotoInfo  entity : list )
			if(entity.isChoose())
				result.add(entity);
		return result;
	}
	
	public void setAllItemsChecked(boolean checked){
		for(PhotoInfo  entity : list )
			entity.setChoose(checked);
		// The grid is refreshed here so every visible checkbox shows the new state.
		notifyDataSetChanged();
	}
	
	public void setEditMode(boolean mode){  
		// Unlike setAllItemsChecked, this does not refresh the grid; the mode takes effect when
		// cells are bound again.
		editMode = mode;
	}
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return super.getItemId(position);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ChildHolder holder;
		// Cells are inflated once and then reused, with their views cached in a ChildHolder tag.
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = layoutInflater.inflate(R.layout.item_image, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.cb_check);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder)convertView.getTag();
		}
		try{
			final PhotoInfo entity = ((PhotoInfo) getItem(position));
			// 优先使用缩略图，不存在时使用原图
			File file = new File(ThumbnailsUtil.MapgetHashValue(entity.getImageId(), entity.getFilePath()));
			if(!file.exists())
				file = new File(entity.getAbsolutePath());
			// While scrollMode is true, no image load is started for the cell.
			if(!scrollMode)
				imageLoader.load1(holder.icon, file.getAbsolutePath(),
						R.drawable.detail_topic_temp_icon, 120, 120);
			 // A new listener is set on each bind, so a recycled checkbox writes to the entity now
			 // shown and not to the one it showed before.
			 holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							entity.setChoose(isChecked);
						}
					});
			if(editMode){
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setEnabled(true);
			}else{
				holder.checkBox.setVisibility(View.GONE);
				holder.checkBox.setEnabled(false);
			}
    		// The new listener is already in place, so this call can only write the entity's own
    		// value back and cannot change another photo.
    		holder.checkBox.setChecked(entity.isChoose());
			ViewTools.increaseClickRegion(holder.checkBox , 120, 40, 40, 120);
		}catch(java.lang.Error e){
		}
		return convertView;
	}
	class ChildHolder {
		ImageView icon;
		CheckBox checkBox;
	}
}
