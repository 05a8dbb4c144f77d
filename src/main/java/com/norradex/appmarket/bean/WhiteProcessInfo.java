/*
 * Database entity for a row in the WhiteProcessInfo table, linked to one AppInfo row, with a flag
 * telling whether the user added it.
 */
package com.norradex.appmarket.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;

@Table(name = "WhiteProcessInfo")
public class WhiteProcessInfo extends EntityBase {
	
	/**
	 * Unique foreign key, so any AppInfo appears in at most one row.
	 */
	@Foreign(column="appInfoId", foreign="_id")
	@Unique
	private AppInfo appInfo;
	@Column(column = "isUserAdd")
	private boolean isUserAdd;
	
	public AppInfo getAppInfo() {
		return appInfo;
	}
	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}
	public boolean isUserAdd() {
		return isUserAdd;
	}
	public void setUserAdd(boolean isUserAdd) {
		this.isUserAdd = isUserAdd;
	}
}
