/*
 * Shows a category list handed in as a Serializable argument, with no network or database access.
 * onCreate regroups the list into SortAdapterEntity rows once, using the same grouping as
 * CategoryFragment. onResume binds those rows to the ListView and onPause unbinds them, so the
 * rows are present only while the fragment is resumed.
 */
package com.norradex.appmarket.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.adpter.CategorysAdapter;
import com.norradex.appmarket.base.BaseFragment;
import com.norradex.appmarket.entity.CategorysEntity;
import com.norradex.appmarket.entity.SortAdapterEntity;

import java.util.ArrayList;

public class CategorysFragment extends BaseFragment {
	private ListView allSortList;
	private ArrayList<SortAdapterEntity> mData;
	private CategorysAdapter mAdapter;
	private View fullscreLoading;

	/**
	 * The list is stored in the arguments bundle so that onCreate can read it back under the key
	 * "mData".
	 */
	public static CategorysFragment newInstance(
			ArrayList<CategorysEntity> mData) {
		CategorysFragment categorysFragment = new CategorysFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("mData", mData);
		categorysFragment.setArguments(bundle);
		return categorysFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		@SuppressWarnings("unchecked")
		ArrayList<CategorysEntity> tempmData = (ArrayList<CategorysEntity>) (getArguments() != null ? getArguments()
				.getSerializable("mData") : null);
		// The argument list must be non-null, because dataTypeConversion iterates it directly.
		mData = dataTypeConversion(tempmData);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sortfragment_layout, container,
				false);
		allSortList = (ListView) view.findViewById(R.id.allsort_list);
		fullscreLoading = view.findViewById(R.id.fullscreen_loading);
		mAdapter = new CategorysAdapter(getActivity());
		return view;
	}

	@Override
	public void onPause() {
		// Rebinding with null data empties the list while paused. onResume restores the rows from
		// mData, which stays unchanged.
		mAdapter.setData(null);
		allSortList.setAdapter(mAdapter);
		super.onPause();
	}

	@Override
	public void onResume() {
		mAdapter.setData(mData);
		allSortList.setAdapter(mAdapter);
		super.onResume();
	}

	/**
	 * 分类一级结构转化为两级
	 * 
	 * @param mData
	 */
	private ArrayList<SortAdapterEntity> dataTypeConversion(
			ArrayList<CategorysEntity> mData) {
		ArrayList<SortAdapterEntity> list = new ArrayList<SortAdapterEntity>();
		// An entity with children gets its own row. A childless entity joins the last row only if
		// that row holds exactly one child with layout type 0, and it starts a new row otherwise.
		for (CategorysEntity entity : mData) {
			if (entity.getchildList() != null
					&& entity.getchildList().size() > 0) {
				SortAdapterEntity sortAdapterEntity = new SortAdapterEntity();
				sortAdapterEntity.setchildList(entity);
				list.add(sortAdapterEntity);
			} else {
				if (list.size() == 0) {
					SortAdapterEntity sortAdapterEntity = new SortAdapterEntity();
					sortAdapterEntity.setchildList(entity);
					list.add(sortAdapterEntity);
				} else {
					SortAdapterEntity tempSortAdapterEntity = list
							.get(list.size() - 1);
					if (tempSortAdapterEntity.getchildList().size() == 1
							&& tempSortAdapterEntity.getLayoutType() == 0) {
						tempSortAdapterEntity.setchildList(entity);
					} else {
						SortAdapterEntity sortAdapterEntity = new SortAdapterEntity();
						sortAdapterEntity.setchildList(entity);
						list.add(sortAdapterEntity);
					}
				}

			}
		}
		return list;

	}

}
