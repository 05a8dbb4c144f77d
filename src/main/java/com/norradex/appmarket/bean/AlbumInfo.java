package com.norradex.appmarket.bean;

import java.util.List;

/**
 * One photo album: the photos of one folder, its cover image and its name.
 */
public class AlbumInfo {

	/** Media store id of the cover image; written as setImageId, read as getImage_id. */
	private int imageId;
	private String filePath;
	private String absolutePath;
	private String albumName;
	private List<PhotoInfo> list;
	private boolean checked;

	public int getImage_id() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public List<PhotoInfo> getList() {
		return list;
	}

	public void setList(List<PhotoInfo> list) {
		this.list = list;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
