/*
 * Keeps a list of date-grouped photo sets and shows each one as a day and month header above a
 * grid of its photos, which a per-row ImageAdapter renders. addItem only changes the list, so
 * callers refresh afterwards, for example through sortDefault. The remove methods refresh the view
 * and report the remaining group count to the ResFindCounter. Each PhotoInfo's choose flag is the
 * selection state that is read and written by the grid taps, setAllItemsChecked and getAllChecked.
 * The visibility of delView decides whether a tap selects a photo or opens it.
 */
package com.norradex.appmarket.adpter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.bean.DateLinePhoto;
import com.norradex.appmarket.bean.PhotoInfo;
import com.norradex.appmarket.utils.FileUtils;
import com.norradex.appmarket.utils.ResFindCounter;
import com.norradex.appmarket.view.NoScrollGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

public class TextViewImageAdapter extends NorradexBaseAdapter {

    private final List<DateLinePhoto> list = new ArrayList<>();

    private Context mContext;

    private boolean editMode = false;

    private LayoutInflater layoutInflater;

    private Stack<PhotoInfo> delStack;

    private View delView;

    private ResFindCounter findCounter;

    public TextViewImageAdapter(Context context, View delView, ResFindCounter resFindCounter) {
        this.mContext = context;
        this.layoutInflater = LayoutInflater.from(this.mContext);
        this.delView = delView;
        this.delStack = new Stack<>();
        this.findCounter = resFindCounter;
    }

    /**
     * add item
     * 
     * @param item
     */
    public void addItem(DateLinePhoto item) {
        // Null sets and sets with no photos are skipped, so the list never starts out holding an
        // empty date line.
        if (null == item || item.getList().size() == 0)
            return;

        // Removing first and then adding means an equal entry, by DateLinePhoto.equals, is
        // replaced and moved to the end rather than duplicated.
        if (list.contains(item)) {
            list.remove(item);
        }
        list.add(item);
    }

    /**
     * remove photo info, dropping date lines left empty
     * 
     * @param info
     */
    public void removePhotoInfo(PhotoInfo info) {
    	// Any failure is swallowed, so a bad remove leaves the list as it was at that point with
    	// no error and no count report.
    	try {
    		if (null == info)
                return;
            // Empty groups are gathered into temp and removed after the loop, because removing
            // from list while the for-each walks it would throw ConcurrentModificationException.
            List<DateLinePhoto> temp = new ArrayList<>();
            for (DateLinePhoto photo : list) {
                if (photo.getList().contains(info)) {
                    photo.getList().remove(info);
                }
                if (photo.getList().size() == 0) {
                    temp.add(photo);
                }
            }
            if (temp.size() != 0) {
                list.removeAll(temp);
            }
            notifyDataSetChanged();
            // The count reported is the number of date groups left, not the number of photos.
            findCounter.onFindAllCount(list.size());
		} catch (Throwable e) {
		}
    	
    }

    /**
     * remove item
     * 
     * @param item
     */
    public void removeItem(DateLinePhoto item) {
        if (null == item)
            return;
        if (list.contains(item)) {
            list.remove(item);
        }
        notifyDataSetChanged();
        // The view is refreshed and the count is reported.
        findCounter.onFindAllCount(list.size());
    }

    /**
     * Holds every photo opened from the grid, pushed in the order of the taps.
     */
    public Stack<PhotoInfo> getDelStack() {
        return delStack;
    }

