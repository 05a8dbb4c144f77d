/*
 * Shows category entries in a list whose rows use one of two layouts, picked by each entity's
 * layout type. Type 1 uses SortMoreItemView and any other type uses SortSingleItemview; a
 * ViewHolder tag keeps one view of each kind.
 */
package com.norradex.appmarket.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norradex.appmarket.entity.SortAdapterEntity;
import com.norradex.appmarket.itemview.BaseItemView;
import com.norradex.appmarket.itemview.SortMoreItemView;
import com.norradex.appmarket.itemview.SortSingleItemview;

import java.util.ArrayList;

public class CategorysAdapter extends BaseAdapter {

	private ArrayList<SortAdapterEntity> mData;
	private Context context;

	public CategorysAdapter(Context c) {
		this.context = c;
	}

	public void setData(ArrayList<SortAdapterEntity> mData) {
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return mData != null ? mData.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The bounds check avoids reading past the list; out of range, or with no data,
		// BaseAdapter's default type 0 is returned.
		if (mData != null && mData.size() > position) {
			SortAdapterEntity entity = mData.get(position);
			return entity.getLayoutType();
		}
		return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		// Two view types means every entity's layout type must be 0 or 1, because getItemViewType
		// returns it unchanged.
		return 2;
	}

	@Override
	public View getView(int index, View contentView, ViewGroup parent) {
		View layoutView = null;
		// 布局类型 1 为多项布局，其余为单项布局
		if (contentView == null) {
			// Both variants are built up front and held in the holder, and the variant matching
			// the row type is returned and tagged.
			ViewHolder holder = new ViewHolder();
			holder.moreView = new SortMoreItemView(context);
			holder.singleView = new SortSingleItemview(context);
			layoutView = getItemViewType(index) == 1 ? holder.moreView : holder.singleView;
			layoutView.setTag(holder);
		} else {
			ViewHolder holder = (ViewHolder)contentView.getTag();
			// A recycled view's holder supplies the variant for the current type, so no new view
			// is built.
			layoutView = getItemViewType(index) == 1 ? holder.moreView : holder.singleView;
		}
		((BaseItemView) layoutView).applyData(mData.get(index));
		return layoutView;
	}

	public class ViewHolder {
		public SortMoreItemView moreView;
		public SortSingleItemview singleView;
	}
}
