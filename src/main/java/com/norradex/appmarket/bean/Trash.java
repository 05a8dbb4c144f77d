/*
 * Database entity for one cleanable path, linked to an AppInfo row through appInfoId and tagged
 * with a TrashType. The path is unique, so each path is stored once. Count, size and checked are
 * transient and serve only as in-memory state, and equality needs the same class, _id and path.
 */
package com.norradex.appmarket.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.annotation.Unique;

@Table(name = "Trash")
public class Trash extends EntityBase {
	
	/**
	 * Stored as the foreign key appInfoId, which points at the AppInfo _id column.
	 */
	@Foreign(column = "appInfoId", foreign = "_id")
	private AppInfo appInfo;
	/**
	 * The enum maps to 1, 2 or 3 through value().
	 */
	@Column(column = "type")
	private TrashType type;
	@Column(column = "label")
	private String label;
	@Unique
	@Column(column = "path")
	private String path;
	@Column(column = "description")
	private String description;
	/**
	 * Transient fields are skipped by the database mapping, so they hold 0 or false whenever a row
	 * is loaded.
	 */
	@Transient
	private int count ;
	@Transient
	private long size;
	@Transient
	private boolean checked;

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public TrashType getType() {
		return type;
	}

	public void setType(TrashType type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
    
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public enum TrashType {
		APP(1), // apk安装包路径
		RESIDUAL(2), // 残留路径
		SPECIAL(3); // 垃圾文件夹规则路径
		
		private int value = 0;

		private TrashType(int value) {
			this.value = value;
		}
		
		/**
		 * Reverse of value(), so 2 gives RESIDUAL, and any number outside 1 to 3 gives null rather
		 * than throwing. It sits beside the enum's built-in valueOf(String), which looks constants
		 * up by name.
		 */
		public static TrashType valueOf(int value) {
            switch (value) {
                    case 1: return APP;
                    case 2: return RESIDUAL;
                    case 3: return SPECIAL;
                    default: return null;
            }
	}
		public int value() {
			return this.value;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if ((o == null) || (this.getClass() != o.getClass()) || !super.equals(o)) return false;

		Trash trashFile = (Trash)o;

		if (path != null ? !path.equals(trashFile.path) : trashFile.path != null) return false;

		return true;
	}

	/**
	 * Combines the _id hash with the path hash, so objects that are equal by equals also share a
	 * hash.
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (path != null ? path.hashCode() : 0);
		return result;
	}
}
