/*
 * Backs a list of AlbumInfo rows. Each row shows a thumbnail loaded through ImageLoader, the album
 * name with its entry count, and an edit-mode checkbox. Albums are added singly or in bulk and
 * removed singly, and the ResFindCounter hears the new total after each add or non-null removal.
 * Checkbox toggles write into the album and report the checked total. Checked flags live on the
 * AlbumInfo objects, which getAllCheckedItems and setAllItemsChecked read and write directly.
 */
package com.norradex.appmarket.adpter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.image.ImageLoader;
import com.norradex.appmarket.R;
import com.norradex.appmarket.bean.AlbumInfo;
import com.norradex.appmarket.utils.ResFindCounter;
import com.norradex.appmarket.utils.ThumbnailsUtil;
import com.norradex.appmarket.utils.ViewTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ResourcesImageAdapter extends NorradexBaseAdapter{

	private final List<AlbumInfo> list = new ArrayList<AlbumInfo>();
	
	/**
	 * 是否是编辑状态模式
	 */
	private boolean editMode = false;
	
	private LayoutInflater layoutInflater;
	private Context mContext;
	/**
	 * Obtained once per adapter from the constructor's context and used in getView for thumbnails.
	 */
	private ImageLoader imageLoader;


  /**
   * May be null; each use checks for that first.
   */
  private ResFindCounter findCounter;

	public ResourcesImageAdapter(Context context, ResFindCounter findCounter) {
		mContext = context;
		layoutInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance(context);

    this.findCounter = findCounter;
	}

	public void addItem(AlbumInfo entity) {
		// Only albums whose inner list holds at least one entry are kept. An album equal to one
		// already held is removed and appended, so it moves to the end.
		if (entity != null && entity.getList().size() != 0) {
			if (list.contains(entity)) {
				list.remove(entity);
			}
			
			list.add(entity);
		}

    if (findCounter != null) {
      findCounter.onFindAllCount(list.size());
    }
	}

	/**
	 * Empties the list without telling the counter or redrawing; the total is next reported by the
	 * following add or removal.
	 */
	public void clear(){
		if(list != null){
			list.clear();
		}
	}

	/**
	 * Appends the albums as given, without addItem's empty or duplicate filtering, so an album
	 * already held appears twice. Example: 2 held plus a list of 3 reports 5.
	 */
	public void addAllItem(List<AlbumInfo> list2) {
		if (list2 != null) {   
			list.addAll(list2);
		}

    if (findCounter != null) {
      findCounter.onFindAllCount(list.size());
    }
	}
	
	public void removeItem(AlbumInfo entity) {
		if (entity != null) {
			if (list.contains(entity)) {
				list.remove(entity);
			}

      if (findCounter != null) {
        findCounter.onFindAllCount(list.size());
      }
		}
	}
	
	public List<AlbumInfo> getAllCheckedItems() {
		List<AlbumInfo> result = new ArrayList<>();
		
		for (AlbumInfo entity : list) {
			if (entity.isChecked()) {
				result.add(entity);
			}
		}
		
		return result;
	}

	public void setAllItemsChecked(boolean checked) {
		for (AlbumInfo entity : list) {
			entity.setChecked(checked);
		}

		notifyDataSetChanged();
	}

	
	/**
	 * 设置为编辑模式
	 * @return
	 */
	public boolean setEditMode() {

		// Unlike ResourcesAdapter, this toggles even when there are no albums. It returns the new
		// state and does not redraw.
		editMode = !editMode;
		
		return editMode;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildHolder holder = null;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = layoutInflater.inflate(R.layout.item_explorer_image, null);

			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.label = (TextView) convertView.findViewById(R.id.tv_label);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_check);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}


		// Only Errors are caught here, so a RuntimeException from binding reaches the caller.
		try {
			final AlbumInfo entity = (AlbumInfo) getItem(position);


			// Prefers the thumbnail file that ThumbnailsUtil maps from the image id and file path.
			// When that file does not exist, it falls back to the album's absolute path.
			File file = new File(ThumbnailsUtil.MapgetHashValue(entity.getImage_id(), entity.getFilePath()));
			if(!file.exists()){
				file = new File(entity.getAbsolutePath());
			}
            Log.e("TAG",file.getAbsolutePath());
      // Passes the chosen path, a placeholder drawable and a 220 by 220 size to load1.
      imageLoader.load1(holder.icon, file.getAbsolutePath(), R.drawable.detail_topic_temp_icon, 220, 220);

			// Example: an album named Camera with 12 entries shows "Camera(12)".
			holder.label.setText(entity.getAlbumName() + "(" + entity.getList().size() + ")");

			if (editMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
			 
			 // The listener is swapped before setChecked, so a recycled checkbox does not write
			 // this album's state into the album it showed before.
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
		} catch (Error localThrowable) {
		}
		
		return convertView;
	}

  /**
   * Recounts checked albums by scanning the list, passes the total to the counter, and swallows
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
		CheckBox checkBox;
	}
	
}
