/*
 * Database entity describing an installed app by label, package name, process description and
 * version, stored in the AppInfo table with one row per package name.
 */
package com.norradex.appmarket.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;

@Table(name = "AppInfo")
public class AppInfo extends EntityBase {
	
	@Column(column = "label")
	private String label;
	/**
	 * Unique column, so the table holds at most one row for any package name.
	 */
	@Unique
	@Column(column = "pkgName")
	private String pkgName;
	@Column(column = "processDescription")
	private String processDescription;
	@Column(column = "versionName")
	private String versionName;
	@Column(column = "versionCode")
	private int versionCode;
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getPkgName() {
		return pkgName;
	}
	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
	public String getProcessDescription() {
		return processDescription;
	}
	public void setProcessDescription(String processDescription) {
		this.processDescription = processDescription;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	/**
	 * Equal only when the class, the inherited _id, the version code and the package name all
	 * match, while label and descriptions are ignored. hashCode is inherited from EntityBase and
	 * uses _id alone, which stays consistent because equal objects must share an _id.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if ((o == null) || (this.getClass() != o.getClass()) || !super.equals(o)) return false;

		AppInfo appInfo = (AppInfo)o;

		if (versionCode != appInfo.versionCode) return false;
		if (pkgName != null ? !pkgName.equals(appInfo.pkgName) : appInfo.pkgName != null) return false;

		return true;
	}
}
