package com.norradex.appmarket.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A package the speed-up list never offers to kill while enable is set; synced from the server.
 */
@Table(name = "CoreProcess")
public class CoreProcess extends EntityBase {

	@Column(column = "pkgName")
	private String pkgName;

	@Column(column = "enable")
	private boolean enable;

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
