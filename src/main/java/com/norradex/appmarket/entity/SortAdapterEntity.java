/*
 * Groups categories for a list adapter and records which of two layouts the group uses;
 * LAYOUTTYPE_COUNT is the number of layout types.
 */
package com.norradex.appmarket.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SortAdapterEntity implements Serializable{
	public final static int MORECHILD_SORT_LAYOUT = 1;//多子类类型的布局
	public final static int SINGLE_SORTLAYOUT = 0; //单个类对象类型布局
	public final static int LAYOUTTYPE_COUNT = 2; //布局类型个数
	
	private ArrayList<CategorysEntity> childList = new ArrayList<CategorysEntity>();
	private int layoutType;
	
	/**
	 * Appends the category, even a null one, and recomputes layoutType from that category alone,
	 * overwriting whatever earlier adds set.
	 */
	public void setchildList(CategorysEntity childList){
	
		this.childList.add(childList);
		// The single layout is chosen only when the category and its child list are non-null and
		// the list is empty; e.g. a null child list or three children both give
		// MORECHILD_SORT_LAYOUT.
		if(childList!=null && childList.getchildList()!=null && childList.getchildList().size()==0 ){
			layoutType = SINGLE_SORTLAYOUT;
		}
		else layoutType = MORECHILD_SORT_LAYOUT;
	}
	public ArrayList<CategorysEntity> getchildList(){
		return childList;
	}
	public int getLayoutType(){
		return layoutType;
	}
}
