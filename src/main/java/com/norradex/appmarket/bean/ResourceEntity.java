package com.norradex.appmarket.bean;

/**
 * One music, video or document file of the resource manager. Two entities of the same path are
 * equal.
 */
public class ResourceEntity {

	private String name;
	private String path;
	private long size;
	private boolean checked;
	/** 1 music, 2 video, 3 document. */
	private int resType;
	/** Drawable id of the file type's icon. */
	private int resIndex;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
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

	public int getResType() {
		return resType;
	}

	public void setResType(int resType) {
		this.resType = resType;
	}

	public int getResIndex() {
		return resIndex;
	}

	public void setResIndex(int resIndex) {
		this.resIndex = resIndex;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ResourceEntity && path != null && path.equals(((ResourceEntity) o).path);
	}

	@Override
	public int hashCode() {
		return path == null ? 0 : path.hashCode();
	}
}
