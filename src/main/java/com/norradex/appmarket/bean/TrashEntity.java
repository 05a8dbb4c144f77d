package com.norradex.appmarket.bean;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One row of the cache, residual and file-clean lists: a group of {@link Trash} paths with its
 * label, owning app, total size and tick. type (file clean only): 0 photo, 1 download, 2 music,
 * 3 video, 4 app cache folder, 5 big file. Rows with the same content are equal, so a rescan
 * replaces a row instead of listing it twice.
 */
public class TrashEntity {

	private final List<Trash> list = new ArrayList<Trash>();
	private AppInfo appInfo;
	private String label;
	private boolean system;
	private long size;
	private boolean checked;
	private int type;
	private Drawable icon;

	public List<Trash> getList() {
		return list;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isSystem() {
		return system;
	}

	public void setSystem(boolean system) {
		this.system = system;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof TrashEntity)) return false;
		TrashEntity that = (TrashEntity) o;
		return system == that.system && type == that.type && Objects.equals(label, that.label)
				&& Objects.equals(appInfo, that.appInfo) && list.equals(that.list);
	}

	@Override
	public int hashCode() {
		return Objects.hash(system, type, label);
	}
}