    /**
     * Flips the mode and returns the new value; the grids pick it up on the next getView, and no
     * refresh is requested here.
     */
    public boolean setEditMode() {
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

    /**
     * Walks every group and returns a new list of the photos whose choose flag is set, in list
     * order.
     */
    public List<PhotoInfo> getAllChecked() {
        List<PhotoInfo> temp = new ArrayList<>();
        for (DateLinePhoto photo : list) {
            for (PhotoInfo photoInfo : photo.getList()) {
                if (photoInfo.isChoose()) {
                    temp.add(photoInfo);
                }
            }
        }
        return temp;
    }

    public void sortDefault() {
        Collections.sort(list, new DefaultComparator());
        notifyDataSetChanged();
    }

    class ChildHolder {
        TextView day;
        TextView month;
        NoScrollGridView gridView;
    }

    /**
     * A default comparator.
     */
    class DefaultComparator implements Comparator<DateLinePhoto> {

        @Override
        public int compare(DateLinePhoto lhs, DateLinePhoto rhs) {
            // Orders newer timestamps first. For example, lhs 200 and rhs 100 give a diff of -100,
            // which returns -1, so lhs comes first. Returning only the sign avoids squeezing a
            // long difference into an int.
            long diffVal = rhs.getTimeStamp() - lhs.getTimeStamp();
            if (diffVal > 0)
                return 1;
            else if (diffVal == 0)
                return 0;
            else
                return -1;
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildHolder cHolder;
        if (convertView == null) {
            cHolder = new ChildHolder();
            convertView = layoutInflater.inflate(R.layout.photo_item, null);

            cHolder.day = (TextView) convertView.findViewById(R.id.tv_photo_day);
            cHolder.month = (TextView) convertView.findViewById(R.id.tv_photo_month);
            cHolder.gridView = (NoScrollGridView) convertView.findViewById(R.id.photo_gridview);
            convertView.setTag(cHolder);
        } else {
            cHolder = (ChildHolder) convertView.getTag();
        }
        try {
            DateLinePhoto entity = (DateLinePhoto) getItem(position);
            cHolder.day.setText(entity.getDateLine().getDay());
            cHolder.month.setText(entity.getDateLine().getMonth() + "月");
            // init gridview content
            ImageAdapter itemImageAdapter = new ImageAdapter(mContext, entity.getList());
            if (editMode) {
                itemImageAdapter.setEditMode(true);
            } else {
                itemImageAdapter.setEditMode(false);
            }

            cHolder.gridView.setAdapter(itemImageAdapter);
            cHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PhotoInfo photoInfo = (PhotoInfo) parent.getItemAtPosition(position);
                    try {
                        // While delView is visible, a tap checks or unchecks the photo and
                        // reports the checked count. Otherwise the photo is pushed onto delStack
                        // and opened with a viewer chosen by its MIME type.
                        if (delView.getVisibility() == View.VISIBLE) {
                            // Flips selection and redraws only this grid's adapter, not the outer
                            // list.
                            photoInfo.setChoose(!photoInfo.isChoose());
                            ((ImageAdapter) parent.getAdapter()).notifyDataSetChanged();
                            sendCheckedCount();
                        } else {
                            if (delStack == null)
                                delStack = new Stack<PhotoInfo>();
                            delStack.add(photoInfo);
                            Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
                            String type = FileUtils.getMime(photoInfo.getFilePath());
                            openFileIntent.setDataAndType(Uri.fromFile(new File(photoInfo.getAbsolutePath())), type);
                            mContext.startActivity(openFileIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
        	
        }

        return convertView;
    }

    /**
     * The null check and catch-all mean a missing counter or a failure while counting sends no
     * report.
     */
    protected void sendCheckedCount() {
        try {
            if (null != findCounter) {
                findCounter.onFindCheckCount(getAllChecked().size());
            }
        } catch (Throwable e) {
        }
    }

    /**
     * all item checked
     * 
     * @param set
     */
    public void setAllItemsChecked(boolean set) {
        // Sets or clears every photo in every group; unlike a grid tap, it does not report the
        // checked count.
        for (DateLinePhoto photo : list) {
            for (PhotoInfo photoInfo : photo.getList()) {
                photoInfo.setChoose(set);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the total number of photos across all groups, collected into a temporary list and
     * counted.
     */
    public int getAllCounter() {
        List<PhotoInfo> temp = new ArrayList<>();
        for (DateLinePhoto photo : list) {
            for (PhotoInfo photoInfo : photo.getList()) {
                temp.add(photoInfo);
            }
        }
        return temp.size();
    }
}
